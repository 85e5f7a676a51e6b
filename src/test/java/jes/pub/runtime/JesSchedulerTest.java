/*
 * Tests JesScheduler.getDueDataDate with a minimal anonymous AbstractScheduledTask whose run hooks
 * do nothing and which is set up only with a frequency, an offset day and a start time.
 */
package jes.pub.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * 到期规则：周期的计划开始日（数据日期前移offsetDay天）、开始时间之后
 */
public class JesSchedulerTest {

	private AbstractScheduledTask task(FrequenceType type, int offsetDay, String startTime) {
		AbstractScheduledTask task = new AbstractScheduledTask() {
			public boolean checkRunned(String dataDate) {
				return false;
			}

			public ScheduledTaskResult runTask(String dataDate) {
				return null;
			}

			public Map<String, String> checkErrorInfo(String dataDate) {
				return null;
			}

			public void wirteLogger(String dataDate, ScheduledTaskResult result) {
			}
		};
		task.setFrequenceType(type);
		task.setOffsetDay(offsetDay);
		task.setStartTime(startTime);
		return task;
	}

	@Test
	public void dueOnThePlannedStartDayAfterTheStartTime() {
		AbstractScheduledTask monthly = task(FrequenceType.month, 1, "08:00");
		// For a monthly task with offset 1, the 2026-11-30 period is due from 08:00 on 2026-11-29.
		// It is not due one second earlier, nor on the next day.
		assertEquals("2026-11-30", JesScheduler.getDueDataDate(monthly, DateTime.parse("2026-11-29T08:00:00")));
		assertNull(JesScheduler.getDueDataDate(monthly, DateTime.parse("2026-11-29T07:59:59")));
		assertNull(JesScheduler.getDueDataDate(monthly, DateTime.parse("2026-11-30T09:00:00")));
		// For a daily task with offset 2 and no start time, just after midnight on 2026-12-01 the
		// due period is 2026-12-03.
		assertEquals("2026-12-03", JesScheduler.getDueDataDate(task(FrequenceType.day, 2, ""), DateTime.parse("2026-12-01T00:00:01")));
		// A task with no frequency is never due.
		assertNull(JesScheduler.getDueDataDate(task(null, 0, ""), DateTime.parse("2026-12-01T12:00:00")));
	}
}
