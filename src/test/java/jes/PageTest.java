/*
 * MockMvc tests for the .do page handlers. Each request carries a ssId and an f parameter. The
 * rendered page is checked for script text or JSON built from the handler's data.
 */
package jes;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 页面处理器：合并的模板内容带有处理器的数据
 */
public class PageTest extends VineTestBase {

	private void page(MockHttpServletRequestBuilder request, Matcher<String> matcher) throws Exception {
		// Request and response are both UTF-8, so the Chinese text in the matchers compares
		// correctly.
		mvc.perform(request.characterEncoding("UTF-8")).andExpect(content().encoding("UTF-8")).andExpect(content().string(matcher));
	}

	@Test
	public void taskListPage() throws Exception {
		newTask("TP1", "RPT_TP1");
		// The last matcher is the month entry that FrequenceModel.getFreqs builds.
		page(get("/taskList.do").param("f", "*.T0101.query").param("ssId", "EAST3"), allOf(containsString("<script>"),
				containsString("var ssId = \"EAST3\""), containsString("\"ttId\":\"TP1\""), containsString("{\"name\":\"月\",\"id\":\"month\"}")));
	}

	@Test
	public void newTaskPageWithAndWithoutDefine() throws Exception {
		// For EAST3 the form must list flow, report, summary type and dependency options.
		page(get("/newTaskPage.do").param("f", "*.T0101.new").param("ssId", "EAST3"), allOf(containsString("vine.taskForm("),
				containsString("{\"flowId\":\"EAST3_FLOW\",\"flowName\":\"EAST3报送流程\"}"), containsString("\"REPORTKEY\":\"E3_201\""),
				containsString("\"SUMMARY_TYPE_ID\":\"S01\""), containsString("\"DEPEND_TYPE\":\"ETL\"")));
		// A ssId with no task definitions renders a message instead of a form.
		page(get("/newTaskPage.do").param("f", "*.T0101.new").param("ssId", "NONE"), containsString("该系统没有任务定义"));
	}

	@Test
	public void modifyTaskPageTicksTheTemplatesReports() throws Exception {
		newTask("TP2", "E3_301", "dependTypes", "ETL", "flagIds", "CORE_LOAD", "params", "x");
		// The template's own report E3_301 comes back with ISCHECKED Y, together with its flag and
		// the instance lookup URL.
		page(get("/modifyTaskPage.do").param("f", "*.T0101.edit").param("ssId", "EAST3").param("ttId", "TP2"), allOf(
				containsString("\"REPORTKEY\":\"E3_301\",\"REPORTNAME\":\"对公贷款分户账\",\"ISCHECKED\":\"Y\""),
				containsString("\"FLAG_ID\":\"CORE_LOAD\""), containsString("taskInstanceById.ajax")));
	}

	@Test
	public void taskInstancePages() throws Exception {
		newTask("TP3", "RPT_TP3");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('TP3','2026-03-31','sent')");
		// Shared matcher: both instance pages must carry the ssId and TP3's id and name.
		Matcher<String> panel = allOf(containsString("var ssId = \"EAST3\""), containsString("\"TT_ID\":\"TP3\""), containsString("\"TT_NAME\":\"模板TP3\""));
		page(get("/taskInstanceList.do").param("f", "*.T0102.query").param("ssId", "EAST3"),
				allOf(containsString("<script>"), containsString("任务实例（EAST3）"), panel));
		page(get("/taskInstance.do").param("f", "*.T0101.taskInstance").param("ssId", "EAST3"), panel);
	}

	@Test
	public void taskCalendarPage() throws Exception {
		page(get("/taskCalendar.do").param("f", "*.0302").param("ssId", "EAST3"),
				allOf(containsString("<script>"), containsString("var ssId = \"EAST3\""), containsString("queryTaskCalendar.ajax")));
	}

	@Test
	public void flowChartListsTheActions() throws Exception {
		// Every other parameter is sent empty; only ssId and flowId carry values.
		page(get("/getFlowChart.do").param("f", "*.T0101.getFlowChart").param("ssId", "EAST3").param("ttName", "").param("templateId", "")
				.param("ttId", "").param("dataDate", "").param("instId", "").param("instName", "").param("reportId", "")
				.param("flowId", "EAST3_FLOW").param("noStepId", "").param("verifyStatus", ""),
				allOf(containsString("\"actionName\":\"开始报送\""), containsString("\"toStepId\":\"end\"")));
	}
}
