/*
 * Callback that PluginService.forEach applies once to each bean implementing the plugin interface.
 */
package jes.subsystem;

/**
 * 对每个插件实现执行的调用
 */
public interface PluginCaller<T> {

	public void call(T plugin);
}
