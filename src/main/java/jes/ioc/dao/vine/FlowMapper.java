/*
 * Loads one workflow definition from five tables, all keyed by the same flow id passed as the
 * first positional parameter. getFlow returns the flow header, while getSteps, getActions,
 * getActionChecks and getActionTriggers each return every row of their table for that flow. Checks
 * and triggers carry actionId and beforeAfter, which tie them to rows from getActions, and actions
 * carry fromStepId and toStepId, which tie them to step ids. No query depends on another, so they
 * can run in any order, and matching the rows up is left to whoever calls them.
 */
package jes.ioc.dao.vine;

import java.util.List;

import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;

import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.type.JdbcType;

public interface FlowMapper {
	/**
	 * 获取一个流程
	 *
	 * @param flowId
	 * @return
	 */
	@Results({ @Result(property = "flowId", column = "FLOW_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "flowName", column = "FLOW_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "firstStep", column = "FIRST_STEP", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	@Select("SELECT * FROM vine_flow WHERE FLOW_ID=#{0,jdbcType=VARCHAR}")
	Flow getFlow(String flowId);

	/**
	 * 获取流程的步骤
	 *
	 * @param flowId
	 * @return
	 */
	@Results({ @Result(property = "flowId", column = "FLOW_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "stepId", column = "STEP_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "stepName", column = "STEP_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "pageId", column = "PAGE_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "autoStepFlag", column = "AUTO_STEP_FLAG", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "urgedFlag", column = "URGED_FLAG", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "config", column = "CONFIG", javaType = String.class, jdbcType = JdbcType.CLOB),
			@Result(property = "stepOrder", column = "STEP_ORDER", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	@Select("SELECT * FROM vine_step WHERE FLOW_ID=#{0} order by STEP_ORDER")
	List<Step> getSteps(String flowId);

	/**
	 * 获取流程的动作
	 *
	 * @param flowId
	 * @return
	 */
	@Results({ @Result(property = "flowId", column = "FLOW_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "actionId", column = "ACTION_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "actionName", column = "ACTION_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "fromStepId", column = "FROM_STEP_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "toStepId", column = "TO_STEP_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "needMemo", column = "NEED_MEMO", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "memoPageCode", column = "MEMO_PAGE_CODE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "needLog", column = "NEED_LOG", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "statusAlias", column = "STATUS_ALIAS", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "actionIcon", column = "ACTION_ICON", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	@Select("SELECT * FROM vine_action WHERE FLOW_ID=#{0}")
	List<Action> getActions(String flowId);

	/**
	 * 获取流程的动作的检查
	 *
	 * @param flowId
	 * @return
	 */
	@Results({ @Result(property = "flowId", column = "FLOW_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "actionId", column = "ACTION_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "checkId", column = "CHECK_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "checkType", column = "CHECK_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "checkParam", column = "CHECK_PARAM", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "checkDesc", column = "CHECK_DESC", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	@Select("SELECT * FROM vine_action_check WHERE FLOW_ID=#{0}")
	List<ActionCheck> getActionChecks(String flowId);

	/**
	 * 获取流程的动作的触发
	 *
	 * @param flowId
	 * @return
	 */
	@Results({ @Result(property = "flowId", column = "FLOW_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "actionId", column = "ACTION_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tiggerId", column = "TIGGER_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tiggerType", column = "TIGGER_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "tiggerParams", column = "TIGGER_PARAMS", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "triggerInstance", column = "TIGGER_INSTANCE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
			@Result(property = "beforeAfter", column = "BEFORE_AFTER", javaType = String.class, jdbcType = JdbcType.VARCHAR) })
	@Select("SELECT * FROM vine_action_trigger WHERE FLOW_ID=#{0} ORDER BY TIGGER_ID")
	List<ActionTrigger> getActionTriggers(String flowId);

}
