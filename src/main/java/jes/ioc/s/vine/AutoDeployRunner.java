/*
 * Supplies the scheduler with one job per stored task. list reads every task through TaskMapper
 * and turns each into a TaskJob via registerJob, wired to the task and task-instance services. It
 * returns only the jobs that are flagged automatic and have a non-null frequency type.
 */
package jes.ioc.s.vine;

import java.util.LinkedList;
import java.util.List;

import jes.ioc.dao.vine.TaskMapper;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.FrequenceType;
import jes.vine.entity.Task;
import jes.vine.entity.TaskJob;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 任务自动部署执行器模板服务</p>
 */
@Service
public class AutoDeployRunner implements SchedulerTaskContainer {

	private static final Logger logger=Logger.getLogger(AutoDeployRunner.class);
	
    @Autowired
    private TaskService taskService;
	@Autowired
	private TaskMapper taskMapper;
    @Autowired
    private TaskInstanceService taskInstanceService;


    private TaskJob registerJob(Task task){
        TaskJob job = new TaskJob();
        // Scheduler id built from the subsystem and template ids: ssId 01 and ttId T5 give
        // 01(VINE)-TASK:T5.
        job.setTaskId(task.getSsId() + "(VINE)-TASK:" + task.getTtId());
        job.setFrequenceType(FrequenceType.getTypeByString(task.getFrequency()));
        job.setOffsetDay(task.getOffsetDay());
        job.setStartTime(task.getStartTime());

        job.setAutoFlag(task.getSchedulerId());
        job.setSelftaskId(task.getTtId());
        job.setTaskInstanceService(taskInstanceService);
        job.setTaskService(taskService);
        return job;
    }

    @Override
    public List<AbstractScheduledTask> list() {
        List<AbstractScheduledTask> list=new LinkedList<AbstractScheduledTask>();

          for(Task task: taskMapper.getAllTask()){
              TaskJob job=registerJob(task);
              // Drops non-automatic jobs, and also jobs whose frequency string mapped to a null
              // type.
              if(job.isAutoFlag()&& null!=job.getFrequenceType())
                  list.add(job);
          }

        return list;
    }
}
