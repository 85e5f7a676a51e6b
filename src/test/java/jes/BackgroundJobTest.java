/*
 * Integration tests for the background jobs: a JesScheduler due-task pass and several services
 * started directly through run. Results are checked in database rows and in notices caught by a
 * PigeonPlugin bean that the test adds to the context.
 */
package jes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.s.vine.AutoStepRunner;
import jes.ioc.s.vine.SendMailToDirectorService;
import jes.ioc.s.vine.SendUnfinishedTaskService;
import jes.ioc.s.vine.SuperviseCounterpartGroupService;
import jes.ioc.s.vine.TaskExpiringRemindService;
import jes.pub.runtime.JesScheduler;
import jes.subsystem.PigeonPlugin;
import jes.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 后台任务：自动下发、自动步骤，以及各通知经PigeonPlugin发出
 */
public class BackgroundJobTest extends VineTestBase {

	/**
	 * Static, so it outlives each test instance; each entry is eventCode, emailTitle and table
	 * joined with nothing between them.
	 */
	private static final List<String> notices = new ArrayList<String>();

	@Autowired
	private JesScheduler scheduler;
	@Autowired
	private AutoStepRunner autoStepRunner;
	@Autowired
	private SendUnfinishedTaskService sendUnfinishedTaskService;
	@Autowired
	private SendMailToDirectorService sendMailToDirectorService;
	@Autowired
	private TaskExpiringRemindService taskExpiringRemindService;
	@Autowired
	private SuperviseCounterpartGroupService superviseCounterpartGroupService;

	@Before
	public void recordNotices() {
		// The context can be reused across tests, and registering the same singleton name twice
		// fails, so the bean is added only once.
		if (!wac.containsBean("noticeRecorder")) {
			((ConfigurableApplicationContext) wac).getBeanFactory().registerSingleton("noticeRecorder", new PigeonPlugin() {
				public void afterTaskTrigger(String eventCode, Map<String, String> params) {
					synchronized (notices) {
						// Joining the fields lets noticed match the event code plus the start of
						// the title as one prefix.
						notices.add(eventCode + params.get("emailTitle") + params.get("table"));
					}
				}
			});
		}
		// Clearing before each test keeps notices from earlier tests out of its assertions.
		synchronized (notices) {
			notices.clear();
		}
	}

	private boolean noticed(String eventCodeAndTitle) {
		synchronized (notices) {
			// Prefix match: EAST3_TASK_REMIND followed by the title matches whatever table text
			// comes after it.
			return notices.stream().anyMatch(n -> n.startsWith(eventCodeAndTitle));
		}
	}

	@Test
	public void dueAutoDeployTaskIsSentOnce() throws Exception {
		// BG1 has a schedulerId and a daily frequency with offset 0, so the pass should find it
		// due today; BG1M has no schedulerId and must get no instance.
		newTask("BG1", "RPT_BG1", "schedulerId", "2", "frequency", "day", "offsetDay", "0");
		newTask("BG1M", "RPT_BG1M", "frequency", "day", "offsetDay", "0");
		String today = DateUtil.getToday();
		scheduler.runDueTasks();
		assertEquals("sent", waitStatus("BG1", today, "sent"));
		// A second pass on the same day must not create another instance for BG1.
		scheduler.runDueTasks();
		Thread.sleep(300);
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from vine_task_instance where TASK_TEMPLATE_ID='BG1'", Integer.class));
		assertEquals(2, (int) jdbc.queryForObject("select count(*) from dis_task_inst_status where TT_ID='BG1'", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from vine_task_instance where TASK_TEMPLATE_ID='BG1M'", Integer.class));
	}

	@Test
	public void autoStepMovesOnlyTheRowsWhoseCheckPasses() throws Exception {
		// 流程未定义的模板排在前面，只跳过它
		newTask("BG2N", "RPT_BG2N", "flowId", "NO_FLOW");
		newTask("BG2", "RPT_BG2");
		// BG2's instance is finish and BG2X's is sent, and only BG2 has a template; both status
		// rows start at check.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('BG2','2025-02-28','finish')");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('BG2X','2025-02-28','sent')");
		for (String ttId : new String[] { "BG2", "BG2X" }) {
			jdbc.update("insert into dis_task_inst_status(DATA_DATE,SS_ID,FLOW_ID,STEP_ID,TT_ID,REPORT_ID,INST_ID) "
					+ "values('2025-02-28','EAST3','EAST3_FLOW','check',?,'RPT_BG2',?)", ttId, "BG2".equals(ttId) ? "001" : "002");
		}
		autoStepRunner.run(null);
		assertEquals("end", jdbc.queryForObject("select STEP_ID from dis_task_inst_status where TT_ID='BG2'", String.class));
		// Only the row whose template passes the check moves to end.
		assertEquals("check", jdbc.queryForObject("select STEP_ID from dis_task_inst_status where TT_ID='BG2X'", String.class));
	}

	@Test
	public void unfinishedAndDepartmentNoticesListTheUnfinishedTasks() throws Exception {
		newTask("BG3", "RPT_BG3");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('BG3','2025-03-31','sent')");
		sendUnfinishedTaskService.run(null);
		assertTrue(noticed("EAST3_TASK_UNFINISH未完成任务["));
		// Assumes the first notice recorded is the unfinished-task one, and that its table names
		// BG3's template.
		assertTrue(notices.get(0).contains("ttName=模板BG3"));
		sendMailToDirectorService.run(null);
		assertTrue(noticed("EAST3_DEPART_UNFINISH部门未完成任务["));
	}

	@Test
	public void reminderFiresTwoHoursBeforeTheDeadlineOnly() throws Exception {
		newTask("BG4", "RPT_BG4", "delayBuffer", "0 02:05");
		// The instance starts now; with buffer 0 02:05 a remind notice is expected.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS,INIT_TIME) values('BG4','2025-04-30','sent',?)",
				DateUtil.getNowTime());
		taskExpiringRemindService.run(null);
		assertTrue(noticed("EAST3_TASK_REMIND任务还有两小时截止"));

		jdbc.update("update vine_task_template set DELAY_BUFFER='1 02:05' where TT_ID='BG4'");
		// Cleared so that only the second run's notices are checked, after the buffer changed to 1
		// 02:05.
		notices.clear();
		taskExpiringRemindService.run(null);
		assertTrue(notices.isEmpty());
	}

	@Test
	public void periodCompleteNoticeOnlyWhenEveryReportIsAtEnd() {
		jdbc.update("insert into dis_task_inst_status(DATA_DATE,SS_ID,STEP_ID,TT_ID,REPORT_ID,INST_ID) values('2025-05-31','EAST3','end','BG5','E3_101','001')");
		jdbc.update("insert into dis_task_inst_status(DATA_DATE,SS_ID,STEP_ID,TT_ID,REPORT_ID,INST_ID) values('2025-05-31','EAST3','check','BG5','E3_201','001')");
		// One BG5 report is still at check, so no period-complete notice is expected yet.
		superviseCounterpartGroupService.run("2025-05-31");
		assertTrue(notices.isEmpty());
		jdbc.update("update dis_task_inst_status set STEP_ID='end' where TT_ID='BG5'");
		// With every BG5 row at end, the same data date now yields the notice.
		superviseCounterpartGroupService.run("2025-05-31");
		assertTrue(noticed("EAST3_TASK_SUPERVISE当期报表已经完成"));
	}
}
