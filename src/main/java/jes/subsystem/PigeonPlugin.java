/*
 * Plugin interface described by PluginDesc; implementations receive an event code and a string map
 * holding the notice content.
 */
package jes.subsystem;

import java.util.Map;

import jes.pub.annotation.PluginDesc;

@PluginDesc(name = "PigeonPlugin", desc = "消息通知插件")
public interface PigeonPlugin {

	/**
	 * 任务事件发生后发送通知，eventCode为通知事件，params为通知内容
	 */
	@PluginDesc(name = "afterTaskTrigger", desc = "任务事件通知")
	public void afterTaskTrigger(String eventCode, Map<String, String> params);
}
