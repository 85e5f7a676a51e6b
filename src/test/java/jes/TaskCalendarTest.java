/*
 * Drives the task-calendar endpoint over MockMvc and checks its JSON. query builds each request
 * for system EAST3 and the first page, varying the filter, its value, the scope bounds and the
 * page size. monthEnd yields the last day of a month, which is the data date of a monthly period.
 * All dates are computed from today, so the expected rows move with the clock.
 */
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

	/**
	 * queryType is sent as the filter name, for example f.TASK_TEMPLATE_ID:eq, and condition as
	 * its value. beforeScope and behindScope bound the periods listed when querying by template;
	 * the data-date and send-time queries leave them empty.
	 */
	private MockHttpServletRequestBuilder query(String queryType, String condition, String before, String behind, int limit) {
		return get("/queryTaskCalendar.ajax").param("f", "*.0302.query").param("ssId", "EAST3").param("start", "0")
				.param("limit", String.valueOf(limit)).param("beforeScope", before).param("behindScope", behind)
				.param("queryType", queryType).param("condition", condition);
	}

	/**
	 * Sets the day to the month's length, so any day in February 2026 gives 2026-02-28.
	 */
	private static String monthEnd(LocalDate day) {
		return day.withDayOfMonth(day.lengthOfMonth()).toString();
	}

	@Test
	public void calendarByTemplateDataDateAndSendTime() throws Exception {
		// 两个月前的月末：按模板查询时它是本期之前的第二个周期（第2行）
		LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(2);
		String dataDate = monthEnd(month);
		// 计划开始日为数据日期前移offsetDay（1）天，也是下发日
		String preBegin = LocalDate.parse(dataDate).minusDays(1).toString();
		// Uses the base defaults: a monthly template with offsetDay 1 and institutions from
		// summary S01.
		newTask("TC1", "RPT_TC1");
		// The send time falls on the planned begin day, so the send-time query below can find it
		// by date prefix.
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS,SEND_TIME) values('TC1',?,'sent',?)", dataDate,
				preBegin + " 08:00:00");
		// 本期（本月末）也已下发：第0行
		String current = monthEnd(LocalDate.now());
		jdbc.update("insert into vine_task_instance(TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS) values('TC1',?,'sent')", current);

		// With limit 3, the rows run back from the current period. If today is in July, row 0 is
		// the end of July (sent), row 1 the end of June (no instance) and row 2 the end of May
		// (sent, planned to begin on 30 May).
		mvc.perform(query("f.TASK_TEMPLATE_ID:eq", "TC1", month.toString(), "2099-01-01", 3))
				.andExpect(jsonPath("$.taskCalendars.length()").value(3))
				.andExpect(jsonPath("$.taskCalendars[0].dataDate").value(current))
				.andExpect(jsonPath("$.taskCalendars[0].isRun").value("<div style='color:green'>已运行</div>"))
				.andExpect(jsonPath("$.taskCalendars[2].dataDate").value(dataDate))
				.andExpect(jsonPath("$.taskCalendars[2].preBeginTime").value(preBegin))
				.andExpect(jsonPath("$.taskCalendars[2].taskStatus").value("sent"))
				.andExpect(jsonPath("$.taskCalendars[2].isRun").value("<div style='color:green'>已运行</div>"));

		// A data-date query lists every template for that date, so the check is restricted to TC1
		// with hasItem.
		mvc.perform(query("f.DATA_DATE:eq", dataDate, "", "", 100))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].isRun", hasItem("<div style='color:green'>已运行</div>")));
		// A like filter on the date alone matches the stored 08:00:00 time of that day.
		mvc.perform(query("f.SEND_TIME:like", preBegin, "", "", 100))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].dataDate", hasItem(dataDate)))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC1')].sendTime", hasItem(preBegin + " 08:00:00")));
	}

	@Test
	public void calendarListsOnlyTheRequestedPeriods() throws Exception {
		// TC2 gets no instances, so its calendar comes from the template alone.
		newTask("TC2", "RPT_TC2");
		// 范围全在过去、全在将来：都只列出范围内的两期
		LocalDate past = LocalDate.now().withDayOfMonth(1).minusMonths(6), future = past.plusMonths(12);
		// The scope covers the month six months back and the month after it, so it holds two
		// periods. The earlier month end is expected as row 1.
		mvc.perform(query("f.TASK_TEMPLATE_ID:eq", "TC2", past.toString(), monthEnd(past.plusMonths(1)), 100))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.taskCalendars[1].dataDate").value(monthEnd(past)));
		// Twelve months later, the scope again holds two periods, but here the earlier month end
		// is expected as row 0.
		mvc.perform(query("f.TASK_TEMPLATE_ID:eq", "TC2", future.toString(), monthEnd(future.plusMonths(1)), 100))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.taskCalendars[0].dataDate").value(monthEnd(future)));
		// 晚于本期的数据日期：只列出该期
		mvc.perform(query("f.DATA_DATE:eq", monthEnd(future), "", "", 100))
				.andExpect(jsonPath("$.taskCalendars[?(@.taskTemplateId=='TC2')].dataDate").value(monthEnd(future)));
		// 频度无法识别的模板：日历为空
		newTask("TC3", "RPT_TC3", "frequency", "year");
		// With frequency year, even a scope spanning a year and a half gives a total of 0.
		mvc.perform(query("f.TASK_TEMPLATE_ID:eq", "TC3", past.toString(), monthEnd(future), 100))
				.andExpect(jsonPath("$.total").value(0));
	}
}
