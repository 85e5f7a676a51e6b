/*
 * Base class shared by the web tests. Spring caches the context across test classes, so the
 * in-memory database and its rows persist from one test to the next. Before each test, setUpMvc
 * builds a MockMvc over the web context and takes the JdbcTemplate from JdbcSupportDAO. newTask
 * creates templates through the save endpoint, and waitStatus polls for the status written by the
 * background send.
 */
package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 所有测试共用一个应用上下文（jes-context.xml，内存库），调度器的cron关闭
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:jes-context.xml")
@TestPropertySource(properties = { "jes.cron.autoStepRunner=-", "jes.cron.sendUnfinishedTaskService=-",
		"jes.cron.sendMailToDirectorService=-", "jes.cron.taskExpiringRemindService=-",
		"jes.cron.superviseCounterpartGroupService=-", "jes.cron.schedulerTasks=-" })
public abstract class VineTestBase {

	@Autowired
	protected WebApplicationContext wac;

	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@Before
	public void setUpMvc() {
		// Rebuilt before every test, so one test's MockMvc state does not carry into the next.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		jdbc = JdbcSupportDAO.getJdbcTemplate();
	}

	/**
	 * 经newTaskDo.ajax新建EAST3的月度模板，汇总关系S01，报表为reportId
	 */
	protected String newTask(String ttId, String reportId, String... extra) throws Exception {
		// Defaults are put first and extra pairs after, so an extra key replaces a default. For
		// example, "frequency","year" turns the monthly template into a yearly one, and a new key
		// such as dependTypes is added.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String[] defaults = { "f", "*.T0101.save", "ssId", "EAST3", "busType", "EAST3", "ttId", ttId, "ttName", "模板" + ttId, "bankTree", "S01",
				"bankTreeType", "1", "frequency", "month", "flowId", "EAST3_FLOW", "schedulerId", "1", "offsetDay", "1", "reportIds", reportId };
		for (String[] pairs : new String[][] { defaults, extra }) {
			// Reads key-value pairs; in an odd-length array the last key has no value and is
			// skipped.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				fields.put(pairs[i], pairs[i + 1]);
			}
		}
		MockHttpServletRequestBuilder req = post("/newTaskDo.ajax");
		fields.forEach((k, v) -> req.param(k, v));
		// The body is decoded as UTF-8 so that the Chinese messages compare equal.
		return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/**
	 * 等待后台下发线程把实例状态写成期望值
	 */
	protected String waitStatus(String ttId, String dataDate, String expected) throws InterruptedException {
		String st = null;
		// Polls up to 100 times at 100 ms intervals, about ten seconds. It returns the last status
		// seen, or null when no instance row exists.
		for (int i = 0; i < 100; i++) {
			List<String> found = jdbc.queryForList("select TASK_STATUS from vine_task_instance where TASK_TEMPLATE_ID=? and DATA_DATE=?",
					String.class, ttId, dataDate);
			st = found.isEmpty() ? null : found.get(0);
			if (expected.equals(st)) {
				break;
			}
			Thread.sleep(100);
		}
		return st;
	}
}
