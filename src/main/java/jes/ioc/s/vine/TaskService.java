package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;

import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.ioc.dao.vine.TaskMapper;
import jes.pub.entity.Inst;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.PigeonPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.vine.context.ActionContext;
import jes.vine.entity.Action;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;
import jes.vine.entity.Task;
import jes.vine.entity.TaskDefine;
import jes.vine.entity.TaskInstance;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskService {

	private final static Logger logger = Logger.getLogger(TaskService.class);

	@Autowired
	private TaskMapper taskMapper;
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private DefineService defineService;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private FlowService flowService;
	@Autowired
	private DependInfoService dependInfoService;
	@Autowired
	private ActionService actionService;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private PluginService pluginService;

	@PostConstruct
	public void registerPlugin() {
		pluginService.register(PigeonPlugin.class);
	}

	/* 记录正在自动流转中的 子系统_流程_步骤 标识 */
	public static Set<String> taskSet = new HashSet<>();

	private AtomicBoolean isRunning = new AtomicBoolean(false);

	/**
	 * 获取所有task
	 * 
	 * @param ssId
	 * @return
	 */
	public List<Task> getAllTaskBySsId(String ssId) {
		return taskMapper.getAllTaskBySsId(ssId);
	}

	public List<Task> getTaskByPage(int pageNum, int pageSize, Map<String, String> paramsMap) {
		return taskMapper.getTaskByPage(paramsMap, new RowBounds(pageNum, pageSize));
	}

	public int getTaskCount(int pageNum, int pageSize, Map<String, String> paramsMap) {
		return taskMapper.getTaskCount(paramsMap, new RowBounds(pageNum, pageSize));
	}

	public Task getTaskByTTId(String ttId) {
		return taskMapper.getTaskByTTId(ttId);
	}

	/**
	 * 获取所有的任务模板id和名称
	 * 
	 * @param ssId
	 * @return
	 */
	public List<Map<String, String>> getTmpIdAndNames(String ssId) {
		return taskMapper.getTmpIdAndNames(ssId);
	}

	@Transactional
	public int insertTask(Task task, final String[] reportIds, String[] dependTypes, String[] flagIds, String[] params) {

		int re = taskMapper.insertTask(task);

		saveTTReport(reportIds, task);

		if (null != dependTypes && dependTypes.length > 0) {
			dependInfoService.saveDependInfo(dependTypes, flagIds, params, task);
		}

		return re;
	}

	private int saveTTReport(final String[] reportIds, Task task) {
		String sql = "insert into vine_tt_report(SS_ID,BUS_TYPE,TT_ID,REPORT_ID) values(?,?,?,?)";

		int[] re = JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement pstmt, int i) throws SQLException {
				pstmt.setString(1, String.valueOf(task.getSsId()));
				pstmt.setString(2, String.valueOf(task.getBusType()));
				pstmt.setString(3, String.valueOf(task.getTtId()));
				pstmt.setString(4, reportIds[i]);
			}

			@Override
			public int getBatchSize() {
				return reportIds.length;
			}
		});

		return re.length;// 返回更新的记录数
	}

	@Transactional
	public int modifyTask(Task task, final String[] reportIds, String[] dependTypes, String[] flagIds, String[] params) {
		int res = taskMapper.modifyTask(task);

		// 先删除关系
		deleteTTReportAndDependInfo(task.getTtId(), task.getSsId());

		saveTTReport(reportIds, task);

		if (null != dependTypes && dependTypes.length > 0) {
			dependInfoService.saveDependInfo(dependTypes, flagIds, params, task);
		}

		return res;
	}

	/**
	 * 执行传入的sql，获取标志位列表
	 * 
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> getFlagIdList(String sql) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	/**
	 * 下发任务，异步执行，向任务对应的汇总关系下所有机构的指定报表执行数据初始化
	 * 
	 * @param taskInstance
	 * @return
	 */
	public EasyResult4FormSubmit deployTask(TaskInstance taskInstance, String userId, String reSendFlag) {
		Task task = getTaskByTTId(taskInstance.getTaskTemplateId());
		FrequenceType ft = FrequenceType.getTypeByString(task.getFrequency());
		String dataDate = Frequence.getInstance(taskInstance.getDataDate(), ft).getDataDate();

		taskInstance.setDataDate(dataDate);
		if (null != taskInstanceDAO.getTaskInstance(taskInstance)) {
			String msg = "已经下发过当期任务：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】";
			return new EasyResult4FormSubmit(false, msg);
		}
		logger.info("开始下发任务：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】");
		taskInstance.setInitTime(DateUtil.getNowTime());
		/* 下发时间先填充为当前时间 */
		taskInstance.setSendTime(DateUtil.getNowTime());
		taskInstance.setDelayTime(getDelayTime(task, dataDate));
		taskInstance.setTaskStatus("checking");
		
		try{
			taskInstanceDAO.insertTaskInstance(taskInstance);
		}catch(Exception e){
			String msg = "已经下发过当期任务：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】";
			logger.error(msg, e);
			return new EasyResult4FormSubmit(false, msg);
		}
		

		new Thread(new Runnable() {
			@Override
			public void run() {
				// try .. catch 包裹初始化步骤
				try {
					runCore();
				} catch (Exception e) {
					logger.error("下发任务失败:" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】", e);
				}
			}

			private void runCore() {

				List<Map<String, String>> dependInfoList4TT = dependInfoService.getDependInfoList4TT(taskInstance.getTaskTemplateId(), task.getSsId());

				if (0 < dependInfoList4TT.size()) {// 任务有依赖，需要进行依赖检查
					boolean isDependPass = dependInfoService.checkDepend(dependInfoList4TT, dataDate);
					String neverPassTime = task.getTimeoutTime();
					if (StringUtil.isBlank(neverPassTime)) {
						neverPassTime = "23:30";
					}
					DateTime stopDateTime = DateUtil.formatDateTime(DateUtil.getToday() + " " + neverPassTime + ":00", "yyyy-MM-dd HH:mm:ss");
					int gap = Integer.parseInt(JesConfig.getConfigValue(task.getSsId() + ".VINE_DEPEND_CHECK_INTERVAL", "10"));

					while (!isDependPass) {
						try {
							/*
							 * 判断任务是否已经被删除
							 * 任务下发后，检查依赖期间，如果任务被删了，则不再继续循环，跳出当前线程
							 */
							if (null == taskInstanceDAO.getTaskInstance(taskInstance)) {
								String msg = "下发任务已被删除，停止依赖检查：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】，检查间隔【" + gap + "】分钟，定义停止时间【" + neverPassTime + "】";
								logger.info(msg);
								return;
							}

							if (stopDateTime.isBefore(new Date().getTime())) {// stopDateTime
																				// <
																				// now
								String msg = "任务下发依赖检查超时，请手工处理：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】，检查间隔【" + gap + "】分钟，定义停止时间【" + neverPassTime + "】";
								taskInstance.setTaskStatus("timeout");
								taskInstanceDAO.updateTaskInstance(taskInstance);
								logger.info(msg);
								return;
							}
							Thread.sleep(gap * 60 * 1000);
						} catch (InterruptedException e) {
							String msg = "任务下发检查依赖失败：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】，检查间隔【" + gap + "】分钟，定义停止时间【" + neverPassTime + "】";
							logger.error(msg, e);
						}
						isDependPass = dependInfoService.checkDepend(dependInfoList4TT, dataDate);
					}
				}

				taskInstance.setTaskStatus("sending");
				taskInstanceDAO.updateTaskInstance(taskInstance);
				// 进行实际下发工作

				TaskDefine define = defineService.getMainDefineBySsId(task.getSsId());

				Map<String, Object> organAndReportMap;
				try {
					organAndReportMap = initSubTaskInstance(define, task, taskInstance.getDataDate());
					/*
					 * 只有成功下发子系统任务之后，才进行推送
					 * 因为流程流转依赖叶子节点数据，修改状态至base_finished时，会去取叶子节点是否成功，如果不存在，则流程停留在起始节点
					 */
				} catch (Exception e) {
					logger.warn("初始化系统任务出错,删除任务模板id为：" + task.getTtId() + "的任务实例！", e);
					taskInstanceDAO.deleteTaskInstance(taskInstance.getTaskTemplateId(), taskInstance.getDataDate());
					return;
				}

				// 根据第一个流程的第一步是否勾选自动流转标志，进行流转
				Flow flow = flowService.getFlow(task.getFlowId());
				Step step = flow.getSteps().get(flow.getFirstStep());
				if ("Y".equals(step.getAutoStepFlag())) {
					synchronized (TaskService.taskSet) {
						if (!TaskService.taskSet.contains(task.getSsId() + "_" + flow.getFlowId() + "_" + step.getStepId())) {
							TaskService.taskSet.add(task.getSsId() + "_" + flow.getFlowId() + "_" + step.getStepId());
							try {
								ActionContext ctx = ActionContext.getInstance();
								ctx.put("flowId", flow.getFlowId());
								ctx.put("ssId", task.getSsId());
								ctx.put("dataDate", taskInstance.getDataDate());
								ctx.put("frequence", task.getFrequency());
								ctx.put("userId", userId);
								ctx.put("reSendFlag", reSendFlag);
								for (String instId : (List<String>) organAndReportMap.get("organList")) {
									for (Map<String, String> rp : (List<Map<String, String>>) organAndReportMap.get("reportList")) {
										ctx.put("stepId", step.getStepId());
										ctx.put("actionId", step.getActions().get(0).getActionId());// 拿的是列表第一个
										ctx.put("instId", instId);
										ctx.put("reportId", rp.get("REPORT_ID"));
										actionService.processSwitch(ctx);
									}
								}
							} catch (Exception e) {
								logger.warn("流程流转出错！", e);
							}
							TaskService.taskSet.remove(task.getSsId() + "_" + flow.getFlowId() + "_" +step.getStepId());
						}
					}
				}

				taskInstance.setTaskStatus("sent");
				int publishCount = 0;
				for (String instId : (List<String>) organAndReportMap.get("organList")) {
					publishCount++;
					/**
					 * 推送平台通知
					 */
					if (publishCount == 1) {
						pluginService.forEach(PigeonPlugin.class, new PluginCaller<PigeonPlugin>() {
							EasyMap<String, String> pkMap = new EasyMap<>();
							String eventCode = "EAST3_TASK_ASSIGNMENT";

							@Override
							public void call(PigeonPlugin plugin) {
								pkMap.putValue("instId", instId);
								pkMap.putValue("emailTitle", "任务下发成功");
								pkMap.putValue("taskStatus", "justDown");
								pkMap.putValue("dataDate", DateUtil.getToday());
								plugin.afterTaskTrigger(eventCode, pkMap);
							}
						});
					}
				}

				// 更新下发状态
				taskInstanceDAO.updateTaskInstance(taskInstance);
				logger.info("下发任务完成：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】");
			}
		}).start();

		return new EasyResult4FormSubmit(true, "已开始下发任务：" + "任务名称【" + task.getTtName() + "】，数据日期【" + dataDate + "】");
	}

	/**
	 * 下发任务，重发标志为N
	 * 
	 * @param taskInstance
	 * @param userId
	 * @return
	 */
	public EasyResult4FormSubmit deployTask(TaskInstance taskInstance, String userId) {
		return deployTask(taskInstance, userId, "N");
	}

	/**
	 * 初始化子任务，获取机构列表，机构列表和所选的报表循环，往vine_task_instance_status写入数据 选定某些报表下发
	 * 
	 * @param define
	 * @param task
	 * @param dataDate
	 */
	private Map<String, Object> initSubTaskInstance(TaskDefine define, Task task, String dataDate) {
		// first ： get 子系统内（非汇总关系中）的所属机构列表
		String bankTreeType = task.getBankTreeType();
		String bankTree = task.getBankTree();

		List<String> organList = null;
		List<String> leafNodeByTypeId = null;

		/* 查看任务模板是否生成自己机构的任务 */
		if ("Y".equals(define.getBusinessOnly())) {
			/* 当前模板下所属机构的任务 */
			if ("1".equals(bankTreeType)) {
				leafNodeByTypeId = summaryRelaMapper.getLeafNodeByTypeId(bankTree);
			} else if ("2".equals(bankTreeType)) {
				leafNodeByTypeId = new ArrayList<String>();
			} else {
				leafNodeByTypeId = new ArrayList<String>();
				/* 查询数据库并缓存，自定义范围时，只获取启用状态的机构数据 */
				Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
				Set<String> parentInstList = new HashSet<>();
				for (String key : bankMap.keySet()) {
					Inst one = bankMap.get(key);
					if (StringUtil.isBlank(one.getEnabled()) || !"N".equals(one.getEnabled())) {
						parentInstList.add(one.getParentInstId());
					}
				}
				for (String key : bankMap.keySet()) {
					Inst one = bankMap.get(key);
					if ((!StringUtil.isBlank(one.getEnabled()) && "N".equals(one.getEnabled()))) {
						continue;
					}
					if (!parentInstList.contains(one.getInstId())) {
						leafNodeByTypeId.add(one.getInstId());
					}
				}
			}
		} else {
			if ("1".equals(bankTreeType)) {
				leafNodeByTypeId = summaryRelaMapper.getAllSubordinateInstId(bankTree);
			} else if ("2".equals(bankTreeType)) {
				leafNodeByTypeId = new ArrayList<String>();
			} else {
				/* 查询数据库并缓存，自定义范围时，只获取启用状态的机构数据 */
				leafNodeByTypeId = new ArrayList<String>();
				Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
				for (String key : bankMap.keySet()) {
					Inst one = bankMap.get(key);
					if ((!StringUtil.isBlank(one.getEnabled()) && "N".equals(one.getEnabled()))) {
						continue;
					}
					leafNodeByTypeId.add(one.getInstId());
				}
			}

		}

		// second :get 已选择的报表 列表
		List<Map<String, Object>> reportList = getTaskReportList(task.getSsId(), task.getTtId());

		// 对机构 逐步进行报表初始化
		List<Map<String, String>> insertParams = new LinkedList<Map<String, String>>();
		Map<String, String> params = null;
		for (String organ : leafNodeByTypeId) {
			for (Map<String, Object> reportInfo : reportList) {
				params = new HashMap<String, String>();
				params.put("${REPORTID}", (String) reportInfo.get("REPORT_ID"));
				params.put("${INSTID}", organ);
				params.put("${STEPINSTID}", organ);// 这里设置与INSTID相同
				insertParams.add(params);
			}
		}

		addTaskInstStatus(task, define, dataDate, insertParams);

		// 返回机构列表和报表列表
		return new EasyMap<String, Object>().putValue("organList", leafNodeByTypeId).putValue("reportList", reportList);
	}

	/**
	 * 初始化vine_task_instance_status表
	 * 
	 * @param task
	 * @param define
	 * @param dataDate
	 * @param insertParams
	 */
	private void addTaskInstStatus(Task task, TaskDefine define, String dataDate, List<Map<String, String>> insertParams) {
		String taskInstanceSql = define.getTaskInstanceSql();
		Flow flow = flowService.getFlow(task.getFlowId());
		List<Action> actionList = actionService.getActionList(flow.getFlowId(), flow.getFirstStep());
		Map<String, String> params = new HashMap<String, String>();
		params.put("${DATADATE}", dataDate);
		params.put("${SSID}", task.getSsId());
		params.put("${FLOWID}", task.getFlowId());
		params.put("${STEPID}", flow.getFirstStep());// 流程的第一个步骤
		params.put("${VERIFYSTATUS}", "");// 默认为空，待审核后有值
		if (null != actionList && actionList.size() > 0) {
			params.put("${STATUS}", actionList.get(0).getStatusAlias());// 手动录入发起流程后的状态,没有配置时该字段为空！
		} else {
			params.put("${STATUS}", "");// 设置默认值为空【流程无步骤】
		}
		params.put("${TTID}", task.getTtId());// REPORTID也是在多值
												// mapping中处理，因为只有一个纬度生成多个任务，其余属性不变
		
		if(taskInstanceSql.indexOf("$")>-1){
			String start = taskInstanceSql.substring(0, taskInstanceSql.indexOf("$"));
			String end = taskInstanceSql.substring(taskInstanceSql.indexOf("$"));
			taskInstanceSql = start+end.toUpperCase();
		}
		
		String sql = replaceSql(taskInstanceSql, params);// 初始化填充通用参数
		String strParams = sql.substring(sql.lastIndexOf("(") + 1, sql.lastIndexOf(")"));
		String[] split = strParams.split(",");

		final String[] valueParams = new String[StringUtil.containCharCount(sql, '$')];
		int valueIndex = 0;
		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("$")) {
				valueParams[valueIndex] = split[i];
				valueIndex++;
			}
		}

		String batchSql = sql.replace("${REPORTID}", "?").replace("${INSTID}", "?").replace("${STEPINSTID}", "?");

		JdbcSupportDAO.getJdbcTemplate().batchUpdate(batchSql, new BatchPreparedStatementSetter() {
			Map<String, String> rowParams;

			@Override
			public void setValues(PreparedStatement pstmt, int i) throws SQLException {
				rowParams = insertParams.get(i);
				for (int index = 1; index <= valueParams.length; index++) {
					pstmt.setString(index, rowParams.get(valueParams[index - 1]));
				}
			}

			@Override
			public int getBatchSize() {
				return insertParams.size();
			}
		});
	}

	/**
	 * 获取对应某个任务模板选中的报表信息 map中有 REPORT_ID、BUS_TYPE、SS_ID、TT_ID
	 * 
	 * @param ssId
	 * @param ttId
	 * @return
	 */
	public List<Map<String, Object>> getTaskReportList(String ssId, String ttId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList("select REPORT_ID,BUS_TYPE,TT_ID,SS_ID from vine_tt_report where SS_ID=? and TT_ID=?", ssId, ttId);
	}

	public String replaceSql(String sql, Map<String, String> params) {
		for (String key : params.keySet()) {
			String value = params.get(key);
			sql = sql.replace(key, "'" + (value == null ? "" : value.replace("'", "''")) + "'");
		}
		return sql;
	}

	static String bindMarkers(String sql, Map<String, String> markerValues, List<Object> args) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int next = -1;
			String found = null;
			for (String marker : markerValues.keySet()) {
				int idx = sql.indexOf(marker, pos);
				if (idx >= 0 && (next < 0 || idx < next)) {
					next = idx;
					found = marker;
				}
			}
			if (found == null) {
				break;
			}
			sb.append(sql, pos, next).append('?');
			args.add(markerValues.get(found));
			pos = next + found.length();
		}
		sb.append(sql.substring(pos));
		return sb.toString();
	}

	private int deleteTTReportAndDependInfo(String ttId, String ssId) {
		int re = JdbcSupportDAO.getJdbcTemplate().update("delete from vine_tt_report where SS_ID =? and TT_ID = ?", ssId, ttId);
		dependInfoService.deleteDependInfoByTtId(ttId, ssId);// 删除依赖信息
		return re;
	}

	public int deleteTask(String ttId, String ssId) {
		try {
			int res = taskMapper.deleteTask(ttId, ssId);
			deleteTTReportAndDependInfo(ttId, ssId);
			return res;
		} catch (Exception e) {
			logger.warn("删除任务模板失败！deleteTask", e);
			return -1;
		}
	}

	/**
	 * 获取任务的依赖检查信息
	 * 
	 * @param ttId
	 * @param dataDate
	 * @param ssId
	 * @return
	 */
	public List<Map<String, String>> getCheckDependInfo(String ttId, String dataDate, String ssId) {
		List<Map<String, String>> dependInfoList = dependInfoService.getDependInfoList4TT(ttId, ssId);
		for (Map<String, String> map : dependInfoList) {
			String dependSql = dependInfoService.getDependType(map.get("DEPEND_TYPE")).get("DEPEND_SQL");
			List<Object> dependArgs = new ArrayList<Object>();
			dependSql = bindMarkers(dependSql, new EasyMap<String, String>().putValue("${FLAG_ID}", map.get("FLAG_ID")).putValue("${DATA_DATE}", dataDate), dependArgs);// 占位符替换为参数
			try {
				List<Map<String, Object>> re = JdbcSupportDAO.getJdbcTemplate().queryForList(dependSql, dependArgs.toArray());
				if (re.size() == 0) {
					map.put("STATUS", "未通过");
				} else {
					map.put("STATUS", "通过");
				}
			} catch (Exception e) {
				logger.warn("dependEtlStatus(T3rTaskImp taskInstance)", e);
				map.put("STATUS", "检查依赖错误");
			}
		}
		return dependInfoList;
	}

	/**
	 * 检查撞报的方法
	 * 
	 * @param bankTree
	 * @param reportIds
	 * @param ssId
	 * @param ttId
	 * @return
	 */
	public int checkHasSameReport(String bankTree, String[] reportIds, String ssId, String ttId) {
		String placeholders = "";
		List<Object> args = new ArrayList<Object>();
		args.add(ssId);
		for (int i = 0; i < reportIds.length; i++) {
			placeholders += "?,";
			args.add(reportIds[i]);
		}
		args.add(bankTree);
		args.add(ssId);
		args.add(ttId);
		String sql = "select r.report_id from vine_tt_report r where r.ss_id=? and r.report_id in(" + placeholders.substring(0, placeholders.length() - 1) + ") "
				+ "and  r.tt_id in(select t.tt_id from vine_task_template t where t.BANK_TREE=?  and ss_id=?) and r.tt_id != ?";
		List<Map<String, Object>> dbReportList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
		return dbReportList.size();
	}

	/**
	 * 刷新任务实例状态数据，补漏
	 * 
	 * @param ttId
	 * @param dataDate
	 * @return
	 */
	public String refreshTaskInstance(String ttId, String dataDate) {
		Task task = getTaskByTTId(ttId);
		TaskDefine define = defineService.getMainDefineBySsId(task.getSsId());
		String selectSql = define.getSelectInstanceSql();
		if (StringUtil.isBlank(selectSql)) {
			return "未配置刷新参数";
		}
		String ttIdMarker = "\u0001TTID\u0001";
		String dataDateMarker = "\u0001DATADATE\u0001";
		Map<String, String> m = new HashMap<String, String>();
		m.put("ttId", ttIdMarker);
		m.put("dataDate", dataDateMarker);
		selectSql = StringUtil.makeTruthString(selectSql, m);
		Map<String, String> markerValues = new HashMap<String, String>();
		markerValues.put(ttIdMarker, ttId);
		markerValues.put(dataDateMarker, dataDate);
		List<Object> selectArgs = new ArrayList<Object>();
		selectSql = bindMarkers(selectSql, markerValues, selectArgs);
		List<Map<String, Object>> taskInstanceList = JdbcSupportDAO.getJdbcTemplate().queryForList(selectSql, selectArgs.toArray());
		Set<String> reportInstSet = new HashSet<String>();
		for (Map<String, Object> instanceRow : taskInstanceList) {
			reportInstSet.add(StringUtil.safeJoin((String) instanceRow.get("REPORT_ID"), (String) instanceRow.get("INST_ID")));
		}// 所有有效的实例

		List<Map<String, Object>> reportList = getTaskReportList(task.getSsId(), ttId);
		List<String> organList = null;
		if ("Y".equals(define.getBusinessOnly())) {
			organList = summaryRelaMapper.getLeafNodeByTypeId(task.getBankTree());
		} else {
			organList = summaryRelaMapper.getAllSubordinateInstId(task.getBankTree());
		}

		Set<String> differenceNeedToDo = new HashSet<String>();
		Set<String> allTaskInstances = new HashSet<String>(differenceNeedToDo);
		for (Map<String, Object> reportInfo : reportList) {// report * instance
															// deploytaskinstances
			String reportId = (String) reportInfo.get("REPORT_ID");
			for (String organ : organList) {
				String s = StringUtil.safeJoin(reportId, organ);
				differenceNeedToDo.add(s);
				allTaskInstances.add(s);
			}
		}

		differenceNeedToDo.removeAll(reportInstSet);// 初始化时需要做的操作记录
		reportInstSet.removeAll(allTaskInstances);// 超出任务定义中的范围或删除了的无效需要删除的报表的纬度。

		// 按差值，补查，只针对差值进行操作。
		if (0 < differenceNeedToDo.size()) {
			List<Map<String, String>> insertParams = new LinkedList<Map<String, String>>();
			Map<String, String> params = null;
			for (String report_inst : differenceNeedToDo) {
				String[] split = report_inst.split("\t");
				params = new HashMap<String, String>();
				params.put("${REPORTID}", split[0]);
				params.put("${INSTID}", split[1]);
				params.put("${STEPINSTID}", split[1]);// 这里设置与INSTID相同
				insertParams.add(params);
			}
			try {
				addTaskInstStatus(task, define, dataDate, insertParams);
			} catch (Exception e) {
				logger.warn("初始化子系统任务失败！", e);
				return "初始化子系统任务失败,请检查是否多个任务共用了同一汇总关系同一模板！";
			}

			// 根据第一个流程的第一步是否勾选自动流转标志，进行流转
			Flow flow = flowService.getFlow(task.getFlowId());
			Step step = flow.getSteps().get(flow.getFirstStep());
			if ("Y".equals(step.getAutoStepFlag())) {
				ActionContext ctx = ActionContext.getInstance();
				ctx.put("flowId", flow.getFlowId());
				ctx.put("ssId", task.getSsId());
				ctx.put("dataDate", dataDate);
				ctx.put("userId", LoginManager.getUserId());
				ctx.put("stepId", step.getStepId());
				ctx.put("actionId", step.getActions().get(0).getActionId());
				// 发起流程
				for (String report_inst : differenceNeedToDo) {
					String[] split = report_inst.split("\t");
					ctx.put("instId", split[1]);
					ctx.put("reportId", split[0]);
					actionService.processSwitch(ctx);
				}
			}
		}
		return "操作成功！";
	}
	
	/**
	 * 根据任务模板id获取任务
	 * @param taskTemplateId
	 * @return
	 */
	public Task TaskInstanceById(String taskTemplateId) {
		return taskMapper.getTaskWithTTId(taskTemplateId);
	}

	/**
	 * 计算任务的延迟截止时间
	 * 
	 * @param task
	 * @param dataDate
	 * @return
	 */
	public String getDelayTime(Task task, String dataDate) {
		String delayBuffer = task.getDelayBuffer();
		if (StringUtil.isNotBlank(delayBuffer)) {
			String[] split = delayBuffer.split(" ");
			String delayTime = dataDate + " 23:59";
			try {
				if (split.length == 2) {
					delayTime = DateUtil.getNextOffsetDay(Integer.valueOf(split[0]), dataDate) + " " + split[1];
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			return delayTime;
		} else {
			return "2099-12-31 23:59";
		}
	}

}
