/* 流程的动作 */
vine.table(document.getElementById("flowActions") || document.getElementById("main"), [
	{ title: "动作", field: "actionName" }, { title: "从步骤", field: "fromStepId" }, { title: "到步骤", field: "toStepId" },
	{ title: "状态", field: "statusAlias" }
], $StringUtil.jsonFromObject($actionList1));
