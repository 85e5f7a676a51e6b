/* 任务日历页：按模板（日期范围）、数据日期或下发时间查询各期的计划与运行情况 */
var ssId = "$ssId", templates = $StringUtil.jsonFromObject($taskInstances) || [];
document.getElementById("main").innerHTML = "<h2>任务日历（" + vine.esc(ssId) + "）</h2>"
	+ "<p><a href='taskList.do?f=*.T0101.query&ssId=" + encodeURIComponent(ssId) + "'>任务模板</a> "
	+ "<a href='taskInstanceList.do?f=*.T0102.query&ssId=" + encodeURIComponent(ssId) + "'>任务实例</a></p>"
	+ "<p><select id='qType'><option value='f.TASK_TEMPLATE_ID:eq'>按模板</option><option value='f.DATA_DATE:eq'>按数据日期</option>"
	+ "<option value='f.SEND_TIME:like'>按下发时间</option></select> 模板 <select id='qTemplate'>" + vine.options(templates, "TT_ID", "TT_NAME")
	+ "</select> 日期 <input id='qDate' placeholder='yyyy-MM-dd'> 范围 <input id='qBefore' placeholder='起'> - <input id='qBehind' placeholder='止'>"
	+ " <button id='query'>查询</button></p><div id='calendars'></div><div id='pages'></div>";
var calendarPager = vine.pager(document.getElementById("pages"), 20, function(start, limit, done) {
	var type = document.getElementById("qType").value;
	vine.json("queryTaskCalendar.ajax", { f: "*.0302.query", ssId: ssId, start: start, limit: limit, queryType: type,
		condition: type == "f.TASK_TEMPLATE_ID:eq" ? document.getElementById("qTemplate").value : document.getElementById("qDate").value,
		beforeScope: document.getElementById("qBefore").value, behindScope: document.getElementById("qBehind").value }, function(r) {
		vine.table(document.getElementById("calendars"), [
			{ title: "任务模板", field: "taskTemplateId" }, { title: "数据日期", field: "dataDate" }, { title: "计划开始", field: "preBeginTime" },
			{ title: "下发时间", field: "sendTime" }, { title: "状态", field: "taskStatus" },
			{ title: "运行情况", html: function(c) { return c.isRun; } }
		], r.taskCalendars);
		done(r.total);
	});
});
var year = new Date().getFullYear();
document.getElementById("qBefore").value = year + "-01-01";
document.getElementById("qBehind").value = year + "-12-31";
document.getElementById("query").onclick = function() {
	var date = /^\d{4}-\d{2}-\d{2}$/, byTemplate = document.getElementById("qType").value == "f.TASK_TEMPLATE_ID:eq";
	if (byTemplate ? !date.test(document.getElementById("qBefore").value) || !date.test(document.getElementById("qBehind").value)
			: !date.test(document.getElementById("qDate").value)) {
		alert(byTemplate ? "请输入范围的起止日期(yyyy-MM-dd)" : "请输入日期(yyyy-MM-dd)");
		return;
	}
	calendarPager.start = 0;
	calendarPager.reload();
};
