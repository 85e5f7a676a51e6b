package jes.ioc.s.east3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.pub.vine.AutoStepServiceTemplate;
import jes.subsystem.s.JdbcSupportDAO;
import jes.vine.context.ActionContext;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the EAST3 subsystem's auto-step service (the subsystem is not part of this module):
 * one context per dis_task_inst_status row of the system that stands at the flow and step.
 */
@Service
public class East3AutoStepService extends AutoStepServiceTemplate {

	@Override
	protected List<ActionContext> getActionContexts(String ssId, String flowId, String stepId) {
		List<ActionContext> contexts = new ArrayList<ActionContext>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select FLOW_ID,STEP_ID,REPORT_ID,DATA_DATE,INST_ID from dis_task_inst_status where SS_ID=? and FLOW_ID=? and STEP_ID=?",
				ssId, flowId, stepId)) {
			ActionContext ctx = ActionContext.getInstance();
			ctx.putAll(row);
			contexts.add(ctx);
		}
		return contexts;
	}
}
