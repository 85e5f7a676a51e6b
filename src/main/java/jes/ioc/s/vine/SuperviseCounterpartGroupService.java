package jes.ioc.s.vine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.TaskInstanceDAO;
import jes.subsystem.PigeonPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Job that sends an EAST3_TASK_SUPERVISE notice once every step of the current EAST3 report for
 * the data date has reached "end".
 */
@Service
public class SuperviseCounterpartGroupService extends jes.pub.runtime.Runnable{

	private static final Logger logger = Logger.getLogger(SuperviseCounterpartGroupService.class);
	@Autowired
	private TaskInstanceDAO taskInstanceDAO;
	@Autowired
	private PluginService pluginService;
	public void registerPlugin(){
		pluginService.register(PigeonPlugin.class);
	}

	@Override
	public void run(String param) {
		// A blank param falls back to DateUtil.getLastMonthDay().
		String dataDate = StringUtil.isBlank(param) ? DateUtil.getLastMonthDay() : param;
		try {
			final String ssId = "EAST3";
			List<Map<String, Object>> currentReport = taskInstanceDAO.getCurrentReport(ssId, dataDate);
			List<String> stepIdList = new ArrayList<String>();
			int endCount = 0;
			int otherCount = 0;
			if(currentReport.size()!=0 && !" ".equals(currentReport)){
				try {
					for (Map<String, Object> report : currentReport) {
						String stepId = (String)report.get("STEP_ID");
						stepIdList.add(stepId);
					}
					if(stepIdList.size()!=0 && !" ".equals(stepIdList)){
						String firstStepId = stepIdList.get(0);
						// endCount only grows for a step equal to the first one and equal to "end",
						// so otherCount stays 0 only when every STEP_ID is "end". For example, [end,
						// end] gives 2 and 0 and sends; [end, run] gives otherCount 1 and sends nothing.
						for (String stepId : stepIdList) {
							if("end".equals(stepId) && stepId.equals(firstStepId)){
								endCount++;
							}else{
							    otherCount++;
							}
						}
					}
				} catch (Exception e) {
					logger.error("处理当期报表错误",e);
				}
				try {
					// Requiring endCount != 0 means that a failure before any step was counted sends
					// no notice.
					if(otherCount==0 && endCount!=0){
						pluginService.forEach(PigeonPlugin.class, new PluginCaller<PigeonPlugin>() {
							String eventCode = "EAST3_TASK_SUPERVISE";
							EasyMap<String, String> pkMap = new EasyMap<String, String>();
							public void call(PigeonPlugin plugin) {
								pkMap.putValue("emailTitle", "当期报表已经完成");
								pkMap.putValue("taskStatus","reportCompletion");
								pkMap.putValue("dataDate", DateUtil.getToday());
								plugin.afterTaskTrigger(eventCode, pkMap);
							}
						});
					}
				} catch (Exception e) {
					logger.error("调用信息新增插件错误",e);
				}
			}
		} catch (Exception e) {
			logger.error("监管对口组人员邮件提醒新增结果错误",e);
		}
	}
}
