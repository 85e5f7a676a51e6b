/*
 * Service layer for task instances: most methods pass straight through to TaskInstanceDAO, while
 * the delete and finish operations run SQL through the shared JdbcTemplate from JdbcSupportDAO.
 * Deletes take their statement from the subsystem's main definition in DefineDAO, with "?"
 * supplied for ttId and dataDate, and then bind the key values; the single delete also writes an
 * AuditLog for the current login user. finishTaskInstance marks instances finished in one batch
 * and then lets each registered FinishTaskInstancePlugin clear buffer tables, which is why
 * registerPlugin registers that plugin type after injection.
 */
package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.annotation.PostConstruct;

import jes.ioc.dao.vine.DefineDAO;
import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.LoginManager;
import jes.pub.vine.FinishTaskInstancePlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.vine.entity.TaskInstance;

import org.apache.ibatis.session.RowBounds;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;

@Service
public class TaskInstanceService {
	
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;

	@Autowired
	private DefineDAO defineDAO;

	@Autowired
	private AuditLogService auditLogService;

	@Autowired
	private PluginService pluginService;

	@PostConstruct
	public void registerPlugin() {
		pluginService.register(FinishTaskInstancePlugin.class);
	}
	
	/**
	 * 将任务实例信息入库
	 * 
	 * @param taskInstanceIn
	 * @return 返回应该新增的记录数
	 */
	public int insertTaskInstance(TaskInstance taskInstanceIn) {
		return this.taskInstanceDAO.insertTaskInstance(taskInstanceIn);
	}

	/**
	 * 获取某条任务信息
	 * 
	 * @param taskInstanceIn
	 */
	public TaskInstance getTaskInstance(TaskInstance taskInstanceIn) {
		return this.taskInstanceDAO.getTaskInstance(taskInstanceIn);
	}

	/**
	 * 获取任务实例列表
	 * 
	 * @param ttId
	 */
	public List<TaskInstance> getTaskInstanceList(String ttId) {
		return this.taskInstanceDAO.getTaskInstanceList(ttId);
	}

	/**
	 * 获取任务实例信息
	 */ 
	public List<Map<String, Object>> getTaskInstances(int start, int length,
			Map<String, String> param) {
		// RowBounds takes an offset and a row limit, so start 20 and length 10 asks for at most
		// rows 21 to 30 of the filtered result.
		return this.taskInstanceDAO.getTaskInstances(new RowBounds(start,
				length), param);
	}
	
	/**
	 * 获取任务实例总数
	 */
	public int getInstancesCount(Map<String, String> param) {
		return this.taskInstanceDAO.getInstancesCount(param);
	}
	
	/**
	 * 查询任务实例
	 */
	public List<TaskInstance> queryTaskInstances(Map<String, String> map) {
		return this.taskInstanceDAO.queryTaskInstances(map);
	}
	
	/**
	 * 批量删除任务实例的步骤完成信息数据
	 * 
	 * @param ssId
	 * @param taskInstanceKeys
	 */
	public int deleteBatchSsTaskInstance(String ssId,
			final List<TaskInstance> taskInstanceKeys) {
		
		// The delete SQL comes from the subsystem's main definition with "?" passed as the value
		// for both ttId and dataDate, leaving JDBC markers for the batch setter to bind.
		final String sql = StringUtil.makeTruthString(this.defineDAO.getMainDefineBySsId(ssId)
				.getDelTaskInstanceSql(), new EasyMap<String, String>()
				.putValue("ttId", "?").putValue("dataDate", "?"));
		int[] counts = JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i)
					throws SQLException {
				TaskInstance taskInstance = taskInstanceKeys.get(i);
				// Binding order is template id first, data date second, so the definition's SQL
				// must place the ttId marker before the dataDate marker.
				ps.setString(1, taskInstance.getTaskTemplateId());
				ps.setString(2, taskInstance.getDataDate());
			}

			public int getBatchSize() {
				return taskInstanceKeys.size();
			}
		});
		// batchUpdate returns one affected-row count per key, and summing them gives the total;
		// e.g. counts [3, 0, 2] return 5.
		return IntStream.of(counts).sum();
	}
	

	/**
	 * 删除任务实例的步骤完成信息数据，并记录审计日志
	 * 
	 * @param ssId
	 * @param ttId
	 * @param dataDate
	 */
	public int deleteSsTaskInstance(String ssId, String ttId, String dataDate) {

		final String sql = StringUtil.makeTruthString(this.defineDAO.getMainDefineBySsId(ssId)
				.getDelTaskInstanceSql(), new EasyMap<String, String>()
				.putValue("ttId", "?").putValue("dataDate", "?"));
		// The statement comes from the same definition as the batch delete, bound here to one
		// template id and one data date.
		int resultInt = JdbcSupportDAO.getJdbcTemplate()
				.update(sql, new Object[] { ttId, dataDate });

		// 入库审计日志
		AuditLog al = new AuditLog();
		al.setOperDateTime(DateUtil.getNowTime());
		al.setSsId(ssId);
		al.setOperType("删除任务实例");
		al.setOperObjectKey("ssId：" + ssId + "，templateId：" + ttId
				+ "，dataDate：" + dataDate);
		al.setOperUser(LoginManager.getUserId());
		// The audit content stores the SQL text followed by the bound values; the log is written
		// after the delete even when no row matched, while an exception from update ends the
		// method before any log is written.
		al.setOperContent(sql + "[" + ttId + "," + dataDate + "]");
		auditLogService.addAuditLog(al);
		return resultInt;
	}

	/**
	 * 删除任务的步骤完成指示信息
	 * 
	 * @param ttId
	 * @param dataDate
	 */
	public int deleteTaskInstance(String ttId, String dataDate) {
		return taskInstanceDAO.deleteTaskInstance(ttId, dataDate);
	}
	
	/**
	 * 将任务实例状态修改为完成，并通知插件清理缓冲表
	 * @param ssId
	 * @param taskInstanceKeys
	 */
	public int[] finishTaskInstance(String ssId, final List<TaskInstance> taskInstanceKeys) {
		final String end_time = DateUtil.formatDateTime(DateTime.now(), "yyyy-MM-dd HH:mm:ss");
		// The finish time is taken once and written into the SQL text, so every row in the batch
		// gets the same END_TIME.
		final String sql = "update vine_task_instance set TASK_STATUS='finish',END_TIME='" + end_time + "' where TASK_TEMPLATE_ID=? and DATA_DATE=?";
		final List<Object[]> sqlArgs = new ArrayList<Object[]>();
		for(TaskInstance ti : taskInstanceKeys){
			// Each argument array follows the placeholder order: TASK_TEMPLATE_ID, then DATA_DATE.
			sqlArgs.add(new Object[]{ti.getTaskTemplateId(),ti.getDataDate()});
		}
		int[] resultIntArr = JdbcSupportDAO.getJdbcTemplate()
				.batchUpdate(sql, sqlArgs);
		
		// Plugins are called only after the batch update returns, each with the subsystem id and
		// the full key list, whatever the per-row counts were.
		pluginService.forEach(FinishTaskInstancePlugin.class, new PluginCaller<FinishTaskInstancePlugin>() {
			public void call(FinishTaskInstancePlugin plugin) {
				plugin.clearBufferTable(ssId, taskInstanceKeys);
			}
		});
		return resultIntArr;
	} 
	
	/**
	 * 获取任务id及时点信息
	 * @param ssId
	 */
	public List<Map<String, String>> getTIAndTimenList(String ssId){
		List list=taskInstanceDAO.getTIAndTimenList(ssId);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			String ttId=(String)map.get("TT_ID");
			String ttName=(String)map.get("TT_NAME");
			String dataDate=(String)map.get("DATA_DATE");
			// Each row is changed in place with two added keys joining a value and its date; e.g.
			// TT_ID "A01" and DATA_DATE "D1" give "A01[D1]", and a null value prints as "null".
			map.put("TT_ID_DATE", ttId+"["+dataDate+"]");
			map.put("TT_NAME_DATE", ttName+"["+dataDate+"]");
		}
		return list;
	}
	
	/**
	 * 获取任务数据日期
	 * @param ssId
	 */
	public List<String> getTaskInstanceDataDate(String ssId){
		return taskInstanceDAO.getTaskInstanceDataDate(ssId);
	}
	

	
}
