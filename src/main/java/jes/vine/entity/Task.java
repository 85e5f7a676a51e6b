/*
 * Mutable bean for a task definition: system, business type, template id and name, tree,
 * frequency, flow, scheduler and date fields. Most fields start as null, but offsetDay starts at 1
 * and the five time, date and service strings start as empty strings. Two setters adjust their
 * input: the name is trimmed, and a null boxed offset falls back to 1. Every other setter stores
 * its value as given.
 */
package jes.vine.entity;

public class Task {

	private String ssId;

	private String busType;

	private String ttId;

	private String ttName;

	private String bankTree;

	private String frequency;

	private String flowId;

	private String schedulerId;

	private String ttDesc;

	private String delayBuffer;

	private String writeScope;

	private String bankTreeType;

	/**
	 * The default of 1 is also what setOffsetDay(Integer) stores when it receives null.
	 */
	private int offsetDay = 1;

	/**
	 * This field and the next four start empty rather than null, so reading them before any setter
	 * runs gives "".
	 */
	private String startTime = "";

	private String timeoutTime = "";

	private String validDate = "";

	private String invalidDate = "";

	private String ssServiceId = "";


	public String getSsServiceId() {
		return ssServiceId;
	}

	public void setSsServiceId(String serviceId) {
		this.ssServiceId = serviceId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public String getTtId() {
		return ttId;
	}

	public void setTtId(String ttId) {
		this.ttId = ttId;
	}

	public String getTtName() {
		return ttName;
	}

	public void setTtName(String name) {
		// Trims surrounding whitespace, e.g. "  Daily " becomes "Daily"; a null name throws
		// NullPointerException.
		ttName = name.trim();
	}

	public String getBankTree() {
		return bankTree;
	}

	public void setBankTree(String bankTree) {
		this.bankTree = bankTree;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getSchedulerId() {
		return schedulerId;
	}

	public void setSchedulerId(String schedulerId) {
		this.schedulerId = schedulerId;
	}

	public String getTtDesc() {
		return ttDesc;
	}

	public void setTtDesc(String ttDesc) {
		this.ttDesc = ttDesc;
	}

	public String getDelayBuffer() {
		return delayBuffer;
	}

	public void setDelayBuffer(String delayBuffer) {
		this.delayBuffer = delayBuffer;
	}

	public String getWriteScope() {
		return writeScope;
	}

	public void setWriteScope(String writeScope) {
		this.writeScope = writeScope;
	}

	public String getBankTreeType() {
		return bankTreeType;
	}

	public void setBankTreeType(String bankTreeType) {
		this.bankTreeType = bankTreeType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	/**
	 * Unboxes the value and maps null to 1; e.g. null gives 1 and 5 gives 5.
	 */
	public void setOffsetDay(Integer value) {
		this.offsetDay = value == null ? 1 : value;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTimeoutTime() {
		return timeoutTime;
	}

	public void setTimeoutTime(String timeoutTime) {
		this.timeoutTime = timeoutTime;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate ;
	}

	/**
	 * Primitive overload: a call with an int argument picks this one, while a call with an Integer
	 * object picks the boxed version above, which handles null.
	 */
	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

}
