/*
 * Loads jes.properties from the classpath once, when the class initializes, and answers lookups
 * with a caller-given default.
 */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统配置，读取类路径下的jes.properties
 */
public class JesConfig {

	private static final Properties config = new Properties();
	static {
		try (InputStream in = JesConfig.class.getResourceAsStream("/jes.properties")) {
			// A missing file leaves the set empty, so every lookup returns its default.
			if (in != null) {
				config.load(in);
			}
		} catch (IOException e) {
			// Thrown from the static block, this aborts class initialization, so JesConfig cannot
			// be used afterwards.
			throw new IllegalStateException("读取jes.properties失败", e);
		}
	}

	public static String getConfigValue(String key, String defaultValue) {
		return config.getProperty(key, defaultValue);
	}
}
