/*
 * Base class for tasks that JesScheduler polls. The fields decide when a period is due. For a due
 * data date the scheduler calls checkRunned, then runTask only if that returned false, then
 * wirteLogger with the result.
 */
package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

/**
 * 调度任务：按频度在每期计划开始日、开始时间之后执行一次
 */
public abstract class AbstractScheduledTask {

	private String taskId;
	private FrequenceType frequenceType;
	/**
	 * The planned start day is the period's data date minus offsetDay; see
	 * JesScheduler.getDueDataDate.
	 */
	private int offsetDay;
	/**
	 * Compared as text with the current HH:mm:ss, so it must be zero-padded, e.g. 08:30:00; blank
	 * means any time of the day.
	 */
	private String startTime;

	public abstract boolean checkRunned(String dataDate) throws Throwable;

	public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

	public abstract Map<String, String> checkErrorInfo(String dataDate) throws Throwable;

	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
