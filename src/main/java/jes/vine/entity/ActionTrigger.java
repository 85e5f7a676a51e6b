/*
 * Serializable record of one trigger bound to an action in a flow. It holds the flow, action and
 * trigger ids, a trigger type, a parameter string, a before/after marker and an instance string.
 * Each is a plain String with a bare getter and setter and no checks.
 */
package jes.vine.entity;

import java.io.Serializable;

public class ActionTrigger implements Serializable {

	/**
	 * Fixed serialization id; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = -8463228521726434859L;

	private String flowId;
	private String actionId;
	private String tiggerId;
	private String tiggerType;
	private String tiggerParams;
	private String beforeAfter;
	private String triggerInstance;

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

	public String getTiggerId() {
		return tiggerId;
	}

	public void setTiggerId(String tiggerId) {
		this.tiggerId = tiggerId;
	}

	public String getTiggerType() {
		return tiggerType;
	}

	public void setTiggerType(String tiggerType) {
		this.tiggerType = tiggerType;
	}

	public String getTiggerParams() {
		return tiggerParams;
	}

	public void setTiggerParams(String tiggerParams) {
		this.tiggerParams = tiggerParams;
	}

	public String getBeforeAfter() {
		return beforeAfter;
	}

	public void setBeforeAfter(String beforeAfter) {
		this.beforeAfter = beforeAfter;
	}

	public String getTriggerInstance() {
		return triggerInstance;
	}

	public void setTriggerInstance(String triggerInstance) {
		this.triggerInstance = triggerInstance;
	}
}
