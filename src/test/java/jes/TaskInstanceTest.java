/*
 * Drives the endpoints that send, list, resend, delete, finish and refresh task instances over
 * MockMvc. Sending finishes in the background, so each send is followed by waitStatus, which polls
 * vine_task_instance until the expected status shows. statusRows counts the per-institution rows
 * at a step to show where the flow left them. Messages are compared as exact strings, so their
 * wording and the data dates they echo are part of each check.
 */
package jes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.ArrayList;
import java.util.List;

import jes.pub.vine.FinishTaskInstancePlugin;
import jes.vine.entity.TaskInstance;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;

/**
 * 下发任务与任务实例：下发、重复下发的拒绝、依赖超时、重发、实例列表、删除、完成、刷新
 */
public class TaskInstanceTest extends VineTestBase {

	/**
	 * The reply echoes the data date the server settles on, which for a monthly template is the
	 * month end, not necessarily the date sent.
	 */
	private void send(String ttId, String dataDate, String expectedMsg) throws Exception {
		mvc.perform(post("/sendTask.ajax").param("f", "*.T0101.send").param("taskTemplateId", ttId).param("dataDate", dataDate))
				.andExpect(jsonPath("$.msg").value(expectedMsg));
	}

	/**
	 * 新建月度模板并下发数据日期为月末的任务，等到下发完成
	 */
	private void newSentTask(String ttId, String dataDate) throws Exception {
		newTask(ttId, "RPT_" + ttId);
		send(ttId, dataDate, "已开始下发任务：任务名称【模板" + ttId + "】，数据日期【" + dataDate + "】");
		// waitStatus returns the last status it saw, so a timeout shows up here as a mismatch
		// rather than an exception.
		assertEquals("sent", waitStatus(ttId, dataDate, "sent"));
	}

	/**
	 * Counts the institution rows of a template that stand at the given step.
	 */
	private int statusRows(String ttId, String stepId) {
		return jdbc.queryForObject("select count(*) from dis_task_inst_status where TT_ID=? and STEP_ID=?", Integer.class, ttId, stepId);
	}

	@Test
	public void sendCreatesStatusRowsOnTheSecondStepAndRefusesAgain() throws Exception {
		newTask("TS1", "RPT_TS1");
		// A mid-month date for a monthly template is moved to the month end, 2026-11-30, and the
		// instance is stored and polled under that date.
		send("TS1", "2026-11-15", "已开始下发任务：任务名称【模板TS1】，数据日期【2026-11-30】");
		assertEquals("sent", waitStatus("TS1", "2026-11-30", "sent"));
		// 汇总关系S01的叶子机构001、002各一行，已由第一步自动流转到check
		assertEquals(2, statusRows("TS1", "check"));
		// Two audit rows with no content are expected for RPT_TS1, matching the two institution
		// rows.
		assertEquals(2, (int) jdbc.queryForObject("select count(*) from jes_audit_log where OPER_CONTENT is null and OPER_OBJECT_KEY like '%reportId=RPT_TS1%'", Integer.class));
		// Any date in November maps to the same period, so a second send is refused.
		send("TS1", "2026-11-01", "已经下发过当期任务：任务名称【模板TS1】，数据日期【2026-11-30】");
	}

	@Test
	public void allInstitutionsScopeSendsToTheEnabledLeafInstitutions() throws Exception {
		// With bankTreeType 3, the test expects rows for exactly institutions 001 and 002, listed
		// in id order.
		newTask("TS7", "RPT_TS7", "bankTreeType", "3");
		send("TS7", "2026-11-30", "已开始下发任务：任务名称【模板TS7】，数据日期【2026-11-30】");
		assertEquals("sent", waitStatus("TS7", "2026-11-30", "sent"));
		assertEquals("001,002", jdbc.queryForObject(
				"select listagg(INST_ID,',') within group (order by INST_ID) from dis_task_inst_status where TT_ID='TS7'", String.class));
	}

	@Test
	public void dependencyIsMetOrPastTimeoutEndsInTimeout() throws Exception {
		// Depends on flag CREDIT_LOAD with timeout 00:00, so the instance ends at timeout and no
		// institution row reaches check.
		newTask("TS2", "RPT_TS2", "dependTypes", "ETL", "flagIds", "CREDIT_LOAD", "params", "", "timeoutTime", "00:00");
		send("TS2", "2026-10-31", "已开始下发任务：任务名称【模板TS2】，数据日期【2026-10-31】");
		assertEquals("timeout", waitStatus("TS2", "2026-10-31", "timeout"));
		assertEquals(0, statusRows("TS2", "check"));
		// CORE_LOAD在2026-10-31已完成：依赖满足，照常下发
		newTask("TS8", "RPT_TS8", "dependTypes", "ETL", "flagIds", "CORE_LOAD", "params", "");
		// The same template shape with CORE_LOAD reaches sent instead.
		send("TS8", "2026-10-31", "已开始下发任务：任务名称【模板TS8】，数据日期【2026-10-31】");
		assertEquals("sent", waitStatus("TS8", "2026-10-31", "sent"));
	}

	@Test
	public void instancesAreListedAndResentAfterDelete() throws Exception {
		newSentTask("TS3", "2026-09-30");
		// Lists the instances filtered to TS3, expecting one with the template name joined in.
		mvc.perform(get("/getTaskInstances.ajax").param("f", "*.T0101.getTaskInstances").param("ssId", "EAST3")
				.param("start", "0").param("limit", "10").param("f.i.TASK_TEMPLATE_ID:eq", "TS3"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.taskInstances[0].TT_NAME").value("模板TS3"));

		// Both rows are first moved to end, so the later counts of 2 at check and 0 at end show
		// that the resend rebuilt them. The resend replies with plain text, not JSON.
		jdbc.update("update dis_task_inst_status set STEP_ID='end' where TT_ID='TS3'");
		mvc.perform(post("/reSendTask.ajax").param("f", "*.T0101.send").param("ssId", "EAST3").param("taskTemplateId", "TS3")
				.param("dataDate", "2026-09-30"))
				.andExpect(content().string("已开始下发任务：任务名称【模板TS3】，数据日期【2026-09-30】"));
		assertEquals("sent", waitStatus("TS3", "2026-09-30", "sent"));
		assertEquals(2, statusRows("TS3", "check"));
		assertEquals(0, statusRows("TS3", "end"));
	}

	@Test
	public void deleteRemovesInstanceAndStatusRowsWithAuditLog() throws Exception {
		newSentTask("TS4", "2026-08-31");
		// The body is a JSON array of template-id and data-date pairs. The audit row is expected
		// under user admin, the user that LoginManager returns when jes.userId is not set.
		mvc.perform(post("/deleteTaskInstance.ajax").param("f", "*.T0101.deleteTaskInstance").param("ssId", "EAST3")
				.contentType(MediaType.APPLICATION_JSON).content("[{\"taskTemplateId\":\"TS4\",\"dataDate\":\"2026-08-31\"}]"))
				.andExpect(content().string("删除任务及其关联的机构和报表成功"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from vine_task_instance where TASK_TEMPLATE_ID='TS4'", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from dis_task_inst_status where TT_ID='TS4'", Integer.class));
		assertEquals(1, (int) jdbc.queryForObject(
				"select count(*) from jes_audit_log where OPER_TYPE='删除任务实例' and OPER_OBJECT_KEY like '%TS4%' and OPER_USER='admin'", Integer.class));
	}

	@Test
	public void finishMarksInstancesAndCallsThePlugins() throws Exception {
		final List<String> cleared = new ArrayList<String>();
		((ConfigurableApplicationContext) wac).getBeanFactory().registerSingleton("finishRecorder", new FinishTaskInstancePlugin() {
			public void clearBufferTable(String ssId, List<TaskInstance> list) {
				// Records the system and the first template id of each call, so one call for TS5
				// gives "[EAST3:TS5]".
				cleared.add(ssId + ":" + list.get(0).getTaskTemplateId());
			}
		});
		// The instance is inserted directly with no institution rows; finishing needs only the
		// instance.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('TS5','2026-07-31','sent')");
		mvc.perform(post("/finishTaskInstance.ajax").param("f", "*.T0101.finishTaskInstance").param("ssId", "EAST3")
				.contentType(MediaType.APPLICATION_JSON).content("[{\"taskTemplateId\":\"TS5\",\"dataDate\":\"2026-07-31\"}]"))
				.andExpect(content().string("操作成功"));
		assertEquals("finish", jdbc.queryForObject("select TASK_STATUS from vine_task_instance where TASK_TEMPLATE_ID='TS5'", String.class));
		// Finishing also stamps END_TIME, which must not be null.
		assertNotNull(jdbc.queryForObject("select END_TIME from vine_task_instance where TASK_TEMPLATE_ID='TS5'", String.class));
		assertEquals("[EAST3:TS5]", cleared.toString());
	}

	@Test
	public void refreshAddsMissingRowsAndSwitchesThem() throws Exception {
		newSentTask("TS6", "2026-06-30");
		// Dropping institution 002's row leaves one at check; the refresh is expected to recreate
		// the row and advance it, bringing the count back to 2.
		jdbc.update("delete from dis_task_inst_status where TT_ID='TS6' and INST_ID='002'");
		mvc.perform(post("/refreshTaskInstance.ajax").param("f", "*.T0101.refreshTaskInstance").param("ttId", "TS6")
				.param("dataDate", "2026-06-30"))
				.andExpect(content().string("操作成功！"));
		assertEquals(2, statusRows("TS6", "check"));
	}
}
