/*
 * Builds the value that CacheUtil.getCacheValue stores on a miss; returning null stores nothing.
 */
package jes.tools;

/**
 * 缓存未命中时构建缓存对象
 */
public interface ObjectBuilder {

	public Object getObject();
}
