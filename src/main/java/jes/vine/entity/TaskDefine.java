/*
 * Mutable bean holding the definition of one business type within a system. It has descriptive
 * fields, a split rule, five extension slots, a flow configuration string and several SQL strings
 * with delete parameters. Every field is a String that starts as null and has a plain getter and
 * setter. Nothing is checked, parsed or run here.
 */
package jes.vine.entity;

public class TaskDefine {

	// 系统Id
	private String ssId;

	// 业务大类
	private String busType;

	// 业务描述
	private String busDesc;

	// 报表执行SQL
	private String reportSql;

	// 任务拆分规则
	private String taskSplitLevel;

	// 报表定义粒度
	private String defindLevel;

	// 报表是否业务唯一
	private String businessOnly;

	// 扩展字段1
	private String udf1;

	// 扩展字段2
	private String udf2;

	// 扩展字段3
	private String udf3;

	// 扩展字段4
	private String udf4;

	// 扩展字段5
	private String udf5;

	// 流程配置
	private String flows;
	
	/**
	 * These SQL texts and the delete parameters are stored exactly as set; this class neither
	 * validates nor executes them.
	 */
	private String taskInstanceSql;
	private String stepSwitchSql;
	private String delTaskInstanceSql;
	private String selectInstanceSql;
	private String delInstanceParams;
	

	/**
	 * Returns the delete statement as set, or null if it was never set.
	 */
	public String getDelTaskInstanceSql() {
		return delTaskInstanceSql;
	}

	public void setDelTaskInstanceSql(String delTaskInstanceSql) {
		this.delTaskInstanceSql = delTaskInstanceSql;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	public String getBusDesc() {
		return busDesc;
	}

	public void setBusDesc(String busDesc) {
		this.busDesc = busDesc;
	}

	public String getReportSql() {
		return reportSql;
	}

	public void setReportSql(String reportSql) {
		this.reportSql = reportSql;
	}

	public String getTaskSplitLevel() {
		return taskSplitLevel;
	}

	public void setTaskSplitLevel(String taskSplitLevel) {
		this.taskSplitLevel = taskSplitLevel;
	}

	public String getDefindLevel() {
		return defindLevel;
	}

	public void setDefindLevel(String defindLevel) {
		this.defindLevel = defindLevel;
	}

	public String getBusinessOnly() {
		return businessOnly;
	}

	public void setBusinessOnly(String businessOnly) {
		this.businessOnly = businessOnly;
	}

	public String getUdf1() {
		return udf1;
	}

	public void setUdf1(String udf1) {
		this.udf1 = udf1;
	}

	public String getUdf2() {
		return udf2;
	}

	public void setUdf2(String udf2) {
		this.udf2 = udf2;
	}

	public String getUdf3() {
		return udf3;
	}

	public void setUdf3(String udf3) {
		this.udf3 = udf3;
	}

	public String getUdf4() {
		return udf4;
	}

	public void setUdf4(String udf4) {
		this.udf4 = udf4;
	}

	public String getUdf5() {
		return udf5;
	}

	public void setUdf5(String udf5) {
		this.udf5 = udf5;
	}

	public String getFlows() {
		return flows;
	}

	/**
	 * The flow configuration stays one string; this class does not split it into Flow objects.
	 */
	public void setFlows(String flows) {
		this.flows = flows;
	}

	
	public String getTaskInstanceSql() {
		return taskInstanceSql;
	}

	public void setTaskInstanceSql(String taskInstanceSql) {
		this.taskInstanceSql = taskInstanceSql;
	}

	public String getStepSwitchSql() {
		return stepSwitchSql;
	}

	public void setStepSwitchSql(String stepSwitchSql) {
		this.stepSwitchSql = stepSwitchSql;
	}

	
	public String getSelectInstanceSql() {
		return selectInstanceSql;
	}

	public void setSelectInstanceSql(String selectInstanceSql) {
		this.selectInstanceSql = selectInstanceSql;
	}

	public String getDelInstanceParams() {
		return delInstanceParams;
	}

	public void setDelInstanceParams(String delInstanceParams) {
		this.delInstanceParams = delInstanceParams;
	}
	
	
}
