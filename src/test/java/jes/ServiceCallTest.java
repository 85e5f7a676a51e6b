/*
 * Exercises service beans that other modules call, injected from the shared context and checked
 * through SQL on the in-memory tables. The switch test seeds two status rows, builds each call's
 * context with passContext and reads the outcome back with row. The file-sequence, instance-lookup
 * and notice-recipient tests each seed or read their own data. The recipient test expects user
 * admin to be mapped to event EAST3_TASK_ASSIGNMENT in the context's data.
 */
package jes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.TaskMapper;
import jes.ioc.s.vine.ActionService;
import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.VineCommonService;
import jes.pub.model.ResultMsg;
import jes.vine.context.ActionContext;
import jes.vine.entity.TaskInstance;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 其他模块调用的服务：流程流转（检查、触发器、审计日志）、文件序号、实例与通知接收人查询
 */
public class ServiceCallTest extends VineTestBase {

	@Autowired
	private ActionService actionService;
	@Autowired
	private VineCommonService vineCommonService;
	@Autowired
	private TaskInstanceService taskInstanceService;
	@Autowired
	private TaskMapper taskMapper;

	/**
	 * Fixes flow EAST3_FLOW, step check, report RPT_SW and data date 2026-05-31, and varies only
	 * the institution, so each call addresses the status row seeded for that institution.
	 */
	private ActionContext passContext(String instId) {
		ActionContext ac = ActionContext.getInstance();
		ac.put("flowId", "EAST3_FLOW");
		ac.put("stepId", "check");
		ac.put("ssId", "EAST3");
		ac.put("reportId", "RPT_SW");
		ac.put("instId", instId);
		ac.put("dataDate", "2026-05-31");
		return ac;
	}

	/**
	 * Joins step and finish time with a comma, using '-' for a null FINISH_TIME: "check,-" means
	 * the row was left alone, and "end,20…" means it moved to end with a time stamped.
	 * queryForObject throws unless exactly one row matches.
	 */
	private String row(String instId) {
		return jdbc.queryForObject("select STEP_ID||','||coalesce(FINISH_TIME,'-') from dis_task_inst_status where REPORT_ID='RPT_SW' and INST_ID=?",
				String.class, instId);
	}

	@Test
	public void switchRunsOnlyWhenTheSqlCheckPassesThenFiresTheTrigger() throws Exception {
		// 机构001的行属于已完成的任务实例SW1，机构002的属于未完成的SW2
		for (String inst : new String[] { "001", "002" }) {
			// Institution 001 gets template SW1 with a finished instance; 002 gets SW2, still at
			// sent, so only 001 should pass the check.
			String ttId = "001".equals(inst) ? "SW1" : "SW2";
			jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values(?,'2026-05-31',?)", ttId,
					"001".equals(inst) ? "finish" : "sent");
			jdbc.update("insert into dis_task_inst_status(DATA_DATE,SS_ID,FLOW_ID,STEP_ID,TT_ID,REPORT_ID,INST_ID) "
					+ "values('2026-05-31','EAST3','EAST3_FLOW','check',?,'RPT_SW',?)", ttId, inst);
		}
		// The refusal for 002 must leave its row at check with no finish time, which the next
		// assertion confirms.
		ResultMsg refused = actionService.processSwitch(passContext("002"));
		assertFalse(refused.isSuccess());
		assertEquals("任务实例未完成,检查未通过!,不进行确认完成", refused.getMsg());
		assertEquals("check,-", row("002"));

		// Passing the check moves the row to end, and one audit row of type 确认完成 is expected whose
		// key holds reportId before instId.
		assertTrue(actionService.processSwitch(passContext("001")).isSuccess());
		assertTrue(row("001").startsWith("end,20"));
		assertEquals(1, (int) jdbc.queryForObject(
				"select count(*) from jes_audit_log where OPER_TYPE='确认完成' and OPER_OBJECT_KEY like '%reportId=RPT_SW%instId=001%'", Integer.class));
		// 已流转的数据再次流转：状态已改变
		assertEquals("该数据状态已改变，请刷新重试！", actionService.processSwitch(passContext("001")).getMsg());
	}

	@Test
	public void fileSequenceStartsAtOneAndCountsUp() {
		// The counter is kept per object and date and formatted with the given pattern, so 1
		// becomes "01". A second call for the same date gives "02", and a new date starts again at
		// "01"; the three calls only work in this order.
		assertEquals("01", vineCommonService.getFileSeq("OBJ", "2026-12-01", "%02d"));
		assertEquals("02", vineCommonService.getFileSeq("OBJ", "2026-12-01", "%02d"));
		assertEquals("01", vineCommonService.getFileSeq("OBJ", "2026-12-02", "%02d"));
	}

	@Test
	public void instanceLookupsAndBatchDelete() {
		// The template row lets the lookups join its name, so the list entry reads
		// 查询模板[2026-04-30] next to LK1[2026-04-30].
		jdbc.update("insert into vine_task_template(SS_ID,BUS_TYPE,TT_ID,TT_NAME,FLOW_ID) values('EAST3','EAST3','LK1','查询模板','EAST3_FLOW')");
		TaskInstance ti = new TaskInstance();
		ti.setTaskTemplateId("LK1");
		ti.setDataDate("2026-04-30");
		ti.setTaskStatus("sent");
		// The insert reports one affected row.
		assertEquals(1, taskInstanceService.insertTaskInstance(ti));
		jdbc.update("insert into dis_task_inst_status(DATA_DATE,SS_ID,TT_ID,REPORT_ID,INST_ID) values('2026-04-30','EAST3','LK1','R','001')");

		List<Map<String, String>> list = taskInstanceService.getTIAndTimenList("EAST3");
		assertTrue(list.stream().anyMatch(m -> "LK1[2026-04-30]".equals(m.get("TT_ID_DATE")) && "查询模板[2026-04-30]".equals(m.get("TT_NAME_DATE"))));
		assertTrue(taskInstanceService.getTaskInstanceDataDate("EAST3").contains("2026-04-30"));

		// The batch delete is expected to clear the status rows of the template and date, while
		// the task instance itself stays readable afterwards.
		taskInstanceService.deleteBatchSsTaskInstance("EAST3", Arrays.asList(ti));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from dis_task_inst_status where TT_ID='LK1'", Integer.class));
		assertNotNull(taskInstanceService.getTaskInstance(ti));
	}

	@Test
	public void noticeRecipientsOfAnEvent() {
		// An event with no recipients yields an empty list, not null.
		assertEquals(Arrays.asList("admin"), taskMapper.selectUser("EAST3_TASK_ASSIGNMENT"));
		assertTrue(taskMapper.selectUser("NO_SUCH_EVENT").isEmpty());
	}
}
