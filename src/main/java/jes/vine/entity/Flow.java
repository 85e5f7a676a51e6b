/*
 * Serializable description of a flow: its id, its name, the id of its first step, and its steps
 * kept in a LinkedHashMap, so iterating the steps follows insertion order.
 */
package jes.vine.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Flow implements Serializable {

	private static final long serialVersionUID = -7261267424947084603L;

	private String flowId;
	private String flowName;
	private String firstStep;
	private LinkedHashMap<String, Step> steps;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getFirstStep() {
		return firstStep;
	}

	public void setFirstStep(String firstStep) {
		this.firstStep = firstStep;
	}

	/**
	 * Static accessor for the serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it changes this flow's steps.
	 */
	public LinkedHashMap<String, Step> getSteps() {
		return steps;
	}

	public void setSteps(LinkedHashMap<String, Step> steps) {
		this.steps = steps;
	}
}
