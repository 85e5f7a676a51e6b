/*
 * Builds SQL text at call time for the @SelectProvider methods of TaskMapper and TaskInstanceDAO.
 * Each template is completed by JdbcUtil.makeSqlCondition from the params map. Each count builder
 * shares its FROM and join clauses with its page builder, so a change to one must be copied to the
 * other or the totals stop matching the rows.
 */
package jes.ioc.dao.vine;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * TaskMapper与TaskInstanceDAO对应的动态sql生成器
 */
public class SqlProvider {

	/**
	 * 获取领域流程的总数量
	 *
	 * @param params
	 * @return
	 */
	public String getTaskCount(Map<String, String> params) {
		// A non-empty ssId is copied into the caller's map under the key f.t.SS_ID:eq, changing
		// the map in place, so a reused map keeps that entry.
		if (!StringUtil.isEmpty(params.get("ssId"))) {
			params.put("f.t.SS_ID:eq", params.get("ssId"));
		}
		return JdbcUtil.makeSqlCondition(
				params,
				"select count(*) from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID "
						+ "AND t.BUS_TYPE=d.BUS_TYPE where  1=1 "
						+ "${condition}");
	}

	/**
	 * 获取领域流程分页数据
	 *
	 * @param params
	 * @return
	 */
	public String getTaskByPage(Map<String, String> params) {
		if (!StringUtil.isEmpty(params.get("ssId"))) {
			params.put("f.t.SS_ID:eq", params.get("ssId"));
		}
		return JdbcUtil.makeSqlCondition(
				params,
				"select t.*,d.SS_SERVICE_ID from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID "
						+ "AND t.BUS_TYPE=d.BUS_TYPE where  1=1 "
						+ "${condition}");
	}

	/**
	 * 获取任务实例
	 *
	 * @param params
	 * @return
	 */
	public String getTaskInstances(Map<String, String> params) {
		String sql = "select i.*,t.TT_NAME from vine_task_instance i " +
				"inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID where  t.SS_ID="
				+ "#{ssId,jdbcType=VARCHAR}" + "  " + "${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	/**
	 * 获取任务实例总数
	 *
	 * @param params
	 * @return
	 */
	public String getInstancesCount(Map<String, String> params) {
		String sql = "select count(*) from vine_task_instance i " +
				"inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID " +
				" where  t.SS_ID="
				+ "#{ssId,jdbcType=VARCHAR}" + "  " + "${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	public String queryTaskInstances(Map<String, String> params) {
		String sql = "select * from vine_task_instance  ${condition}";
		// Unlike the other builders, this template has no where clause and passes false as the
		// third argument.
		return JdbcUtil.makeSqlCondition(params, sql, false);
	}
}
