/*
 * Spring bean that builds a JdbcTemplate when it is given the DataSource. It stores the template
 * in a static field, so static code such as AuditLogService can use it.
 */
package jes.subsystem.s;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 应用数据源上的JdbcTemplate，供静态调用
 */
@Component
public class JdbcSupportDAO {

	/**
	 * Null until Spring calls setDataSource.
	 */
	private static JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * 第一行第一列的值，无记录时返回null
	 */
	public static String queryForString(String sql) {
		// Expects a single-column query; rows after the first are ignored.
		List<String> list = jdbcTemplate.queryForList(sql, String.class);
		return list.isEmpty() ? null : list.get(0);
	}
}
