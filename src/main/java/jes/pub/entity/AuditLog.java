/*
 * Plain bean for one audit record; AuditLogService.addAuditLog writes its seven fields, in
 * declaration order, to the matching columns of jes_audit_log.
 */
package jes.pub.entity;

/**
 * 审计日志
 */
public class AuditLog {

	private String ssId;
	private String operUser;
	private String operObject;
	private String operType;
	private String operObjectKey;
	private String operContent;
	/**
	 * Kept as a string and stored unchanged, so the caller picks the format, for example
	 * DateUtil.getNowTime() gives yyyy-MM-dd HH:mm:ss.
	 */
	private String operDateTime;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}
}
