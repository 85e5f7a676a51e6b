/*
 * Spring MVC endpoints for managing task templates and the task instances deployed from them,
 * selected by the request path together with an "f" parameter pattern. The ".do" page handlers
 * gather data from the define, flow, summary-type and task services and merge it into classpath
 * JavaScript templates through TextTemplateUtil. They either return the script directly as the
 * response body or put it in the model under "content" for the "nojsp" view. The ".ajax" handlers
 * delegate to TaskService, TaskInstanceService and DependInfoService and return JSON maps,
 * EasyResult4FormSubmit objects or plain message strings. Instance removal calls
 * deleteSsTaskInstance before deleteTaskInstance for each template id and data date.
 */
package jes.ioc.web.c.vine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.FlowMapper;
import jes.ioc.s.vine.DefineService;
import jes.ioc.s.vine.DependInfoService;
import jes.ioc.s.vine.FlowService;
import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceModel;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.vine.entity.Action;
import jes.vine.entity.Step;
import jes.vine.entity.Task;
import jes.vine.entity.TaskDefine;
import jes.vine.entity.TaskInstance;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 任务管理 TaskController
 *
 */
@Controller
public class TaskController {

	/**
	 * Used in the catch blocks below to record the full stack trace before a short message or -1
	 * goes back to the caller.
	 */
	private static final Logger logger = Logger.getLogger(TaskController.class);
	@Autowired
	private TaskService taskService;
	@Autowired
	private DefineService defineService;
	@Autowired
	private FlowService flowService;
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private TaskInstanceService taskInstanceService;
	@Autowired
	private DependInfoService dependInfoService;
	/**
	 * Read directly only by getFlowChart, to load the actions of a flow without going through
	 * FlowService.
	 */
	@Autowired
	private FlowMapper flowMapper;


	/**
	 * 进入任务管理列表页面
	 * 
	 * @return
	 */
	@RequestMapping(value = "taskList.do", params = { "f=*.T0101.query" })
	public String taskList(ModelMap model,@RequestParam("ssId") String ssId) {
		// The frequency list for the subsystem is serialized to JSON and embedded in the page
		// script.
		List<Map<String, String>> freqs = FrequenceModel.getFreqs(ssId);
		List<Task> list = this.taskService.getAllTaskBySsId(ssId);
		// Each Task is reduced to just ttId and ttName, so the JSON embedded in the page carries
		// only those two fields per template.
		List<Map<String, String>> taskModels = new ArrayList<Map<String, String>>();
		for (Task task : list) {
			Map<String, String> taskModel = new HashMap<String, String>();
			taskModel.put("ttId", task.getTtId());
			taskModel.put("ttName", task.getTtName());
			taskModels.add(taskModel);
		}
		// The map keys must match the variable names used inside taskList.js. The merged script
		// goes into "content", which the "nojsp" view renders.
		model.put("content",TextTemplateUtil.mergingByClassPath(
				"/jes/vine/vm/taskList.js",new EasyMap().putValue("ssId", ssId)
				.putValue("lastMothDay", DateUtil.getLastMonthDay())
				.putValue("freqs", StringUtil.jsonFromObject(freqs))
				.putValue("taskModel",StringUtil.jsonFromObject(taskModels))));
		return "nojsp";
	}
	
	/**
	 * 获取任务模板综合列表
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "getTaskList.ajax", params = { "f=*.T0101.query" })
	@ResponseBody
	public Map<String, Object> getTaskList(@RequestParam("start")int start, @RequestParam("limit")int limit,
			@RequestParam HashMap<String,String> params){
		Map<String, Object> result = new HashMap<String, Object>();
		// Paging goes to the service as start/limit; the total is fetched by a separate query so
		// the grid can show page counts.
		List<Task> list = this.taskService.getTaskByPage(start, limit, params);
		
		int count = this.taskService.getTaskCount(start, limit, params);
		// "datas" and "total" are the keys the client grid reads.
		result.put("datas", list);
		result.put("total", count);
		return result;
	}

	/**
	 * 校验机构、报表、期数是否重复
	 * @param summaryId
	 * @param reportIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "checkHasSameReport.ajax", params = { "f=*.T0101.checkHasSameReport" })
	public int checkHasSameReport(@RequestParam("summaryId")String summaryId, @RequestParam("ttId")String ttId, 
			@RequestParam("reportIds")String[] reportIds,@RequestParam("ssId")String ssId){
		// Any exception is logged and turned into -1, so the client must treat -1 as a failure;
		// other values are passed through from the service unchanged.
		try {
			return this.taskService.checkHasSameReport(summaryId, reportIds,ssId ,ttId);
		} catch (Exception e) {
			logger.error("", e);
		}
		return -1;
	}
	
	/**
	 * 进入新建任务模板页面
	 * 
	 * @return
	 */
	@RequestMapping(value = "newTaskPage.do", params = { "f=*.T0101.new" })
	@ResponseBody
	public String newTaskPage(@RequestParam("ssId")String ssId){
		List<Map<String, String>> freqs = FrequenceModel.getFreqs(ssId);
		// Without a main define for the subsystem there is nothing to build the form from, so the
		// error template is rendered with an empty model.
		TaskDefine define = this.defineService.getMainDefineBySsId(ssId);
		Map<String,Object> map = new HashMap<String,Object>();
		if(define==null){
			return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/newTaskError.js",map);
		}else{
			List<Map<String,String>> flowList = new ArrayList<Map<String,String>>();
			if(define!=null&&!StringUtil.isEmpty(define.getFlows())){
				// The define stores flow ids as a comma-separated string. For example "F1,F2"
				// yields two entries, each named by looking the id up through flowService.
				String[] flows = define.getFlows().split(",");
				for(String flowId : flows){
					Map<String,String> flowMap = new HashMap<String,String>();
					flowMap.put("flowId", flowId);
					flowMap.put("flowName", this.flowService.getFlow(flowId).getFlowName());
					flowList.add(flowMap);
				}
			}
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("summaryTypes", this.summaryTypeMapper.getSummaryTypesBySsId(ssId));
			params.put("freqs", freqs);
			params.put("flows", flowList);
			params.put("ssId", ssId);
			// The report choices come from running the SQL held on the define, so the available
			// reports depend on that stored statement.
			String reportSql = define.getReportSql();
			params.put("reportList", this.defineService.getReportList(reportSql));
			params.put("dependList", this.defineService.getDependList());
			// The single define is wrapped in a one-element list so the template can iterate over
			// business types.
			List<TaskDefine> busTypes = new ArrayList<TaskDefine>();
			busTypes.add(define);
			params.put("busTypes", busTypes);
			// The logged-in user's id is passed so the form can prefill the creator.
			params.put("currentUser", LoginManager.getUserId());
			return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/newTask.js",params);
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "newTaskDo.ajax", params = { "f=*.T0101.save" })
	public Object newTaskDo(Task task, @RequestParam(value="reportIds", required = true)String[]reportIds,
			@RequestParam(value="dependTypes", required = false)String[] dependTypes,
			@RequestParam(value="flagIds", required = false)String[] flagIds,
			@RequestParam(value="params", required = false)String[] params){
		// The save runs in three stages: reject a duplicate template id, reject any report id
		// already bound in vine_tt_report, then insert.
		try {
			Task tt = this.taskService.getTaskByTTId(task.getTtId());
			// A non-empty lookup result means a template with this ttId already exists.
			if(!StringUtil.isEmpty(tt)){
				return new EasyResult4FormSubmit(false,"任务模板已经存在");
			}
			// Checking stops at the first report id that is already registered, and only that id
			// is reported back to the user.
			for(int i=0;i<reportIds.length;i++){
				// escape single quotes so the id cannot break out of the SQL literal
				String sql = "select REPORT_ID from vine_tt_report where REPORT_ID='"+reportIds[i].replace("'", "''")+"'";
				String repId = JdbcSupportDAO.queryForString(sql);
				if(!StringUtil.isEmpty(repId)){
					return new EasyResult4FormSubmit(false,"模板id:"+repId+"已存在");
				}
			}
			
			// Only a positive row count is treated as success.
			int result = this.taskService.insertTask(task,reportIds,dependTypes,flagIds,params);
			if(result>0){
				return new EasyResult4FormSubmit(true,"保存成功！");
			}else{
				return new EasyResult4FormSubmit(false,"任务模板保存失败！！！");
			}
		} catch (Exception e) {
			logger.error("任务模板保存失败！！！",e);
			// The cause's message is preferred when present, so an error wrapped by the service or
			// data layer reaches the user instead of the wrapper's message.
			return new EasyResult4FormSubmit(false,e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
	}

	/**
	 * 进入修改任务页面
	 * 
	 * @param ttId
	 * @return
	 */
	@RequestMapping(value ="modifyTaskPage.do",params = { "f=*.T0101.edit" })
	@ResponseBody
	public String modifyTaskPage(@RequestParam("ssId")String ssId,@RequestParam("ttId")String ttId){
		List<Map<String, String>> freqs = FrequenceModel.getFreqs(ssId);
		// The form is built the same way as in newTaskPage, plus the template's current report
		// selection and dependency settings.
		TaskDefine define = this.defineService.getMainDefineBySsId(ssId);
		if(define==null){
			return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/newTaskError.js",new HashMap<String,Object>());
		}
		List<Map<String,String>> flowList = new ArrayList<Map<String,String>>();
		if(define!=null&&!StringUtil.isEmpty(define.getFlows())){
			String[] flows = define.getFlows().split(",");
			for(String flowId : flows){
				Map<String,String> flowMap = new HashMap<String,String>();
				flowMap.put("flowId", flowId);
				flowMap.put("flowName", this.flowService.getFlow(flowId).getFlowName());
				flowList.add(flowMap);
			}
		}
		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("summaryTypes", this.summaryTypeMapper.getSummaryTypesBySsId(ssId));
		params.putValue("freqs", freqs);
		params.putValue("flows", flowList);
		params.putValue("ssId", ssId);
		String reportSql = define.getReportSql();
		List<Map<String, Object>> reportList = this.defineService.getReportList(reportSql);
		List<Map<String, String>> selectReport = this.defineService.getSelectReportList(ssId,ttId);
		// Each report whose REPORTKEY equals some selected REPORT_ID gets ISCHECKED "Y". For
		// example, with reports R1 and R2 and a selection of R2, only R2 is marked; reports
		// without a REPORTKEY are never marked.
		for(Map<String,Object> report:reportList){
			for(Map<String,String> selected:selectReport){
				if(report.get("REPORTKEY")!=null&&selected.get("REPORT_ID").equals(report.get("REPORTKEY"))){
					report.put("ISCHECKED", "Y");
					// One match is enough to mark a report, so the inner scan stops there.
					break;
				}
			}
		}
		params.putValue("reportList", reportList);
		params.putValue("dependList",this.defineService.getDependList());
		// The template's saved dependency rows are supplied so the form can show the current
		// dependency settings.
		params.putValue("dependInfoList", this.dependInfoService.getDependInfoList4TT(ttId,ssId));
		
		List<TaskDefine> busTypes = new ArrayList<TaskDefine>();
		busTypes.add(define);
		params.putValue("busTypes", busTypes);
		return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/modifyTask.js",params);
	}
	
	@ResponseBody
	@RequestMapping(value = "modifyTaskDo.ajax", params = { "f=*.T0101.edit" })
	public Object modifyTaskDo(Task task, @RequestParam(value="reportIds", required = true)String[]reportIds,
			@RequestParam(value="dependTypes", required = false)String[] dependTypes,
			@RequestParam(value="flagIds", required = false)String[] flagIds,
			@RequestParam(value="params", required = false)String[] params){
		try {
			// Unlike newTaskDo there is no existence or report-id check here; all validation is
			// left to the service, and any exception becomes a failure result.
			this.taskService.modifyTask(task,reportIds ,dependTypes,flagIds,params);
			return new EasyResult4FormSubmit(true,  "修改成功！");
		} catch (Exception e) {
			logger.error("任务模板修改失败！！！",e);
			return new EasyResult4FormSubmit(false, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
	}
	
	
	/**
	 * 手工发送任务到任务实例中
	 * 
	 * @param taskInstance
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "sendTask.ajax", params = { "f=*.T0101.send" })
	public Object sendTaskDo(TaskInstance taskInstance){
		// The service result is returned as is, with the current user recorded as the one
		// deploying.
		return this.taskService.deployTask(taskInstance,LoginManager.getUserId());
	}
	
	
	/**
	 * 重发任务到任务实例中
	 * @param taskInstance
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "reSendTask.ajax", params = { "f=*.T0101.send" })
	public String reSendTaskDo(TaskInstance taskInstance,@RequestParam("ssId")String ssId){
		try {
			// Existing data for this template and data date is removed first, the subsystem-level
			// rows before the instance itself. If either delete fails, the handler returns the
			// error text and does not redeploy.
			this.taskInstanceService.deleteSsTaskInstance(ssId, taskInstance.getTaskTemplateId(), taskInstance.getDataDate());
			this.taskInstanceService.deleteTaskInstance(taskInstance.getTaskTemplateId(), taskInstance.getDataDate());
			logger.debug("删除任务及其关联的机构和报表成功");
		} catch (Exception e) {
			logger.error("删除任务失败",e);
			return "删除任务失败";
		}
		// The extra "Y" argument selects the service's resend variant of deployment; only the
		// message text reaches the client.
		EasyResult4FormSubmit result = this.taskService.deployTask(taskInstance,LoginManager.getUserId(),"Y");
		return result.getMsg();
	}

	@ResponseBody
	@RequestMapping(value = "flagIdList.ajax", params = { "f=*.T0101" })
	public List<Map<String, Object>> getFlagIdList(@RequestParam("dependType") String dependType){
		// The depend type's configured FLAG_ID_SQL statement is handed to the service, which turns
		// it into the list of flag ids.
		return this.taskService.getFlagIdList(this.dependInfoService.getDependType(dependType).get("FLAG_ID_SQL"));
	}

	/**
	 * 删除任务
	 * @param ttId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteTaskDo.ajax", params = { "f=*.T0101.delete" })
	public String deleteTask(@RequestParam("ttId")String ttId,@RequestParam("ssId")String ssId){
		List<TaskInstance> instanceList = this.taskInstanceService.getTaskInstanceList(ttId);
		// A template that already has deployed instances cannot be deleted; only when none exist
		// is the delete attempted, and a positive count means success.
		if(instanceList!=null&&instanceList.size()>0){
			return "该模板已下发任务不能删除！";
		}else{
			int result = this.taskService.deleteTask(ttId,ssId);
			if(result>0){
				return "任务模板删除成功！";
			}else{
				return "任务模板删除失败！";
			}
		}
	}

	@RequestMapping(value = "taskInstanceList.do", params = { "f=*.T0102.query" })
	public String gotoTaskInstanceManage(ModelMap modelMap,@RequestParam("ssId")String ssId){
		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("ssId", ssId);
		params.putValue("tmplateIdAndNames", this.taskService.getTmpIdAndNames(ssId));
		// The instance panel is rendered first because its text is embedded as the "panel"
		// variable of the tab template.
		String panel = TextTemplateUtil.mergingByClassPath("/jes/vine/vm/taskInstance.js",params);
		modelMap.put("content",TextTemplateUtil.mergingByClassPath("/jes/vine/vm/taskInstanceTab.js",new EasyMap().putValue("ssId", ssId)
				.putValue("panel", panel)));
		return "nojsp";
	}
	
	/**
	 * 进入任务实例页面
	 * @return
	 */
	@RequestMapping(value = "taskInstance.do", params = { "f=*.T0101.taskInstance" })
	@ResponseBody
	public String taskInstance(@RequestParam("ssId")String ssId){
		// Returns the same instance panel as the management page, without the surrounding tab
		// template.
		EasyMap<String, Object> params = new EasyMap<String, Object>();
		params.putValue("ssId", ssId);
		params.putValue("tmplateIdAndNames", this.taskService.getTmpIdAndNames(ssId));
		return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/taskInstance.js",params);
	}

	@RequestMapping(value = "getTaskInstances.ajax", params = { "f=*.T0101.getTaskInstances" })
	@ResponseBody
	public Map<String, Object> getTaskInstances(@RequestParam("ssId")String ssId,
			@RequestParam("start")int start, @RequestParam("limit")int limit,@RequestParam Map<String,String>conditionMap){
		// The subsystem filter is forced into the conditions and overrides any client value under
		// that key. Because the map binds every request parameter, start, limit and ssId are in it
		// too.
		conditionMap.put("f.t.ss_id:eq", ssId);
		List<Map<String,Object>> reportData = taskInstanceService.getTaskInstances(start, limit ,conditionMap);
		// The count uses the same conditions without paging, so "total" reflects all matching
		// instances.
		int count = taskInstanceService.getInstancesCount(conditionMap);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("total", count);
		map.put("taskInstances", reportData);
		return map;
	}

    @RequestMapping(value = "deleteTaskInstance.ajax", params = { "f=*.T0101.deleteTaskInstance" })
    @ResponseBody
    public String deleteTaskInstance(@RequestBody List<TaskInstance>taskInstanceKeys,@RequestParam("ssId") String ssId) {
		try {
			// Keys are deleted one at a time in the same two-step order as reSendTaskDo. The first
			// exception stops the loop, and the message returned includes the exception text.
			for(TaskInstance key:taskInstanceKeys){
				this.taskInstanceService.deleteSsTaskInstance(ssId, key.getTaskTemplateId(), key.getDataDate());
			  	this.taskInstanceService.deleteTaskInstance(key.getTaskTemplateId(), key.getDataDate());
			}
			return "删除任务及其关联的机构和报表成功";
		} catch (Exception e) {
			logger.error("删除任务失败",e);
			return "删除任务失败:" + e.getMessage();
		}
    }
	
	/**
	 * 检查业务定义
	 * @param ssId
	 * @param dataDate
	 * @return
	 */
	@RequestMapping(value = "checkDefine.ajax", params = { "f=*.T0101.checkDefine" })
	@ResponseBody
	public List<Map<String, String>> checkDefine(@RequestParam("ttId")String ttId,@RequestParam("dataDate")String dataDate,
			@RequestParam("ssId")String ssId){
		// Returns the service's dependency check rows for the template, data date and subsystem
		// unchanged.
		return this.taskService.getCheckDependInfo(ttId, dataDate, ssId);
	}

	@RequestMapping(value = "finishTaskInstance.ajax", params = { "f=*.T0101.finishTaskInstance" })
	@ResponseBody
	public String finishTaskInstance(@RequestBody List<TaskInstance>taskInstanceKeys,@RequestParam("ssId") String ssId){
		try {
			// The whole list of keys goes to the service in one call; any exception becomes a
			// message string instead of an error status.
			this.taskInstanceService.finishTaskInstance(ssId, taskInstanceKeys);
			return "操作成功";
		} catch (Exception e) {
			logger.error("完成任务失败",e);
			return "完成任务失败:" + e.getMessage();
		}
	}
	
	
	/**
	 * 实例任务重置
	 * @param ttId
	 * @param dataDate
	 * @return
	 */
	@RequestMapping(value = "refreshTaskInstance.ajax", params = { "f=*.T0101.refreshTaskInstance" })
	@ResponseBody
	public String refreshTaskInstance(@RequestParam("ttId")String ttId,@RequestParam("dataDate")String dataDate){
		try {
			// The service's own message string is the response; an exception is logged and turned
			// into a message string instead.
			return this.taskService.refreshTaskInstance(ttId,dataDate);
		} catch (Exception e) {
			logger.error("完成任务失败",e);
			return "完成任务失败:" + e.getMessage();
		}
	}	
	
	/**
	 *根据id获取任务详情
	 * @param ttId
	 * @return
	 */
	@RequestMapping(value = "taskInstanceById.ajax", params = { "f=*.T0101.taskInstanceById" })
	@ResponseBody
	public String taskInstanceById(@RequestParam("ttId")String ttId){
		// The task is serialized to a JSON string here instead of relying on response-body
		// conversion of the object.
		Task task=this.taskService.TaskInstanceById(ttId);
		return StringUtil.jsonFromObject(task);
	}
	
	@RequestMapping(value = "getFlowChart.do", params = { "f=*.T0101.getFlowChart" })
	@ResponseBody
	public String getFlowChart(@RequestParam("ssId")String ssId,@RequestParam("ttName") String ttName,@RequestParam("templateId") String templateId,
			               @RequestParam("ttId") String ttId,@RequestParam("dataDate") String dataDate,@RequestParam("instId") String instId,@RequestParam("instName") String instName,
			               @RequestParam("reportId")String reportId,@RequestParam("flowId")String flowId
			               ,@RequestParam("noStepId") String noStepId,
			               @RequestParam("verifyStatus") String verifyStatus) {
		Map<String,Object> sm=new HashMap<String,Object>();
		// Only flowId is used to build the chart: its actions are rendered into notPassInfos.js
		// under the "actionList1" key.
		List<Action> actions=flowMapper.getActions(flowId);
		sm.put("actionList1", actions);
		return TextTemplateUtil.mergingByClassPath("/jes/vine/vm/notPassInfos.js",sm);
	}
	@RequestMapping(value = "getSteps.ajax", params = "f=*.T0101.getSteps")
	@ResponseBody
	public Object getSteps(@RequestParam("flowId") String flowId,@RequestParam("noStepId") String noStepId) {
		// The flow's steps are held in a LinkedHashMap, so the returned values keep their
		// insertion order when serialized.
		LinkedHashMap<String, Step> steps = flowService.getFlow(flowId).getSteps();
		return steps.values();
	}
}
