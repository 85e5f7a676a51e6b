/*
 * Serializable record of one check bound to an action in a flow. It holds the flow, action and
 * check ids, a before/after marker, a check type, a parameter string and a description. Each is a
 * plain String with a bare getter and setter, and nothing is validated or converted.
 */
package jes.vine.entity;

import java.io.Serializable;

public class ActionCheck implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8581887649138713375L;
	private String flowId;
	private String actionId;
	private String checkId;
	private String beforeAfter;
	private String checkType;
	private String checkParam;
	private String checkDesc;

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

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getBeforeAfter() {
		return beforeAfter;
	}

	public void setBeforeAfter(String beforeAfter) {
		this.beforeAfter = beforeAfter;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getCheckParam() {
		return checkParam;
	}

	public void setCheckParam(String checkParam) {
		this.checkParam = checkParam;
	}

	public String getCheckDesc() {
		return checkDesc;
	}

	public void setCheckDesc(String checkDesc) {
		this.checkDesc = checkDesc;
	}
}
