/*
 * Reads and writes task instance rows, each identified by a template id and a data date, and joins
 * them to vine_task_template to filter by system. Insert, status update, lookup and delete all use
 * that pair as the key. The paged list and its count share SqlProvider templates and should get
 * the same params map, so that the total matches the page.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.TaskInstance;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 任务实例Mapper
 */
public interface TaskInstanceDAO {
	/**
	 * 插入一条任务实例
	 *
	 * @param taskInstance
	 */
	@Insert({ "INSERT INTO vine_task_instance (TASK_TEMPLATE_ID,DATA_DATE,TASK_STATUS,INFO,OWNER_DEPT,INIT_TIME,SEND_TIME,END_TIME,DELAY_TIME) VALUES (#{taskTemplateId,jdbcType=VARCHAR},#{dataDate,jdbcType=VARCHAR},#{taskStatus,jdbcType=VARCHAR},#{info,jdbcType=VARCHAR},#{ownerDept,jdbcType=VARCHAR},#{initTime,jdbcType=VARCHAR},#{sendTime,jdbcType=VARCHAR},#{endTime,jdbcType=VARCHAR},#{delayTime,jdbcType=VARCHAR})" })
	int insertTaskInstance(TaskInstance taskInstance);

	/**
	 * Only TASK_STATUS changes; the instance is found by template id and data date, and a return
	 * of 0 means no such instance exists.
	 */
	@Update({ "update vine_task_instance " + " set TASK_STATUS = #{taskStatus,jdbcType=VARCHAR}",
				"where TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}  and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateTaskInstance(TaskInstance taskInstance);

	/**
	 * Aliases match TaskInstance properties; TASK_TEMPLATE_ID and DELAY_TIME are not selected, so
	 * those fields stay unset on the result, which is null when nothing matches.
	 */
	@Select({ "select DATA_DATE dataDate,TASK_STATUS taskStatus,INFO,OWNER_DEPT ownerDept,INIT_TIME initTime,SEND_TIME sendTime,END_TIME endTime from vine_task_instance " +
			" where TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	TaskInstance getTaskInstance(TaskInstance taskInstance);

	/**
	 * Returns every instance of one template with no ordering, so callers that need date order
	 * must sort the list themselves.
	 */
	@Select({ "select DATA_DATE dataDate,TASK_STATUS taskStatus,INFO,OWNER_DEPT ownerDept,INIT_TIME initTime,SEND_TIME sendTime,END_TIME endTime from vine_task_instance " +
			" where TASK_TEMPLATE_ID = #{ttId,jdbcType=VARCHAR}" })
	List<TaskInstance> getTaskInstanceList(String ttId);

    /**
     * 分页查询任务实例列表
     *
     * @param rowBounds
     * @param params
     * @return
     */
	@SelectProvider(type = SqlProvider.class, method = "getTaskInstances")
	List<Map<String, Object>> getTaskInstances(RowBounds rowBounds, Map<String, String> params);

    /**
     * 查询任务实例总数
     *
     * @param params
     * @return
     */
	@SelectProvider(type = SqlProvider.class, method = "getInstancesCount")
	int getInstancesCount(Map<String, String> params);

	/**
	 * Rows are mapped through the result map named BaseResultMap instead of column aliases.
	 */
	@SelectProvider(type = SqlProvider.class, method = "queryTaskInstances")
	@ResultMap("BaseResultMap")
	List<TaskInstance> queryTaskInstances(Map<String, String> params);

	/**
	 * 根据TT_ID和DATA_DATE删除指定的任务实例
	 * @param ttId
	 * @param dataDate
	 * @return
	 */
	@Delete("DELETE FROM vine_task_instance where TASK_TEMPLATE_ID=#{0} AND DATA_DATE=#{1}")
	int deleteTaskInstance(String ttId,String dataDate);

    /**
     * Only instances with status sent are listed, newest data date first, one row per instance
     * with its template's id, name and flow.
     */
    @Select({
        "select t.TT_ID, t.TT_NAME, t.FLOW_ID, i.DATA_DATE from vine_task_template t ",
        "join vine_task_instance i on i.TASK_TEMPLATE_ID = t.TT_ID ",
        "where t.SS_ID= #{ssId,jdbcType=VARCHAR} and i.TASK_STATUS = 'sent' order by i.DATA_DATE desc"
    })
    List<Map<String, String>> getTIAndTimenList(String ssId);

    /**
     * 根据系统id获取指定系统的任务实例日期
     *
     * @param ssId
     * @return
     */
    @Select({
    	"SELECT DISTINCT I.DATA_DATE FROM vine_task_template T "
        + " JOIN vine_task_instance I ON I.TASK_TEMPLATE_ID = T.TT_ID ",
        "WHERE T.SS_ID= #{ssId,jdbcType=VARCHAR}  ORDER BY I.DATA_DATE DESC"
    })
    List<String> getTaskInstanceDataDate(String ssId);

	/**
	 * Uses the same join as getTaskInstances but has no paging or extra conditions, so every
	 * instance of the system is loaded at once.
	 */
	@Select("select i.*,t.TT_NAME from vine_task_instance i " +
			"inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID  where  t.SS_ID=#{0}")
	List<Map<String, Object>> selectAllTask(String ssid);

	//查询SS_ID与系统编号相同的任务下的任务实例
	@Select("select b.DATA_DATE,b.STEP_ID from dis_task_inst_status b,(select * from dis_template_info where SS_ID=#{0}) a WHERE b.REPORT_ID=a.TEMPLATE_ID and b.DATA_DATE=#{1}")
	List<Map<String, Object>> getCurrentReport(String ssId, String dataDate);

	//根据SS_ID查询该系统下的任务模版
	@Select("select * from vine_task_template where SS_ID=#{0} and TT_ID=#{1}")
	public Map<String, Object> selectTaskTemplate(String ssid, String ttId);
}
