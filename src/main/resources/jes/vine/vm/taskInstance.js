/* 任务实例面板：按模板、数据日期分页查询，对选中的实例删除、完成、刷新、重发，查看流程 */
(function() {
	var ssId = "$ssId", templates = $StringUtil.jsonFromObject($tmplateIdAndNames);
	var panel = document.getElementById("panel") || document.getElementById("dialog") || document.body;
	panel.innerHTML = "<p>任务模板 <select id='qTemplate'><option value=''>全部</option>" + vine.options(templates, "TT_ID", "TT_NAME")
		+ "</select> 数据日期 <input id='qDate' placeholder='yyyy-MM-dd'> <button id='qInstances'>查询</button></p>"
		+ "<p><button id='iDelete'>删除</button> <button id='iFinish'>完成</button> <button id='iRefresh'>刷新</button> <button id='iResend'>重发</button></p>"
		+ "<div id='instances'></div><div id='instancePages'></div><div id='flow'></div>";
	var selected = function() {
		return pager.rows.filter(function(r, i) { return document.getElementById("inst" + i).checked; });
	};
	var keys = function() {
		return selected().map(function(r) { return { taskTemplateId: r.TASK_TEMPLATE_ID, dataDate: r.DATA_DATE }; });
	};
	var pager = vine.pager(document.getElementById("instancePages"), 10, function(start, limit, done) {
		vine.json("getTaskInstances.ajax", { f: "*.T0101.getTaskInstances", ssId: ssId, start: start, limit: limit,
			"f.i.TASK_TEMPLATE_ID:eq": document.getElementById("qTemplate").value, "f.i.DATA_DATE:eq": document.getElementById("qDate").value }, function(r) {
			pager.rows = r.taskInstances;
			vine.table(document.getElementById("instances"), [
				{ title: "选择", html: function(x, i) { return "<input type='checkbox' id='inst" + i + "'>"; } },
				{ title: "任务模板", field: "TT_NAME" }, { title: "数据日期", field: "DATA_DATE" }, { title: "状态", field: "TASK_STATUS" },
				{ title: "下发时间", field: "SEND_TIME" }, { title: "完成时间", field: "END_TIME" }, { title: "截止时间", field: "DELAY_TIME" },
				{ title: "流程", html: function(x, i) { return "<button onclick='showFlow(" + i + ")'>查看</button>"; } }
			], r.taskInstances);
			done(r.total);
		});
	});
	var each = function(action) {
		selected().forEach(function(r) { action(r); });
	};
	var after = function(text) { alert(text); pager.reload(); };
	document.getElementById("qInstances").onclick = function() { pager.start = 0; pager.reload(); };
	document.getElementById("iDelete").onclick = function() {
		vine.request("deleteTaskInstance.ajax", { f: "*.T0101.deleteTaskInstance", ssId: ssId }, after, keys());
	};
	document.getElementById("iFinish").onclick = function() {
		vine.request("finishTaskInstance.ajax", { f: "*.T0101.finishTaskInstance", ssId: ssId }, after, keys());
	};
	document.getElementById("iRefresh").onclick = function() {
		each(function(r) { vine.request("refreshTaskInstance.ajax", { f: "*.T0101.refreshTaskInstance", ttId: r.TASK_TEMPLATE_ID, dataDate: r.DATA_DATE }, after); });
	};
	document.getElementById("iResend").onclick = function() {
		each(function(r) { vine.request("reSendTask.ajax", { f: "*.T0101.send", ssId: ssId, taskTemplateId: r.TASK_TEMPLATE_ID, dataDate: r.DATA_DATE }, after); });
	};
	window.showFlow = function(i) {
		var r = pager.rows[i];
		vine.json("taskInstanceById.ajax", { f: "*.T0101.taskInstanceById", ttId: r.TASK_TEMPLATE_ID }, function(task) {
			document.getElementById("flow").innerHTML = "<h3>" + vine.esc(r.TT_NAME) + " 的流程 " + vine.esc(task.flowId) + "</h3><div id='flowSteps'></div><div id='flowActions'></div>";
			vine.json("getSteps.ajax", { f: "*.T0101.getSteps", flowId: task.flowId, noStepId: "" }, function(steps) {
				vine.table(document.getElementById("flowSteps"), [{ title: "步骤", field: "stepId" }, { title: "名称", field: "stepName" },
					{ title: "自动", field: "autoStepFlag" }, { title: "状态", field: "statusAlias" }], steps);
			});
			vine.load("getFlowChart.do", { f: "*.T0101.getFlowChart", ssId: ssId, ttName: r.TT_NAME, templateId: r.TASK_TEMPLATE_ID, ttId: r.TASK_TEMPLATE_ID,
				dataDate: r.DATA_DATE, instId: "", instName: "", reportId: "", flowId: task.flowId, noStepId: "", verifyStatus: "" });
		});
	};
	pager.reload();
})();
