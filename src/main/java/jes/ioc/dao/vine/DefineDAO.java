/*
 * Reads task definition configuration through MyBatis annotations: the definition of one system,
 * every dependency type, and report links for a system and template.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.TaskDefine;

import org.apache.ibatis.annotations.Select;

public interface DefineDAO {

	/**
	 * Aliases equal TaskDefine property names, so no result map is needed; two rows with the same
	 * ss_id make this single-object call fail.
	 */
	@Select({
		"select ss_id ssId,bus_type busType,flows,REPORT_SQL reportSql,BUS_DESC busDesc,BUSINESS_ONLY businessOnly,"
		+ "TASK_INSTANCE_SQL taskInstanceSql,DEL_TASK_INSTANCE_SQL delTaskInstanceSql,"
		+ "STEP_SWITCH_SQL stepSwitchSql,DEPEND_LEVEL dependLevel,SELECT_INSTANCE_SQL selectInstanceSql, "
		+ "DEL_INSTANCE_PARAMS delInstanceParams"
		+ " from vine_task_define where ss_id=#{0}"})
	public TaskDefine getMainDefineBySsId(String ssId);

	@Select({ "select FLAG_ID_SQL ,DEPEND_LEVEL ,DEPEND_TYPE ,DEPEND_SQL from vine_depend_type " })
	public List<Map<String, String>> getDependList();

	@Select({
		"select SS_ID,BUS_TYPE,TT_ID,REPORT_ID from vine_tt_report where SS_ID = #{0} and TT_ID = #{1}"
	})
	public List<Map<String, String>> getSelectReportList(String ssId, String ttId);
}
