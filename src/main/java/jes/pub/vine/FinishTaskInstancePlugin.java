/*
 * Declares a plugin contract, tagged with PluginDesc metadata, whose one method takes a system id
 * and a list of task instances.
 */
package jes.pub.vine;

import java.util.List;

import jes.pub.annotation.PluginDesc;
import jes.vine.entity.TaskInstance;

@PluginDesc(name = "FinishTaskInstancePlugin", desc = "任务完成后执行插件")
public interface FinishTaskInstancePlugin {

	@PluginDesc(name = "clearBufferTable", desc = "任务完成后删除暂存表数据执行方法")
	public void clearBufferTable(String ssId, List<TaskInstance> taskInstanceList);
}
