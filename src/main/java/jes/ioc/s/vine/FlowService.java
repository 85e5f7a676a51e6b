/*
 * Builds and caches workflow definitions. getFlow returns a flow from the FLOW cache and builds it
 * on a miss from FlowMapper: the flow row, its steps and its actions, with each action's checks
 * and triggers attached. Steps are kept in mapper order in a map keyed by step id, and each step
 * receives the actions that start from it. ActionService and AutoStepRunner read flows through
 * getFlow and getAction.
 */
package jes.ioc.s.vine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.FlowMapper;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.Flow;
import jes.vine.entity.Step;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 流程定义服务类</p>
 */
@Service
public class FlowService {

	private static final Logger logger=Logger.getLogger(FlowService.class);

	/**
	 * Cache region registered once when the class loads, before any getFlow call can use it.
	 */
	private static final String FLOW="FLOW";
    static{
        CacheUtil.registerCache(FLOW,"流程缓存");
    }

    @Autowired
    private FlowMapper flowMapper;

    public Flow getFlow(final String flowId){
        // The builder runs only when the cache has no entry for flowId. An unknown flow logs an
        // error and yields null.
        return (Flow)CacheUtil.getCacheValue(FLOW, flowId, new ObjectBuilder() {
            public Object getObject(){
            	Flow f=flowMapper.getFlow(flowId);
            	if(null==f){
            		logger.error("流程【"+flowId+"】不存在！");
            		return null;
            	}
                f.setSteps(getSteps(flowId));
                return f;
            }
        });
    }

    private LinkedHashMap<String,Step> getSteps(String flowId){
        LinkedHashMap<String,Step> stepsMap = new LinkedHashMap<String,Step>();
        
        List<Step> steps = flowMapper.getSteps(flowId);
        
        List<Action> actions = flowMapper.getActions(flowId);
        
        Map<String,List<ActionCheck>> actionChecks =  getCheckMap(flowId);
        
        Map<String,List<ActionTrigger>> actionTriggers =  getTriggerMap(flowId);
        
        // Groups actions by from-step id and keeps mapper order within each group. A repeated
        // actionId under the same step replaces the earlier action.
        Map<String,LinkedHashMap<String,Action>> fromStepActions = new HashMap<String,LinkedHashMap<String,Action>>();

        for(Action action: actions){
            String fromStepId = action.getFromStepId();
            LinkedHashMap<String,Action> fromActions=fromStepActions.get(fromStepId);
            if(fromActions==null){
            	fromActions=new LinkedHashMap<String,Action>();
                fromStepActions.put(fromStepId,fromActions);
            }
            fromActions.put(action.getActionId(),action);
            
            // 按 "流程ID\t动作ID" 关联动作的检查项与触发器
            String actionKey = flowId+"\t"+action.getActionId();
            List<ActionCheck> checks = actionChecks.get(actionKey);
            action.setActionChecks(checks);
            List<ActionTrigger> triggers = actionTriggers.get(actionKey);
            action.setActionTriggers(triggers);
            
        }

        for (Step step: steps){
            // A step with no outgoing actions gets null, which ActionService.getActionList returns
            // and processSwitch reports as a configuration error.
            step.setActions(fromStepActions.get(step.getStepId()));
            stepsMap.put(step.getStepId(),step);
        }

        return stepsMap;
    }
    
    private Map<String,List<ActionCheck>> getCheckMap(String flowId){
    	List<ActionCheck> checks=flowMapper.getActionChecks(flowId);
    	Map<String,List<ActionCheck>> ret=new HashMap<String,List<ActionCheck>>();
    	for(ActionCheck check:checks){
    		// Grouped by the check's own flowId and actionId, keeping mapper order within each
    		// action.
    		String key=check.getFlowId()+"\t"+check.getActionId();
    		List<ActionCheck> list=ret.get(key);
    		if(null==list){
    			list=new ArrayList<ActionCheck>();
    			ret.put(key, list);
    		}
			list.add(check);
    	}
    	return ret;
    }

    private Map<String,List<ActionTrigger>> getTriggerMap(String flowId){
    	List<ActionTrigger> triggers=flowMapper.getActionTriggers(flowId);
    	Map<String,List<ActionTrigger>> ret=new HashMap<String,List<ActionTrigger>>();
    	for(ActionTrigger trigger:triggers){
    		String key=trigger.getFlowId()+"\t"+trigger.getActionId();
    		List<ActionTrigger> list=ret.get(key);
    		if(null==list){
    			list=new ArrayList<ActionTrigger>();
    			ret.put(key, list);
    		}
			list.add(trigger);
    	}
    	return ret;
    }
    
	public Action getAction(String flowId,String stepId,String actionId){
		// Expects both the flow and the step to exist; the step then picks the action by id.
		return getFlow(flowId).getSteps().get(stepId).getAction(actionId);
	}
}
