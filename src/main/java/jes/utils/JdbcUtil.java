/*
 * Builds an SQL condition from filter entries. Each value is written back into params as a
 * condition_n entry, so the returned SQL uses #{} placeholders instead of holding the values
 * itself.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 查询条件拼装：参数中键为 f.列名:操作符 的值生成条件，值以MyBatis参数绑定
 */
public class JdbcUtil {

	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

	public static String makeSqlCondition(Map<String, String> params, String sql) {
		return makeSqlCondition(params, sql, true);
	}

	/**
	 * 替换sql中的${condition}；hasWhere为false时第一个条件以where开头
	 */
	public static String makeSqlCondition(Map<String, String> params, String sql, boolean hasWhere) {
		StringBuilder condition = new StringBuilder();
		// The keys are copied because the loop adds condition_n entries to params.
		List<String> keys = new ArrayList<String>(params.keySet());
		int index = 0;
		for (String key : keys) {
			String value = params.get(key);
			int colon = key.lastIndexOf(':');
			// Empty values are skipped, but whitespace-only values are kept.
			if (!key.startsWith("f.") || colon < 0 || StringUtil.isEmpty(value)) {
				continue;
			}
			String column = key.substring(2, colon);
			String op = key.substring(colon + 1);
			// An entry whose column fails the identifier pattern, or whose operator is neither eq
			// nor like, is skipped silently.
			if (!COLUMN.matcher(column).matches() || !("eq".equals(op) || "like".equals(op))) {
				continue;
			}
			String name = "condition_" + index++;
			params.put(name, "like".equals(op) ? "%" + value + "%" : value);
			// With hasWhere false and f.INST_ID:eq=001 then f.r.NAME:like=ab, the result is "
			// where INST_ID = #{condition_0} and r.NAME like #{condition_1}", with condition_1 set
			// to %ab%. With no usable entries, ${condition} becomes an empty string.
			condition.append(hasWhere || index > 1 ? " and " : " where ").append(column)
					.append("like".equals(op) ? " like " : " = ").append("#{").append(name).append("}");
		}
		return sql.replace("${condition}", condition.toString());
	}
}
