/*
 * Joda-Time helpers that turn the clock or a yyyy-MM-dd date into formatted strings, and that
 * parse strings back.
 */
package jes.utils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * 日期工具，日期格式为yyyy-MM-dd
 */
public class DateUtil {

	public static String getNowTime() {
		return formatDateTime(DateTime.now(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getToday() {
		return LocalDate.now().toString("yyyy-MM-dd");
	}

	/**
	 * 上月最后一天
	 */
	public static String getLastMonthDay() {
		// Example: on 2025-03-15, day 1 is 2025-03-01, and one day earlier is 2025-02-28.
		return LocalDate.now().withDayOfMonth(1).minusDays(1).toString("yyyy-MM-dd");
	}

	/**
	 * 日期date偏移offset天（负数向前）
	 */
	public static String getOffsetDay(int offset, String date) {
		// Example: getOffsetDay(-1, "2025-03-01") gives "2025-02-28"; text not in yyyy-MM-dd form
		// makes parse throw.
		return LocalDate.parse(date).plusDays(offset).toString("yyyy-MM-dd");
	}

	/**
	 * 日期date之后第days天
	 */
	public static String getNextOffsetDay(int days, String date) {
		return getOffsetDay(days, date);
	}

	public static String formatDateTime(DateTime dateTime, String pattern) {
		return dateTime.toString(pattern);
	}

	/**
	 * Same name as the formatter above, but this one parses; the text must match pattern or Joda
	 * throws.
	 */
	public static DateTime formatDateTime(String dateTime, String pattern) {
		return DateTimeFormat.forPattern(pattern).parseDateTime(dateTime);
	}

	/**
	 * 数据日期变量：当天、当前时间、上月末
	 */
	public static Map<String, String> getDataDateVars() {
		// Each entry reads the clock on its own.
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("TODAY", getToday());
		vars.put("NOW_TIME", getNowTime());
		vars.put("LAST_MONTH_DAY", getLastMonthDay());
		return vars;
	}
}
