package jes;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.time.LocalDate;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 任务日历：按模板、数据日期、下发时间查询计划与运行情况
 */
public class TaskCalendarTest extends VineTestBase {

	private MockHttpServletRequestBuilder query(String queryType, String condition, String before, String behind, int limit) {
		return get("/queryTaskCalendar.ajax").param("f", "*.0302.query").param("ssId", "EAST3").param("start", "0")
				.param("limit", String.valueOf(limit)).param("beforeScope", before).param("behindScope", behind)
				.param("queryType", queryType).param("condition", condition);
	}

	@Test
	public void calendarByTemplateDataDateAndSendTime() throws Exception {
		// 两个月前的月末：按模板查询时它是向前数的第二个周期（第1行）
		LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(2);
		String dataDate = month.withDayOfMonth(month.lengthOfMonth()).toString();
		// 计划开始日为数据日期前移offsetDay（1）天，也是下发日
		String preBegin = LocalDate.parse(dataDate).minusDays(1).toString();
		newTask("TC1", "RPT_TC1");
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS,SEND_TIME) values('TC1',?,'sent',?)", dataDate,
				preBegin + " 08:00:00");

		mvc.perform(query("f.TASK_TEMPLATE_ID:eq", "TC1", month.toString(), "2099-01-01", 3))
				.andExpect(jsonPath("$.taskCalendars.length()").value(3))
				.andExpect(jsonPath("$.taskCalendars[1].dataDate").value(dataDate))
				.andExpect(jsonPath("$.taskCalendars[1].preBeginTime").value(preBegin))
				.andExpect(jsonPath("$.taskCalendars[1].taskStatus").value("sent"))
				.andExpect(jsonPath("$.taskCalendars[1].isRun").value("<div style='color:green'>已运行</div>"));

		mvc.perform(query("f.DATA_DATE:eq", dataDate, "", "", 100))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].isRun", hasItem("<div style='color:green'>已运行</div>")));
		mvc.perform(query("f.SEND_TIME:like", preBegin, "", "", 100))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].dataDate", hasItem(dataDate)))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].sendTime", hasItem(preBegin + " 08:00:00")));
	}
}
