/* 修改任务模板表单：字段取自 taskInstanceById.ajax，模板编号为页面的 currentTtId */
vine.request("taskInstanceById.ajax", { f: "*.T0101.taskInstanceById", ttId: window.currentTtId }, function(text) {
	vine.taskForm({
		ssId: "$ssId",
		busTypes: $StringUtil.jsonFromObject($busTypes),
		freqs: $StringUtil.jsonFromObject($freqs),
		flows: $StringUtil.jsonFromObject($flows),
		summaryTypes: $StringUtil.jsonFromObject($summaryTypes),
		reportList: $StringUtil.jsonFromObject($reportList),
		dependList: $StringUtil.jsonFromObject($dependList),
		dependInfoList: $StringUtil.jsonFromObject($dependInfoList)
	}, JSON.parse(text), "modifyTaskDo.ajax", "*.T0101.edit");
});
