/*
 * Named caches held in a static map. getCacheValue returns the stored value, or builds it, stores
 * it and returns it while holding that cache's lock.
 */
package jes.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.tools.ObjectBuilder;

import org.apache.log4j.Logger;

/**
 * 进程内缓存：每个缓存按键保存一次构建的值，null不缓存
 */
public class CacheUtil {

	private static final Logger logger = Logger.getLogger(CacheUtil.class);

	private static final Map<String, Map<String, Object>> caches = new ConcurrentHashMap<String, Map<String, Object>>();

	public static void registerCache(String cacheName, String desc) {
		// putIfAbsent keeps an existing cache and its values when a name is registered again.
		caches.putIfAbsent(cacheName, new ConcurrentHashMap<String, Object>());
		logger.info("注册缓存：" + cacheName + "（" + desc + "）");
	}

	public static Object getCacheValue(String cacheName, String key, ObjectBuilder builder) {
		// A name that was never registered gets an empty cache on first use.
		Map<String, Object> cache = caches.computeIfAbsent(cacheName, k -> new ConcurrentHashMap<String, Object>());
		// The lock is per cache, so builds for different keys of one cache run one at a time, and
		// a key is built once unless its builder returns null.
		synchronized (cache) {
			Object value = cache.get(key);
			if (value == null) {
				value = builder.getObject();
				if (value != null) {
					cache.put(key, value);
				}
			}
			return value;
		}
	}
}
