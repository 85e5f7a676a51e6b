/*
 * Static helpers for emptiness tests, flags, tab joining, character counts, JSON output and ${key}
 * substitution.
 */
package jes.utils;

import java.util.Collection;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * null、空串、空集合、空Map均为空
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return ((String) o).isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Every other type, arrays included, counts as non-empty.
		return false;
	}

	public static boolean isBlank(String s) {
		// Whitespace-only counts as blank here, though isEmpty treats it as non-empty.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isY(String s) {
		// Case-sensitive, so "y" gives false.
		return "Y".equals(s);
	}

	public static String nvl(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	/**
	 * 以制表符连接，null按空串处理
	 */
	public static String safeJoin(String... parts) {
		StringBuilder sb = new StringBuilder();
		// Example: safeJoin("a", null, "b") gives a, tab, tab, b; with no arguments the result is
		// empty.
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(parts[i] == null ? "" : parts[i]);
		}
		return sb.toString();
	}

	public static int containCharCount(String s, char c) {
		int count = 0;
		// s must not be null.
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// The checked Jackson exception is rethrown as an unchecked one.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 将sql中的${key}替换为map中对应的值，原样替换，不加引号
	 */
	public static String makeTruthString(String sql, Map<String, ?> map) {
		for (Map.Entry<String, ?> e : map.entrySet()) {
			// Every occurrence is replaced, with entries taken in the map's iteration order; e.g.
			// ${TODAY} with TODAY=2025-03-31 becomes 2025-03-31, and a placeholder without a
			// matching key stays as written.
			sql = sql.replace("${" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue().toString());
		}
		return sql;
	}
}
