/*
 * Covers the task-template endpoints over MockMvc, creating templates with newTask and checking
 * both the replies and the rows in vine_task_template, vine_tt_report and vine_depend_info. The
 * dependency tests rely on flag data in which CORE_LOAD is done for 2026-10-31 and CREDIT_LOAD is
 * not. The step test relies on flow EAST3_FLOW running start, check, end. Each test uses its own
 * template ids because the shared database keeps rows between tests.
 */
package jes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;

/**
 * 任务模板：列表、新建及其拒绝、重复报表检查、标志位、修改、删除、依赖检查、流程步骤
 */
public class TaskTemplateTest extends VineTestBase {

	@Test
	public void newTaskThenListAndFilter() throws Exception {
		// newTask returns the raw reply body, so the whole JSON string is compared.
		assertEquals("{\"success\":true,\"msg\":\"保存成功！\"}", newTask("TL1", "RPT_TL1"));
		// The second filter's name carries extra words before the operator, yet the list is still
		// expected to hold only TL1, with its service class filled in.
		mvc.perform(get("/getTaskList.ajax").param("f", "*.T0101.query").param("ssId", "EAST3").param("start", "0")
				.param("limit", "10").param("f.t.TT_NAME:like", "TL1").param("f.t.TT_ID or 1=1:eq", "x"))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.datas[0].ttId").value("TL1"))
				.andExpect(jsonPath("$.datas[0].ssServiceId").value("jes.ioc.s.east3.East3AutoStepService"));
	}

	@Test
	public void newTaskRefusesExistingTemplateOrReport() throws Exception {
		newTask("TL2", "RPT_TL2");
		// A template id already in use is refused first, even though its report is new.
		assertEquals("{\"success\":false,\"msg\":\"任务模板已经存在\"}", newTask("TL2", "RPT_TL2X"));
		// A report already held by another template is refused with the report id named, and no
		// TL2B row is left behind.
		assertEquals("{\"success\":false,\"msg\":\"模板id:RPT_TL2已存在\"}", newTask("TL2B", "RPT_TL2"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from vine_task_template where TT_ID='TL2B'", Integer.class));
	}

	@Test
	public void sameReportInSameSummaryIsCounted() throws Exception {
		newTask("TL3", "RPT_TL3");
		// The reply counts how many of the given reports are already used in summary S01 by a
		// template other than ttId. RPT_TL3 belongs to TL3 and RPT_NONE to nobody, so the count is
		// 1.
		mvc.perform(post("/checkHasSameReport.ajax").param("f", "*.T0101.checkHasSameReport").param("summaryId", "S01")
				.param("ttId", "OTHER").param("reportIds", "RPT_TL3", "RPT_NONE").param("ssId", "EAST3"))
				.andExpect(content().string("1"));
		// Here the template's own use of RPT_TL3 is excluded, giving 0.
		mvc.perform(post("/checkHasSameReport.ajax").param("f", "*.T0101.checkHasSameReport").param("summaryId", "S01")
				.param("ttId", "TL3").param("reportIds", "RPT_TL3").param("ssId", "EAST3"))
				.andExpect(content().string("0"));
	}

	@Test
	public void flagIdListRunsTheTypesSql() throws Exception {
		// The flag list for type ETL is expected to hold CORE_LOAD first and CREDIT_LOAD second.
		mvc.perform(post("/flagIdList.ajax").param("f", "*.T0101").param("dependType", "ETL"))
				.andExpect(jsonPath("$[0].FLAG_ID").value("CORE_LOAD"))
				.andExpect(jsonPath("$[1].FLAG_ID").value("CREDIT_LOAD"));
	}

	@Test
	public void modifyReplacesReportsAndDependencies() throws Exception {
		newTask("TL4", "RPT_TL4", "dependTypes", "ETL", "flagIds", "CORE_LOAD", "params", "");
		mvc.perform(get("/taskInstanceById.ajax").param("f", "*.T0101.taskInstanceById").param("ttId", "TL4"))
				.andExpect(content().string(containsString("\"ttName\":\"模板TL4\"")));
		// The new name is sent padded with spaces and is stored trimmed. The reports and the
		// dependency sent here replace the old ones rather than being added to them.
		mvc.perform(post("/modifyTaskDo.ajax").param("f", "*.T0101.edit").param("ssId", "EAST3").param("busType", "EAST3")
				.param("ttId", "TL4").param("ttName", " 新名称 ").param("bankTree", "S01").param("bankTreeType", "1")
				.param("frequency", "day").param("flowId", "EAST3_FLOW").param("offsetDay", "2")
				.param("reportIds", "RPT_TL4A", "RPT_TL4B").param("dependTypes", "ETL").param("flagIds", "CREDIT_LOAD")
				.param("params", "p"))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("新名称,day,2", jdbc.queryForObject(
				"select TT_NAME||','||FREQUENCY||','||OFFSET_DAY from vine_task_template where TT_ID='TL4'", String.class));
		assertEquals("RPT_TL4A,RPT_TL4B", jdbc.queryForObject(
				"select listagg(REPORT_ID,',') within group (order by REPORT_ID) from vine_tt_report where TT_ID='TL4'", String.class));
		// Only CREDIT_LOAD remains, so the earlier CORE_LOAD dependency has been removed.
		assertEquals("CREDIT_LOAD", jdbc.queryForObject("select listagg(FLAG_ID,',') from vine_depend_info where BUS_ID='TL4'",
				String.class));
	}

	@Test
	public void deleteIsRefusedWhileInstancesExist() throws Exception {
		newTask("TL5", "RPT_TL5", "dependTypes", "ETL", "flagIds", "CORE_LOAD", "params", "");
		// An existing instance blocks deletion; once it is removed, the delete also clears the
		// template's report and dependency rows.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('TL5','2026-10-31','sent')");
		mvc.perform(post("/deleteTaskDo.ajax").param("f", "*.T0101.delete").param("ttId", "TL5").param("ssId", "EAST3"))
				.andExpect(content().string("该模板已下发任务不能删除！"));
		jdbc.update("delete from vine_task_instance where TASK_TEMPLATE_ID='TL5'");
		mvc.perform(post("/deleteTaskDo.ajax").param("f", "*.T0101.delete").param("ttId", "TL5").param("ssId", "EAST3"))
				.andExpect(content().string("任务模板删除成功！"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from vine_tt_report where TT_ID='TL5'", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from vine_depend_info where BUS_ID='TL5'", Integer.class));
	}

	@Test
	public void checkDefineTellsEachDependencysStatus() throws Exception {
		newTask("TL6", "RPT_TL6", "dependTypes", "ETL", "flagIds", "CORE_LOAD", "params", "");
		newTask("TL6B", "RPT_TL6B", "dependTypes", "ETL", "flagIds", "CREDIT_LOAD", "params", "");
		// For data date 2026-10-31, the dependency on CORE_LOAD is reported as 通过 and the one on
		// CREDIT_LOAD as 未通过.
		mvc.perform(get("/checkDefine.ajax").param("f", "*.T0101.checkDefine").param("ttId", "TL6")
				.param("dataDate", "2026-10-31").param("ssId", "EAST3"))
				.andExpect(jsonPath("$[0].FLAG_ID").value("CORE_LOAD")).andExpect(jsonPath("$[0].STATUS").value("通过"));
		mvc.perform(get("/checkDefine.ajax").param("f", "*.T0101.checkDefine").param("ttId", "TL6B")
				.param("dataDate", "2026-10-31").param("ssId", "EAST3"))
				.andExpect(jsonPath("$[0].STATUS").value("未通过"));
	}

	@Test
	public void stepsOfTheFlowInOrder() throws Exception {
		// With noStepId empty, all three steps come back in flow order, and the first step's
		// action leads to check.
		mvc.perform(get("/getSteps.ajax").param("f", "*.T0101.getSteps").param("flowId", "EAST3_FLOW").param("noStepId", ""))
				.andExpect(jsonPath("$[0].stepId").value("start")).andExpect(jsonPath("$[0].actions[0].toStepId").value("check"))
				.andExpect(jsonPath("$[1].stepId").value("check")).andExpect(jsonPath("$[2].stepId").value("end"));
	}
}
