/*
 * Serializable bean for one flow action. Within flowId, actionId moves a record from fromStepId to
 * toStepId. It also carries display data and lists of checks and triggers.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 流程动作：从一个步骤流转到另一个步骤，带检查项与触发器
 */
public class Action implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable after changes to the class, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 5316097212345226381L;

	private String flowId;
	private String actionId;
	private String actionName;
	private String fromStepId;
	private String toStepId;
	/**
	 * needMemo and needLog are kept as raw strings; this class does not interpret their values.
	 */
	private String needMemo;
	/**
	 * Stored as given; nothing here ties it to needMemo.
	 */
	private String memoPageCode;
	private String needLog;
	private String statusAlias;
	private String actionIcon;
	/**
	 * Both lists are held by reference and stay null until set, so callers that iterate them must
	 * allow for null.
	 */
	private List<ActionCheck> actionChecks;
	private List<ActionTrigger> actionTriggers;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getFromStepId() {
		return fromStepId;
	}

	public void setFromStepId(String fromStepId) {
		this.fromStepId = fromStepId;
	}

	public String getToStepId() {
		return toStepId;
	}

	public void setToStepId(String toStepId) {
		this.toStepId = toStepId;
	}

	public String getNeedMemo() {
		return needMemo;
	}

	public void setNeedMemo(String needMemo) {
		this.needMemo = needMemo;
	}

	public String getMemoPageCode() {
		return memoPageCode;
	}

	public void setMemoPageCode(String memoPageCode) {
		this.memoPageCode = memoPageCode;
	}

	public String getNeedLog() {
		return needLog;
	}

	public void setNeedLog(String needLog) {
		this.needLog = needLog;
	}

	public String getStatusAlias() {
		return statusAlias;
	}

	public void setStatusAlias(String statusAlias) {
		this.statusAlias = statusAlias;
	}

	public String getActionIcon() {
		return actionIcon;
	}

	public void setActionIcon(String actionIcon) {
		this.actionIcon = actionIcon;
	}

	public List<ActionCheck> getActionChecks() {
		return actionChecks;
	}

	public void setActionChecks(List<ActionCheck> actionChecks) {
		// Keeps the caller's list itself, so later changes to it show through the getter.
		this.actionChecks = actionChecks;
	}

	public List<ActionTrigger> getActionTriggers() {
		return actionTriggers;
	}

	public void setActionTriggers(List<ActionTrigger> actionTriggers) {
		this.actionTriggers = actionTriggers;
	}
}
