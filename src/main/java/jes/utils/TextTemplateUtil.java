/*
 * Shared Velocity engine, set up once at class load to read classpath templates as UTF-8;
 * mergingByClassPath merges one template with a map and returns the text.
 */
package jes.utils;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Velocity模板合并，模板从类路径加载
 */
public class TextTemplateUtil {

	private static final VelocityEngine engine = new VelocityEngine();
	static {
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		engine.init();
	}

	/**
	 * 模板中可用 $StringUtil.jsonFromObject(...) 输出JSON
	 */
	public static String mergingByClassPath(String path, Map<String, ?> map) {
		StringWriter writer = new StringWriter();
		// Copying the map leaves the caller's map unchanged; the StringUtil entry put next
		// overrides any caller key with that name.
		VelocityContext context = new VelocityContext(new HashMap<String, Object>(map));
		context.put("StringUtil", StringUtil.class);
		// getTemplate throws when path is not found on the classpath.
		engine.getTemplate(path, "UTF-8").merge(context, writer);
		return writer.toString();
	}
}
