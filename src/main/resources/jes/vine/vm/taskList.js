/* 任务模板列表页 */
var ssId = "$ssId", lastMothDay = "$lastMothDay", freqs = $freqs, taskModel = $taskModel;
document.getElementById("main").innerHTML = "<h2>任务模板（" + vine.esc(ssId) + "，共" + taskModel.length + "个）</h2>"
	+ "<p><a href='taskInstanceList.do?f=*.T0102.query&ssId=" + encodeURIComponent(ssId) + "'>任务实例</a> "
	+ "<a href='taskCalendar.do?f=*.0302&ssId=" + encodeURIComponent(ssId) + "'>任务日历</a></p>"
	+ "<p>模板名称 <input id='qName'> <button id='query'>查询</button> <button id='newTask'>新建</button></p>"
	+ "<div id='tasks'></div><div id='pages'></div><div id='dialog'></div><div id='result'></div>";

var freqName = function(id) {
	var f = freqs.filter(function(x) { return x.id == id; })[0];
	return f ? f.name : id;
};
var taskPager = vine.pager(document.getElementById("pages"), 10, function(start, limit, done) {
	vine.json("getTaskList.ajax", { f: "*.T0101.query", ssId: ssId, start: start, limit: limit, "f.t.TT_NAME:like": document.getElementById("qName").value }, function(r) {
		vine.table(document.getElementById("tasks"), [
			{ title: "模板编号", field: "ttId" }, { title: "模板名称", field: "ttName" },
			{ title: "频度", html: function(t) { return vine.esc(freqName(t.frequency)); } },
			{ title: "流程", field: "flowId" }, { title: "汇总关系", field: "bankTree" },
			{ title: "下发方式", html: function(t) { return t.schedulerId == "2" ? "自动" : "手工"; } },
			{ title: "操作", html: function(t, i) {
				return ["modify:修改", "remove:删除", "send:下发", "check:依赖检查"].map(function(a) {
					var p = a.split(":");
					return "<button onclick='taskAction(\"" + p[0] + "\"," + i + ")'>" + p[1] + "</button>";
				}).join(" ");
			} }
		], r.datas);
		taskPager.rows = r.datas;
		done(r.total);
	});
});

var taskAction = function(action, i) {
	var t = taskPager.rows[i];
	if (action == "modify") {
		window.currentTtId = t.ttId;
		vine.load("modifyTaskPage.do", { f: "*.T0101.edit", ssId: ssId, ttId: t.ttId });
	} else if (action == "remove") {
		if (confirm("删除任务模板" + t.ttId + "？")) {
			vine.request("deleteTaskDo.ajax", { f: "*.T0101.delete", ssId: ssId, ttId: t.ttId }, function(text) {
				alert(text);
				taskPager.reload();
			});
		}
	} else {
		var dataDate = prompt("数据日期(yyyy-MM-dd)", lastMothDay);
		if (!dataDate) {
			return;
		}
		if (action == "send") {
			vine.request("sendTask.ajax", { f: "*.T0101.send", taskTemplateId: t.ttId, dataDate: dataDate }, vine.show);
		} else {
			vine.json("checkDefine.ajax", { f: "*.T0101.checkDefine", ssId: ssId, ttId: t.ttId, dataDate: dataDate }, function(list) {
				var result = document.getElementById("result");
				result.innerHTML = "<h3>" + vine.esc(t.ttName) + " " + vine.esc(dataDate) + " 的依赖</h3><div></div>";
				vine.table(result.lastChild, [{ title: "依赖类型", field: "DEPEND_TYPE" }, { title: "标志", field: "FLAG_ID" },
					{ title: "参数", field: "PARAM" }, { title: "状态", field: "STATUS" }], list);
			});
		}
	}
};
document.getElementById("query").onclick = function() { taskPager.start = 0; taskPager.reload(); };
document.getElementById("newTask").onclick = function() { vine.load("newTaskPage.do", { f: "*.T0101.new", ssId: ssId }); };
taskPager.reload();
