/* 新建任务模板表单 */
vine.taskForm({
	ssId: "$ssId",
	busTypes: $StringUtil.jsonFromObject($busTypes),
	freqs: $StringUtil.jsonFromObject($freqs),
	flows: $StringUtil.jsonFromObject($flows),
	summaryTypes: $StringUtil.jsonFromObject($summaryTypes),
	reportList: $StringUtil.jsonFromObject($reportList),
	dependList: $StringUtil.jsonFromObject($dependList)
}, null, "newTaskDo.ajax", "*.T0101.save");
