/*
 * Serves a task calendar page and its data feed for an ssId. The page handler merges a script
 * template with that ssId's template ids and names. The feed builds calendar rows by walking a
 * task's frequency periods back from today's period and then forward. Past periods are marked run
 * or not run against recorded task instances, and upcoming periods are added as not run. The field
 * it filters on is taken from the query type, and the rows it builds are returned one page at a
 * time.
 */
package jes.ioc.web.c.vine;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.vine.entity.Task;
import jes.vine.entity.TaskInstance;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskCalendarController {

	@Autowired
	private TaskInstanceService taskInstanceService;

	@Autowired
	private TaskService taskService;

	@RequestMapping(value = "taskCalendar.do", params = { "f=*.0302" })
	public String fortaskCalendar(ModelMap model, @RequestParam("ssId") String ssId) {
		Map params = new HashMap();
		params.put("ssId", ssId);
		params.put("taskInstances", StringUtil.isEmpty(taskService.getTmpIdAndNames(ssId)) ? "" : taskService.getTmpIdAndNames(ssId));
		model.put("content", TextTemplateUtil.mergingByClassPath("/jes/vine/vm/taskCalendar.js", params));
		return "nojsp";
	}
	
	@ResponseBody
	@RequestMapping(value = "queryTaskCalendar.ajax", params = { "f=*.0302.query" })
	public Object queryTaskCalendar(@RequestParam("ssId") String ssId,@RequestParam("start") int start,@RequestParam("limit") int limit,@RequestParam("beforeScope") String beforeScope,@RequestParam("behindScope") String behindScope,@RequestParam("queryType") String queryType,@RequestParam("condition") String condition) {
		List taskCalendars = new LinkedList();
		// Takes the text between the first dot and the first colon: a query type such as
		// t.DATA_DATE:eq yields DATA_DATE. A query type without a colon makes substring throw, and
		// any field other than the three below leaves the list empty.
		String opStr = queryType.substring(queryType.indexOf(".")+1,queryType.indexOf(":"));
		// Fetched with the raw query type as key and condition as value; the branches use these
		// only to mark past periods as run.
		List<TaskInstance> taskInstances = taskInstanceService.queryTaskInstances(new EasyMap().putValue(queryType,condition));
		if("TASK_TEMPLATE_ID".equals(opStr)) {
			TaskInstance taskInstance = null;
			Task task = taskService.getTaskByTTId(condition);
			// As in the other branches, the backward walk starts at offset 0, where recorded runs
			// are matched, and the forward walk at 1.
			int backOffset = 0,forwardOffset = 1;
			if(task != null) {
				FrequenceType ft = FrequenceType.getTypeByString(task.getFrequency());
				Frequence f = Frequence.getInstance(DateUtil.getToday(),ft);
				// A frequency that yields no Frequence leaves the calendar empty.
				while(f != null) {
					// Offset 0 is the period containing today and each step goes one period
					// earlier. Periods later than behindScope fall through both branches and are
					// skipped until the walk reaches the scope.
					Frequence backPeriod = f.prev(backOffset++);
					// Once the walk is earlier than beforeScope, the in-scope past periods are
					// done. The forward walk then adds future periods from beforeScope up to
					// behindScope, and the outer loop ends.
					if(beforeScope.compareTo(backPeriod.getDataDate()) > 0) {
						while(true) {
							Frequence forwardPeriod = f.next(forwardOffset++);
							if(behindScope.compareTo(forwardPeriod.getDataDate()) < 0) {
								break;
							} else if(beforeScope.compareTo(forwardPeriod.getDataDate()) <= 0) {
								taskInstance = new TaskInstance();
								taskInstance.setTaskTemplateId(task.getTtId());
								taskInstance.setDataDate(forwardPeriod.getDataDate());
								taskInstance.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(),forwardPeriod.getDataDate()));
								// Future periods get the plain not-run label and are not checked
								// against recorded instances.
								taskInstance.setIsRun("未运行");
								taskCalendars.add(taskInstance);
							}
						}
						break;
					} else if(behindScope.compareTo(backPeriod.getDataDate()) >= 0) {
						taskInstance = new TaskInstance();
						taskInstance.setTaskTemplateId(task.getTtId());
						taskInstance.setDataDate(backPeriod.getDataDate());
						taskInstance.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(),backPeriod.getDataDate()));
						// Past periods default to the red not-run label. A recorded instance with
						// the same template id and data date turns the label green and copies its
						// send time and status; if several instances match, the last one wins.
						taskInstance.setIsRun("<div style='color:red'>未运行</div>");
						for(TaskInstance ti : taskInstances) {
							if(ti.getTaskTemplateId().equals(task.getTtId()) && ti.getDataDate().equals(backPeriod.getDataDate())) {
								taskInstance.setSendTime(ti.getSendTime());
								taskInstance.setIsRun("<div style='color:green'>已运行</div>");
								taskInstance.setTaskStatus(ti.getTaskStatus());
							}
						}
						taskCalendars.add(taskInstance);
					}
				}
			}
		} else if ("DATA_DATE".equals(opStr)) {
			// For each task, looks for the period whose data date equals condition, searching past
			// periods first and then future ones.
			List<Task> tasks = taskService.getAllTaskBySsId(ssId);
			nextTask:
			for(Task task : tasks) {
				TaskInstance taskInstance = null;
				FrequenceType ft = FrequenceType.getTypeByString(task.getFrequency());
				Frequence f = Frequence.getInstance(DateUtil.getToday(),ft);	
				if(f == null) {
					continue;
				}
				int forwardOffset = 1,backOffset = 0;
				while(true) {
					Frequence backPeriod = f.prev(backOffset++);
					// When the backward walk has passed condition without an exact hit, the
					// forward walk takes over. As soon as a future date exceeds condition the task
					// has no such period, and the search moves to the next task.
					if(condition.compareTo(backPeriod.getDataDate()) > 0) {
						while(true) {
							Frequence forwardPeriod = f.next(forwardOffset++);
							if(condition.compareTo(forwardPeriod.getDataDate()) < 0) {
								continue nextTask;
							} else if(condition.equals(forwardPeriod.getDataDate())) {
								taskInstance = new TaskInstance();
								taskInstance.setTaskTemplateId(task.getTtId());
								taskInstance.setDataDate(forwardPeriod.getDataDate());
								taskInstance.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(),forwardPeriod.getDataDate()));
								taskInstance.setIsRun("未运行");
								taskCalendars.add(taskInstance);
							}
						}
					} else if (condition.equals(backPeriod.getDataDate())) {
						// The loop does not move to the next task after this hit. It ends only
						// through the forward walk's continue.
						taskInstance = new TaskInstance();
						taskInstance.setTaskTemplateId(task.getTtId());
						taskInstance.setDataDate(backPeriod.getDataDate());
						taskInstance.setPreBeginTime(DateUtil.getOffsetDay(-task.getOffsetDay(),backPeriod.getDataDate()));
						taskInstance.setIsRun("<div style='color:red'>未运行</div>");
						for(TaskInstance ti : taskInstances) {
							if(ti.getTaskTemplateId().equals(task.getTtId()) && ti.getDataDate().equals(backPeriod.getDataDate())) {
								taskInstance.setSendTime(ti.getSendTime());
								taskInstance.setIsRun("<div style='color:green'>已运行</div>");
								taskInstance.setTaskStatus(ti.getTaskStatus());
							}
						}
						taskCalendars.add(taskInstance);
					} 
				}
			}
		} else if ("SEND_TIME".equals(opStr)) {
			// Same search as the DATA_DATE branch, except that condition is matched against each
			// period's begin time: its data date shifted by DateUtil.getOffsetDay with the negated
			// task offsetDay. Recorded instances are still matched by data date.
			List<Task> tasks = taskService.getAllTaskBySsId(ssId);
			nextTask:
			for(Task task : tasks) {
				TaskInstance taskInstance = null;
				FrequenceType ft = FrequenceType.getTypeByString(task.getFrequency());
				Frequence f = Frequence.getInstance(DateUtil.getToday(),ft);
				if(f == null) {
					continue;
				}
				int forwardOffset = 1,backOffset = 0;
				while (true) {
					Frequence backPeriod = f.prev(backOffset++);
					String backBeginTime = DateUtil.getOffsetDay(-task.getOffsetDay(),backPeriod.getDataDate());
					if(condition.compareTo(backBeginTime) > 0) {
						while(true) {
							Frequence forwardPeriod = f.next(forwardOffset++);
							String forwardBeginTime = DateUtil.getOffsetDay(-task.getOffsetDay(),forwardPeriod.getDataDate());
							if(condition.compareTo(forwardBeginTime) < 0) {
								continue nextTask;
							} else {
								if(condition.equals(forwardBeginTime)) {
									taskInstance = new TaskInstance();
									taskInstance.setTaskTemplateId(task.getTtId());
									taskInstance.setDataDate(forwardPeriod.getDataDate());
									taskInstance.setPreBeginTime(forwardBeginTime);
									taskInstance.setIsRun("未运行");
									taskCalendars.add(taskInstance);
								}
							}
						}
					} else if (condition.equals(backBeginTime)) {
						taskInstance = new TaskInstance();
						taskInstance.setTaskTemplateId(task.getTtId());
						taskInstance.setDataDate(backPeriod.getDataDate());
						taskInstance.setPreBeginTime(backBeginTime);
						taskInstance.setIsRun("<div style='color:red'>未运行</div>");
						for(TaskInstance ti : taskInstances) {
							if(ti.getTaskTemplateId().equals(task.getTtId()) && ti.getDataDate().equals(backPeriod.getDataDate())) {
								taskInstance.setSendTime(ti.getSendTime());
								taskInstance.setIsRun("<div style='color:green'>已运行</div>");
								taskInstance.setTaskStatus(ti.getTaskStatus());
							}
						}
						taskCalendars.add(taskInstance);
					}
				} 
			}
		}
		int len = taskCalendars.size();
		HashMap resultMap = new HashMap();
		// Clamps the page to the list. With 25 rows, start 20 and limit 10, from is 20 and to is
		// 20 + min(10, 5) = 25. A negative start becomes 0, and a start past the end yields an
		// empty page.
		int from = Math.min(Math.max(start, 0), len);
		int to = from + Math.min(Math.max(limit, 0), len - from);
		// subList returns a view over taskCalendars, while total reports every row built.
		resultMap.put("taskCalendars",taskCalendars.subList(from,to));
		resultMap.put("total",len);
		return resultMap;
	}
}
