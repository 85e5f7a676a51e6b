/*
 * Keeps a set of registered plugin interfaces. For a registered interface, forEach hands every
 * Spring bean implementing it to a PluginCaller. register must run before forEach, otherwise
 * forEach only logs a warning.
 */
package jes.subsystem.s;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jes.subsystem.PluginCaller;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 插件服务：登记插件接口，并调用应用中该接口的全部实现
 */
@Service
public class PluginService {

	private static final Logger logger = Logger.getLogger(PluginService.class);

	/**
	 * Copy-on-write set: registering an interface twice keeps one entry, and lookups need no lock.
	 */
	private final Set<Class<?>> plugins = new CopyOnWriteArraySet<Class<?>>();

	@Autowired
	private ApplicationContext applicationContext;

	public void register(Class<?> pluginInterface) {
		plugins.add(pluginInterface);
	}

	public <T> void forEach(Class<T> pluginInterface, PluginCaller<T> caller) {
		if (!plugins.contains(pluginInterface)) {
			logger.warn("插件接口未登记：" + pluginInterface.getName());
			return;
		}
		// Singletons registered at runtime, such as the tests' noticeRecorder, are found as well;
		// an exception from one call stops the remaining calls.
		for (T plugin : applicationContext.getBeansOfType(pluginInterface).values()) {
			caller.call(plugin);
		}
	}
}
