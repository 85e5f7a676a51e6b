/*
 * Two task frequencies; getTypeByString maps text such as MONTH to month and returns null for null
 * or unknown text.
 */
package jes.tools.frequence;

/**
 * 任务频度
 */
public enum FrequenceType {
	day, month;

	/**
	 * 按名称（不区分大小写）取频度，无法识别时返回null
	 */
	public static FrequenceType getTypeByString(String type) {
		for (FrequenceType t : values()) {
			if (t.name().equalsIgnoreCase(type)) {
				return t;
			}
		}
		return null;
	}
}
