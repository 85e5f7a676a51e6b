package jes.pub.vine;

import java.util.List;
import java.util.Set;

import jes.ioc.s.vine.ActionService;
import jes.ioc.s.vine.TaskService;
import jes.vine.context.ActionContext;

import org.apache.log4j.Logger;

public abstract class AutoStepServiceTemplate {

	private static final Logger logger = Logger.getLogger(AutoStepServiceTemplate.class);

	/**
	 * 获取节点流转上下文，在调用ActionService.processSwitch方法之前需要对上下文进行处理
	 */
	protected abstract List<ActionContext> getActionContexts(String ssId, String flowId, String stepId);

	/**
	 * 流程执行，同一系统、流程、节点同时只处理一次
	 */
	public void run(String ssId, String flowId, String stepId, ActionService actionService) {
		Set taskSet = TaskService.taskSet;
		synchronized (taskSet) {
			// The key joins the three ids with underscores, e.g. S1, F1, T1 gives "S1_F1_T1". The
			// lock covers only the check and the mark, so a call for a key in progress returns.
			if (taskSet.contains(ssId + "_" + flowId + "_" + stepId)) {
				return;
			}
			taskSet.add(ssId + "_" + flowId + "_" + stepId);
		}
		try {
			for (ActionContext currentActionContext : getActionContexts(ssId, flowId, stepId)) {
				currentActionContext.put("ssId", ssId);
				// These values come from each context's upper-case entries. Only ssId comes
				// from the method argument.
				currentActionContext.put("flowId", currentActionContext.get("FLOW_ID"));
				currentActionContext.put("stepId", currentActionContext.get("STEP_ID"));
				currentActionContext.put("reportId", currentActionContext.get("REPORT_ID"));
				currentActionContext.put("dataDate", currentActionContext.get("DATA_DATE"));
				currentActionContext.put("instId", currentActionContext.get("INST_ID"));
				actionService.processSwitch(currentActionContext);
			}
		} catch (Exception e) {
			// One failure skips the remaining contexts. The key is still removed below.
			logger.warn("流程流转出错！", e);
		}
		synchronized (taskSet) {
			taskSet.remove(ssId + "_" + flowId + "_" + stepId);
		}
	}
}
