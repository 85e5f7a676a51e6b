/*
 * Supplies tasks; JesScheduler.runDueTasks calls list() again on every poll.
 */
package jes.pub.runtime;

import java.util.List;

/**
 * 提供调度任务列表，调度器定时轮询
 */
public interface SchedulerTaskContainer {

	public List<AbstractScheduledTask> list();
}
