/*
 * Handles task template rows in vine_task_template: listing by system, paging through SqlProvider,
 * insert, update, delete and single lookups, plus getAllTask and selectUser inherited from
 * TaskMapperDao. Object results go through the result map named BaseResultMap. insertTask and
 * modifyTask bind the same Task properties, OFFSET_DAY as DECIMAL and the rest as VARCHAR, so a
 * new column must be added to both. modifyTask and deleteTask match on both TT_ID and SS_ID, so an
 * update cannot move a template to another system, and a wrong ssId affects 0 rows.
 * getTmpIdAndNames lists only templates that have at least one instance.
 */
package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import jes.vine.entity.Task;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 任务Mapper
 */
public interface TaskMapper extends TaskMapperDao {
    /**
     * 查询指定系统的所有任务模版
     * @param ssId
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select("select * from vine_task_template where SS_ID = #{0}")
    List<Task> getAllTaskBySsId(String ssId);

    /**
     * 获取领域流程分页数据
     *
     * @param params
     * @param rowBounds
     * @return
     */
    @SelectProvider(type = SqlProvider.class, method = "getTaskByPage")
    @ResultMap("BaseResultMap")
    List<Task> getTaskByPage(Map<String, String> params, RowBounds rowBounds);

    /**
     * 获取领域流程的总数量
     *
     * @param params
     * @param rowBounds
     * @return
     */
    @SelectProvider(type = SqlProvider.class, method = "getTaskCount")
    int getTaskCount(Map<String, String> params, RowBounds rowBounds);

    /**
     * 新增灵活领域流程
     *
     * @param task
     * @return
     */
    @Insert("INSERT INTO vine_task_template (SS_ID,BUS_TYPE,TT_ID,TT_NAME,BANK_TREE,FREQUENCY,FLOW_ID,SCHEDULER_ID,TT_DESC,DELAY_BUFFER,WRITE_SCOPE,BANK_TREE_TYPE,OFFSET_DAY,START_TIME,TIMEOUT_TIME,VALID_DATE,INVALID_DATE) VALUES (#{ssId,jdbcType=VARCHAR},#{busType,jdbcType=VARCHAR},#{ttId,jdbcType=VARCHAR},#{ttName,jdbcType=VARCHAR},#{bankTree,jdbcType=VARCHAR},#{frequency,jdbcType=VARCHAR},#{flowId,jdbcType=VARCHAR},#{schedulerId,jdbcType=VARCHAR},#{ttDesc,jdbcType=VARCHAR},#{delayBuffer,jdbcType=VARCHAR},#{writeScope,jdbcType=VARCHAR},#{bankTreeType,jdbcType=VARCHAR},#{offsetDay,jdbcType=DECIMAL},#{startTime,jdbcType=VARCHAR},#{timeoutTime,jdbcType=VARCHAR},#{validDate,jdbcType=VARCHAR},#{invalidDate,jdbcType=VARCHAR})")
    int insertTask(Task task);

    /**
     * 获取灵活领域流程模板
     *
     * @param ttId
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select("select t.*,d.SS_SERVICE_ID from vine_task_template t INNER JOIN vine_task_define d ON t.SS_ID=d.SS_ID AND t.BUS_TYPE=d.BUS_TYPE  where TT_ID = #{0}")
    Task getTaskByTTId(String ttId);

    /**
     * 获得任务模版的任务实例与ttId以及名称
     *
     * @param ssId
     * @return
     */
    @Select("select DISTINCT t.TT_ID,t.TT_NAME from vine_task_instance i "
            + "inner join vine_task_template t on t.TT_ID=i.TASK_TEMPLATE_ID where t.SS_ID = #{0}")
    List<Map<String, String>> getTmpIdAndNames(String ssId);

    /**
     * 修改任务模板
     *
     * @param task
     * @return
     */
    @Update({
            "UPDATE vine_task_template SET BUS_TYPE=#{busType,jdbcType=VARCHAR},TT_NAME=#{ttName,jdbcType=VARCHAR},",
            "BANK_TREE=#{bankTree,jdbcType=VARCHAR},FREQUENCY=#{frequency,jdbcType=VARCHAR},FLOW_ID=#{flowId,jdbcType=VARCHAR},",
            "SCHEDULER_ID=#{schedulerId,jdbcType=VARCHAR},TT_DESC=#{ttDesc,jdbcType=VARCHAR},DELAY_BUFFER=#{delayBuffer,jdbcType=VARCHAR},",
            "WRITE_SCOPE=#{writeScope,jdbcType=VARCHAR},BANK_TREE_TYPE=#{bankTreeType,jdbcType=VARCHAR},",
            "OFFSET_DAY=#{offsetDay,jdbcType=DECIMAL},START_TIME=#{startTime,jdbcType=VARCHAR},TIMEOUT_TIME=#{timeoutTime,jdbcType=VARCHAR},",
            "VALID_DATE=#{validDate,jdbcType=VARCHAR},INVALID_DATE=#{invalidDate,jdbcType=VARCHAR}  WHERE TT_ID = #{ttId,jdbcType=VARCHAR}",
            "AND SS_ID= #{ssId,jdbcType=VARCHAR}"})
    int modifyTask(Task task);

    /**
     * 删除灵活领域流程模板
     *
     * @param ttId
     * @param ssId
     * @return
     */
    @Delete("DELETE FROM vine_task_template where TT_ID=#{0} AND SS_ID=#{1}")
    int deleteTask(String ttId, String ssId);

    /**
     * Unlike getTaskByTTId, this has no inner join with vine_task_define, so SS_SERVICE_ID is not
     * read. A template whose SS_ID and BUS_TYPE pair has no definition row is still found here,
     * while getTaskByTTId returns null for it.
     */
    @ResultMap("BaseResultMap")
    @Select("select t.* from vine_task_template t where TT_ID = #{0}")
    Task getTaskWithTTId(String ttId);

}
