/*
 * Scheduled job that deploys one task template for a given data date. checkRunned asks the task
 * instance service whether an instance already exists for the configured template id and that
 * date. runTask passes a new instance with the same two values to the task service, together with
 * the current user id. Both services and the template id come through setters and must be set
 * before either method runs.
 */
package jes.vine.entity;

import java.util.Map;

import jes.ioc.s.vine.TaskInstanceService;
import jes.ioc.s.vine.TaskService;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.ScheduledTaskResult;

import org.apache.log4j.Logger;

public class TaskJob extends AbstractScheduledTask  {
   private static final Logger logger = Logger.getLogger(TaskJob.class);
   private TaskInstanceService taskInstanceService;
   private TaskService taskService;
   private String selftaskId;
   private String autoFlag;

   @Override
   public boolean checkRunned(String dataDate) throws Throwable  {

      // Any failure in the lookup is logged and turned into false, the same answer as when no
      // instance is found.
      try {
          TaskInstance taskIns=new TaskInstance();
          taskIns.setTaskTemplateId(getSelftaskId());
          taskIns.setDataDate(dataDate);
		 if(taskInstanceService.getTaskInstance(taskIns) == null){
			 return false;
		 }else{
			 return true;
		 }

	} catch (Throwable e) {
		logger.error("checkRunned(String)", e);
	}
      return false;
   }

   @Override
   public ScheduledTaskResult runTask(String dataDate) throws Throwable {
	   TaskInstance taskInstance=new TaskInstance();
	   taskInstance.setTaskTemplateId(selftaskId);
	   taskInstance.setDataDate(dataDate);
	   taskService.deployTask(taskInstance, LoginManager.getUserId());
	   // Gives back null rather than a result object.
	   return null;
   }

   @Override
   public Map<String, String> checkErrorInfo(String dataDate) throws Throwable {
      // Gives no error details; always null.
      return   null;
   }

   @Override
   public void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable {

   }

public TaskInstanceService getTaskInstanceService() {
	return taskInstanceService;
}

public void setTaskInstanceService(TaskInstanceService taskInstanceService) {
	this.taskInstanceService = taskInstanceService;
}

public TaskService getTaskService() {
	return taskService;
}

public void setTaskService(TaskService taskService) {
	this.taskService = taskService;
}

public boolean isAutoFlag() {
	// True only for the exact string "2"; e.g. "1", null or " 2" give false.
	return "2".equals(autoFlag);
}

public String getAutoFlag() {
	return autoFlag;
}

public void setAutoFlag(String autoFlag) {
	this.autoFlag = autoFlag;
}

public String getSelftaskId() {
	return selftaskId;
}

public void setSelftaskId(String selftaskId) {
	this.selftaskId = selftaskId;
}


}
