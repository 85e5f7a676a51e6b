/*
 * Mutable bean for one run of a task template on a data date. The time, status, info, owner
 * department, delay and run-flag fields are all strings with plain accessors. TaskJob builds one
 * with only the template id and data date set, both to look up an existing run and to deploy a new
 * one.
 */
package jes.vine.entity;

public class TaskInstance {

	private String initTime; //初始化时间

	private String sendTime;

	private String endTime;

	/**
	 * Together with dataDate, this is the pair TaskJob fills in before looking up or deploying an
	 * instance.
	 */
	private String taskTemplateId;

	private String dataDate;

	private String taskStatus;

	private String info;

	private String ownerDept;

	private String delayTime;

	/**
	 * Stored as a String with no conversion to boolean.
	 */
	private String isRun;

	private String preBeginTime;

	public String getIsRun() {
		return isRun;
	}

	public void setIsRun(String isRun) {
		this.isRun = isRun;
	}

	public String getPreBeginTime() {
		return preBeginTime;
	}

	public void setPreBeginTime(String preBeginTime) {
		this.preBeginTime = preBeginTime;
	}

	public String getInitTime() {
		return initTime;
	}

	public void setInitTime(String initTime) {
		this.initTime = initTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOwnerDept() {
		return ownerDept;
	}

	public void setOwnerDept(String ownerDept) {
		this.ownerDept = ownerDept;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}
}
