/*
 * Base query interface that TaskMapper extends, holding the query for all templates and the user
 * lookup by event code.
 */
package jes.ioc.dao.vine;

import java.util.List;

import jes.vine.entity.Task;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 任务Mapper的业务接口
 */
public interface TaskMapperDao {

    /**
     * 查询所有的任务模版
     *
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select("select * from vine_task_template ")
    List<Task> getAllTask();

	/**
	 * Returns ROLE_MEMBER for each role linked through jes_role_resource to a message definition
	 * with this event code; with no DISTINCT, a member in two such roles appears twice.
	 */
	@Select("select ROLE_MEMBER from jes_role_member_eyes c,(select * from jes_msg_define a , jes_role_resource b where a.MSG_DEFINE_ID=b.RES_IMP_ID) d where c.ROLE_ID=d.ROLE_ID and d.EVENT_CODE=#{eventCode}")
    List<String> selectUser(@Param("eventCode") String eventCode);
}
