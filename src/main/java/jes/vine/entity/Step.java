/*
 * Serializable flow step, extending BaseDO, whose attributes are strings and whose actions sit in
 * an insertion-ordered map. getActions hands out a new list and returns an empty one when no map
 * is set. getAction looks up one entry by key and returns null when no map is set. isAuto turns
 * the string flag into a boolean.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jes.tools.BaseDO;

public class Step extends BaseDO implements Serializable {

	private static final long serialVersionUID = -2196298831682725982L;

	private String flowId;
	private String stepId;
	private String stepName;
	private String statusAlias;
	private String pageId;
	private String autoStepFlag;
	/**
	 * Kept as a String, so comparing two orders here would be textual: "10" sorts before "9".
	 */
	private String stepOrder;
	private String config;
	private LinkedHashMap<String, Action> actions;
	private String urgedFlag; // 是否有催办环节

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStatusAlias() {
		return statusAlias;
	}

	public void setStatusAlias(String statusAlias) {
		this.statusAlias = statusAlias;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getAutoStepFlag() {
		return autoStepFlag;
	}

	public void setAutoStepFlag(String autoStepFlag) {
		this.autoStepFlag = autoStepFlag;
	}

	public String getStepOrder() {
		return stepOrder;
	}

	public void setStepOrder(String stepOrder) {
		this.stepOrder = stepOrder;
	}

	/**
	 * A fresh list is built on each call, so adding or removing items leaves the step's map
	 * untouched; the list order matches the map's insertion order.
	 */
	public List<Action> getActions() {
		if (this.actions == null) {
			return new ArrayList<Action>();
		}
		return new LinkedList<Action>(this.actions.values());
	}

	public Action getAction(String actionId) {
		// With no map set, any id gives null rather than an exception.
		if (this.actions == null) {
			return null;
		}
		return this.actions.get(actionId);
	}

	public void setActions(LinkedHashMap<String, Action> actions) {
		this.actions = actions;
	}

	/**
	 * 判断节点是否是自动节点
	 */
	public boolean isAuto() {
		// Only the exact uppercase "Y" counts; null, "y", "N" or " Y" all give false.
		if ("Y".equals(this.getAutoStepFlag())) {
			return true;
		}
		return false;
	}

	public String getUrgedFlag() {
		return urgedFlag;
	}

	public void setUrgedFlag(String urgedFlag) {
		this.urgedFlag = urgedFlag;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
