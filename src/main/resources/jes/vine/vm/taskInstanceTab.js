/* 任务实例页：标签页中放入任务实例面板 */
document.getElementById("main").innerHTML = "<h2>任务实例（$ssId）</h2>"
	+ "<p><a href='taskList.do?f=*.T0101.query&ssId=$ssId'>任务模板</a> <a href='taskCalendar.do?f=*.0302&ssId=$ssId'>任务日历</a></p>"
	+ "<div id='panel'></div>";
$panel
