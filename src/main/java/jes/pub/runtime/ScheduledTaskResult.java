package jes.pub.runtime;

/**
 * 调度任务的执行结果
 */
public class ScheduledTaskResult {
}
