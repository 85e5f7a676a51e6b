/*
 * Runs the automatic steps of each task's flow. At startup it indexes every Spring bean of type
 * AutoStepServiceTemplate by class name. Each run then walks the tasks and skips those whose flow
 * is undefined. For every step flagged auto, it calls the template named by the task's ssServiceId
 * with the subsystem, flow and step ids and the ActionService.
 */
package jes.ioc.s.vine;

import java.util.Collection;
import java.util.HashMap;

import javax.annotation.PostConstruct;

import jes.pub.runtime.JesDebugException;
import jes.pub.vine.AutoStepServiceTemplate;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;
import jes.vine.entity.Task;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 自动流程步骤执行器</P>
 */
@Service
public class AutoStepRunner extends jes.pub.runtime.Runnable {

	private static final Logger logger=Logger.getLogger(AutoStepRunner.class);

	private HashMap<String,AutoStepServiceTemplate> allAutoStepTask;//自动步骤服务类
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
	private ActionService actionService;
    @Autowired
    private FlowService flowService;
    @Autowired
    private TaskService taskService;

	@PostConstruct
	public void getAllAutoTaskInSpring(){
		//找到所有AutoStepServiceTemplate子类，放入列表
		Collection<AutoStepServiceTemplate> allTask=applicationContext.getBeansOfType(AutoStepServiceTemplate.class).values();
		// Keyed by the fully qualified class name, so a task's ssServiceId must hold that exact
		// name to be found.
		allAutoStepTask=new HashMap<String,AutoStepServiceTemplate>();
		for(AutoStepServiceTemplate t:allTask)
			allAutoStepTask.put(t.getClass().getName(), t);
	}

	@Override
	public void run(String params){
		logger.info("AutoStepRunner.runAllAutoStepRunner() - 自动流程步骤开始执行……");
		//找到所有自动步骤，开始运行
		for(Task t:taskService.getTaskByPage(0, Integer.MAX_VALUE, new HashMap<>())){
			String flowId=t.getFlowId();
			Flow flow=flowService.getFlow(flowId);
			if(flow==null)//流程未定义，跳过该任务
				continue;
			for(Step s:flow.getSteps().values()){
				if(s.isAuto()){//该步骤自动运行
					// The lookup happens per step, so a missing service logs one error for each
					// auto step of that task while the task's other steps still run.
					AutoStepServiceTemplate autoStepTask = allAutoStepTask.get(t.getSsServiceId());
					if(autoStepTask==null) {
						logger.error("",new JesDebugException("不能通过 id："+t.getSsServiceId()+" 找到相应的服务类"));
						continue;
					}
					autoStepTask.run(t.getSsId(),flowId,s.getStepId(),actionService);
				}
			}
		}
		logger.info("AutoStepRunner.runAllAutoStepRunner() - 自动流程步骤执行完成.");
	}

}
