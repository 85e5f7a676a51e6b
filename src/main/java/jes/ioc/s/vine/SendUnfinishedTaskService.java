/*
 * Builds a list of the "EAST3" task instances whose status is not "finish" and sends it to all
 * registered PigeonPlugins as event EAST3_TASK_UNFINISH with task status "unFinnished". The DAO
 * supplies all tasks, each unfinished row is cut down to its template name and id, and one
 * parameter map carries that list as text together with today's date. registerPlugin runs after
 * injection, so the plugin type is registered before run calls forEach.
 */
package jes.ioc.s.vine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.ioc.dao.vine.TaskMapper;
import jes.subsystem.PigeonPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendUnfinishedTaskService extends jes.pub.runtime.Runnable {

	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private TaskMapper taskMapper;
	@Autowired
	private PluginService pluginService;
	@PostConstruct
	public void registerPlugin(){
		pluginService.register(PigeonPlugin.class);
	}
	@Override
	public void run(String param) {
		String ssId = "EAST3";
		List list = taskInstanceDAO.selectAllTask(ssId);
		if (!StringUtil.isEmpty(list)) {
			final List contentList = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Map map = (Map) iterator.next();
				// A row is skipped only when TASK_STATUS equals "finish"; a null status keeps the
				// row in the list.
				if (!StringUtil.isEmpty(map) && !"finish".equals(map.get("TASK_STATUS"))) {
					Map taskMap = new HashMap();
			 		String ttName = (String)map.get("TT_NAME");
					String ttId = (String)map.get("TASK_TEMPLATE_ID");
					taskMap.put("ttName", ttName);
					taskMap.put("ttId", ttId);
					contentList.add(taskMap);
				}
			}
			pluginService.forEach(PigeonPlugin.class, new PluginCaller<PigeonPlugin>() {
				String eventCode = "EAST3_TASK_UNFINISH";
				// The map is created once per caller and shared by all plugins, each call
				// overwriting the same four keys before afterTaskTrigger.
				EasyMap<String, String> pkMap = new EasyMap<String, String>();
				public void call(PigeonPlugin plugin) {
					pkMap.putValue("taskStatus", "unFinnished");
					pkMap.putValue("table", contentList.toString());
					pkMap.putValue("emailTitle", "未完成任务");
					pkMap.putValue("dataDate", DateUtil.getToday());
					plugin.afterTaskTrigger(eventCode, pkMap);
				}
			});
		}	
	}
}
