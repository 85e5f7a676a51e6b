/*
 * Sends an advance reminder for each unfinished "EAST3" task whose deadline is about two hours
 * away. A task's deadline is its INIT_TIME plus its template's DELAY_BUFFER. When the current time
 * falls inside the ten minutes that end two hours before that deadline, every registered
 * PigeonPlugin gets event EAST3_TASK_REMIND with the task's template id and name. An error in one
 * task's date work is logged and the loop moves on to the next task.
 */
package jes.ioc.s.vine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.ioc.dao.vine.TaskMapper;
import jes.subsystem.PigeonPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskExpiringRemindService extends jes.pub.runtime.Runnable{

	private static final Logger logger = Logger.getLogger(TaskExpiringRemindService.class);
	@Autowired
	private TaskMapper taskMapper;
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private PluginService pluginService;
	
	public void registerPlugin(){
		pluginService.register(PigeonPlugin.class);
	}
	
	@Override
	public void run(String param) {
		String ssId = "EAST3"; 
	 	List list = taskInstanceDAO.selectAllTask(ssId);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			if("finish".equals(map.get("TASK_STATUS"))){
				continue;
			}
			String ttId = (String)map.get("TASK_TEMPLATE_ID");
			String initTime = (String)map.get("INIT_TIME");
			try {
				GregorianCalendar gc = new GregorianCalendar();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
				gc.setTime(dateFormat.parse(initTime));
				// DELAY_BUFFER has the form "days HH:mm"
				Map taskTemplate = taskInstanceDAO.selectTaskTemplate(ssId, ttId);
				String delayBuffer = (String) taskTemplate.get("DELAY_BUFFER");
				// The buffer splits on a single space into a day count and an "HH:mm" part; e.g.
				// INIT_TIME 09:00 with "1 08:30" adds one day, 8 hours and 30 minutes, giving a
				// deadline of 17:30 the next day.
				String[] delayBufferSplit = delayBuffer.split("\\ ");
				gc.add(Calendar.DATE, Integer.parseInt(delayBufferSplit[0]));
				String[] endTimeSplit = delayBufferSplit[1].split(":");
				gc.add(Calendar.HOUR,Integer.parseInt(endTimeSplit[0]));
				gc.add(Calendar.MINUTE,Integer.parseInt(endTimeSplit[1]));
				Date endTime = gc.getTime();
				GregorianCalendar gc2 = new GregorianCalendar();
				gc2.setTime(endTime);
				gc2.add(Calendar.HOUR,-2);
				Date endTimeBefore2 = gc2.getTime();
				GregorianCalendar gc3 = new GregorianCalendar();
				gc3.setTime(endTimeBefore2);
				gc3.add(Calendar.MINUTE, -10);
				Date endTimeBefore2d10m = gc3.getTime();
				// The current time is parsed with the same pattern, so DateUtil.getNowTime has to
				// return "yyyy-MM-dd HH:mm:ss" text or this task is skipped through the catch.
				Date nowTime = dateFormat.parse(DateUtil.getNowTime());
				// Both bounds are exclusive: with a 17:30 deadline the reminder fires only for a
				// current time strictly between 15:20 and 15:30, so a run at exactly 15:30 sends
				// nothing.
				if(nowTime.after(endTimeBefore2d10m) && nowTime.before(endTimeBefore2)){
					pluginService.forEach(PigeonPlugin.class, new PluginCaller<PigeonPlugin>() {
						String eventCode = "EAST3_TASK_REMIND";
						EasyMap<String, String> pkMap = new EasyMap<String, String>();
						public void call(PigeonPlugin plugin) {
							pkMap.putValue("emailTitle", "任务还有两小时截止");
							pkMap.putValue("ttId", ttId);
							pkMap.putValue("ttName", (String) taskTemplate.get("TT_NAME"));
							pkMap.putValue("taskStatus", "advanceRemind");
							pkMap.putValue("dataDate", DateUtil.getToday());
							plugin.afterTaskTrigger(eventCode, pkMap);
						}
					});
				}
			} catch (ParseException | RuntimeException e) {
				logger.error("时间计算错误");
			}
		}
			
	}

}
