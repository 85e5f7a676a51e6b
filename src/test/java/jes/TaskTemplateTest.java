package jes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;

/**
 * 任务模板：列表、新建（及其拒绝）、修改、删除、依赖检查、流程步骤
 */
public class TaskTemplateTest extends VineTestBase {

	@Test
	public void newTaskThenListAndFilter() throws Exception {
		assertEquals("{\"success\":true,\"msg\":\"保存成功！\"}", newTask("TL1", "RPT_TL1"));
		mvc.perform(get("/getTaskList.ajax").param("f", "*.T0101.query").param("ssId", "EAST3").param("start", "0")
				.param("limit", "10").param("f.t.TT_NAME:like", "TL1"))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.datas[0].ttId").value("TL1"))
				.andExpect(jsonPath("$.datas[0].ssServiceId").value("jes.ioc.s.east3.East3AutoStepService"));
	}
}
