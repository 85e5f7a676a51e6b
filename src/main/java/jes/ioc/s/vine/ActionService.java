/*
 * Carries a workflow record across one action of a configured flow. processSwitch finds the action
 * (the named one, or the first of the step's actions) and runs its before-checks. It then runs its
 * before-triggers and the subsystem's step-switch update, and, when a row changed, its
 * after-triggers. It returns a ResultMsg at the first failure. Checks and triggers come from
 * FlowService's cached flow: SQL ones run through the shared JdbcTemplate, and JAVA ones are
 * Spring beans looked up by name. The ActionContext is shared and changed throughout, so later
 * stages see what earlier ones put into it.
 */
package jes.ioc.s.vine;

import java.util.List;

import jes.pub.entity.AuditLog;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.LoginManager;
import jes.pub.vine.IActionCheck;
import jes.pub.vine.IActionTrigger;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.vine.context.ActionContext;
import jes.vine.entity.Action;
import jes.vine.entity.ActionCheck;
import jes.vine.entity.ActionTrigger;
import jes.vine.entity.Step;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 各流程的动作执行服务</P>
 */
@Service
public class ActionService {

    private static final Logger logger=Logger.getLogger(ActionService.class);

    @Autowired
    private DefineService defineService;
    @Autowired
    private FlowService flowService;
    @Autowired
    private AuditLogService auditLogService;
    /**
     * Used to look up JAVA-type checks and triggers as beans, by the name configured on each check
     * or trigger.
     */
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private CheckSQLService checkSQLService;

    public ResultMsg processSwitch(ActionContext ac){
    	
		String flowId=(String)ac.get("flowId");
		String stepId=(String)ac.get("stepId");
		String actionId=(String)ac.get("actionId");
		String ssId=(String)ac.get("ssId");
		String reportId=(String)ac.get("reportId");		
		String instId=(String)ac.get("instId");
		String dataDate=(String)ac.get("dataDate");		
		Object statFlag=ac.get("statFlag");
		
		// Put into the context so that SQL templates and triggers resolved later can read the
		// current login user.
		String userId=LoginManager.getUserId();
		ac.put("userId", userId);

		//取得动作节点
		Action a;
		// An explicit actionId selects that action. Otherwise the first entry of getActionList is
		// used, and a step with no actions, or an unknown step for which getActionList returns
		// null, is reported as a configuration error.
		if(!StringUtil.isEmpty(actionId))
			a=flowService.getAction(flowId, stepId, actionId);
		else {
			List<Action> actions=getActionList(flowId,stepId);
			if(StringUtil.isEmpty(actions))
				return new ResultMsg(false,"流程配置不正确!");
			a=actions.get(0);
		}
		
		// Published before any check runs, so check and trigger templates can use the target step,
		// the source step and the status alias.
		ac.put("nextStepId", a.getToStepId());
		ac.put("formStepId", a.getFromStepId());
		ac.put("statusAlias", a.getStatusAlias());

		//审计日志基础信息
		String operParams = StringUtil.safeJoin(
				"ssId="+ssId,
				"reportId="+reportId,
				"instId="+instId,
				"dataDate="+dataDate,
            "formStepId="+a.getFromStepId(),
            "toStepId="+a.getToStepId());
		
		// Only before-checks (B) run, in configured order, and the first failing check stops the
		// loop. A check that throws, or has an unknown type, counts as failed.
		boolean allright=true;// 检查结果标志
		
		if(null!=a.getActionChecks())
        for(ActionCheck check:a.getActionChecks()){
			
			if (!"B".equals(check.getBeforeAfter())) //只处理动作执行前检查
				continue;
			
			allright = actionCheck(check,ac);
			if(!allright)
				break;
        }
        
        // The message starts with CHECK_MESSAGE, the description of the last check run that had a
        // non-blank one. That is normally the failing check. An absent message becomes an empty
        // string.
        if(!allright) return new ResultMsg(false,StringUtil.nvl((String) ac.get(ActionContext.CHECK_MESSAGE),"")+",检查未通过!"+",不进行"+a.getActionName());
        
        //执行动作事前触发器
        if(null!=a.getActionTriggers())
        for(ActionTrigger tigger:a.getActionTriggers()){
        	if(!"B".equals(tigger.getBeforeAfter())) //只处理动作执行前触发器
				continue;
		
        	// A failing before-trigger stops the action before the update. An audit row is written
        	// with operObject AutoStep, the action name as operType and the base parameters as
        	// key.
        	try{
	        	actionTrigger(tigger,ac);
	        }
			catch(Exception ex){
				logger.error("Trigger:"+tigger.getClass().getName()+"执行异常",ex);
            	//添加流程审计日志
            	addAuditLog(ssId,userId,"AutoStep",a.getActionName(),operParams,(String) ac.get("memo"));
				return new ResultMsg(false,ex.getMessage());
			}
		
        }//end_for(ActionTrigger tigger:a)

        //执行动作
        String sql=defineService.getMainDefineBySsId(ssId).getStepSwitchSql();
        // Holds the update's affected-row count, which decides below whether after-triggers run.
        int ret=0;
        // A statFlag set to anything other than Y skips the switch SQL and treats the switch as
        // done (ret 1). An empty flag or Y runs the SQL.
        if(!StringUtil.isEmpty(statFlag)&&!"Y".equals(statFlag)){
        	ret=1; 
        } else{
        
        	if(StringUtil.isEmpty(sql)){
        		logger.warn("流程配置不正确！");
        		return new ResultMsg(false,"流程配置不正确!");
        	}
        
			try{
				// The SQL template is resolved against the context before it is executed.
				sql=StringUtil.makeTruthString(sql,ac);
				ret=JdbcSupportDAO.getJdbcTemplate().update(sql);
				//添加流程审计日志
				if("Y".equals(a.getNeedLog())){
					// The audit operation object is the text between the first and second spaces
					// of the SQL: for "update VINE_TASK set ..." it is VINE_TASK. SQL with no
					// second space makes substring throw, which the catch below reports as a SQL
					// error.
					int i=sql.indexOf(" ");
					String operType=sql.substring(i+1,sql.indexOf(" ", i+1));
					// When the caller supplied pkParams, its JSON form replaces the base
					// parameters as the audit key.
					if(null!=ac.get("pkParams"))
						addAuditLog(ssId,userId,operType,a.getActionName(),StringUtil.jsonFromObject(ac.get("pkParams")),(String) ac.get("memo"));
					else
						addAuditLog(ssId,userId,operType,a.getActionName(),operParams,(String) ac.get("memo"));
				}
			}
			catch(Exception ex){
				logger.error("流程流转SQL执行报错！",ex);
				return new ResultMsg(false,"流程流转SQL执行报错");
			}
        }
        
        // Zero affected rows means the record no longer matched the switch condition, which is
        // reported as a changed state. single=Y lets the action go on anyway.
        if(ret>0 || StringUtil.isY((String) ac.get("single"))){
        	//执行动作事后触发器
            if(null!=a.getActionTriggers())
            	for(ActionTrigger tigger:a.getActionTriggers()){
            		// After-triggers (A) run in configured order. The first exception stops the
            		// rest and returns its message, prefixed with the ActionTrigger object's class
            		// name.
            		if(!"A".equals(tigger.getBeforeAfter())) //只处理动作执行后触发器
            			continue;
            		
            		try{
    		        	actionTrigger(tigger,ac);
    		        }
					catch(Exception ex){
						logger.error("Trigger:"+tigger.getClass().getName()+"执行异常",ex);
						//添加流程审计日志
    	            	addAuditLog(ssId,userId,"AutoStep",a.getActionName(),operParams,(String) ac.get("memo"));
						return new ResultMsg(false,"Trigger:"+tigger.getClass().getName()+"执行异常:"+ex.getMessage());
					}
            	}
			return ResultMsg.getSuccessOnly();
        }
        else{
        	return new ResultMsg(false, "该数据状态已改变，请刷新重试！");
        }

    }


	/**
	 * Returns null when the step is not in the flow, so callers must treat null like an empty
	 * list.
	 */
	public List<Action> getActionList(String flowId,String stepId){
		
    	Step step = flowService.getFlow(flowId).getSteps().get(stepId);
    	if(step==null){
    		logger.error("流程flowId:[" + flowId + "]的stepId:"+stepId+"为空",new JesDebugException(""));
    		return null;
    	}
        return step.getActions();
	}
	

	
	/**
	 * @param myCheck 流程检查对象
	 * @return 该步骤是否可以流转
	 */
	private boolean actionCheck(ActionCheck myCheck,ActionContext ac){
        // A SQL check passes when the resolved query returns at least one row. A JAVA check
        // delegates to the IActionCheck bean named by checkParam. Any exception, or a type other
        // than SQL or JAVA, yields false.
        String checkType = myCheck.getCheckType();
        String checkParam= myCheck.getCheckParam();
        
        String checkDesc= myCheck.getCheckDesc();
        // The description goes into the context before the check runs, so it is what processSwitch
        // reports if this check fails.
        if(StringUtil.isNotBlank(checkDesc))
        	ac.put(ActionContext.CHECK_MESSAGE, checkDesc); //传入检查未通过信息
        boolean ret=false;
        
        if ("SQL".equals(checkType)){
        	
        	try{
        		ret = checkSQLService.checkBySQL(StringUtil.makeTruthString(checkParam,ac));
			}
			catch(Exception ex){
				logger.error("",ex);
				logger.error("actionCheck() - SQL:"+checkParam,ex);
			}
    
        }
        else if ("JAVA".equals(checkType)){
        	try{
        		IActionCheck actionCheck=(IActionCheck)applicationContext.getBean(checkParam);
        		ret=actionCheck.check(ac);
        	}
        	catch(Exception ex){
        		logger.error("",ex);
        		logger.error("actionCheck() - JAVA:"+checkParam,ex);
        	}
        }
        return ret;
    }

	/**
	 * Dispatches on trigger type: SQL executes tiggerParams, SP executes tiggerInstance, and JAVA
	 * calls the IActionTrigger bean named by tiggerInstance. Any other type does nothing. Failures
	 * are rethrown wrapped, with tiggerInstance in the message.
	 */
	public void actionTrigger(ActionTrigger myTriggerIn,ActionContext ac) throws Exception{
		String tiggerType = myTriggerIn.getTiggerType();
        String tiggerParams = myTriggerIn.getTiggerParams();
        String tiggerInstance = myTriggerIn.getTriggerInstance();

        String execSql="";
        if ("SQL".equals(tiggerType)){
			try{   

				//传入数据日期变量
				ac.putAll(DateUtil.getDataDateVars());
				tiggerParams=StringUtil.makeTruthString(tiggerParams,ac);
				JdbcSupportDAO.getJdbcTemplate().execute(tiggerParams);
			}
			catch(Exception e2){
				logger.error("actionTrigger() - SQL:"+tiggerParams,e2);
				throw new Exception("执行trigger："+tiggerInstance+"失败！" + e2.getMessage(), e2);
			}
        } 
		else if("SP".equals(tiggerType)){
			try{
				execSql=StringUtil.makeTruthString(tiggerInstance,ac);

				JdbcSupportDAO.getJdbcTemplate().execute(execSql);
			} 
			catch (Exception ex){
				logger.error("",ex);
				logger.error("actionTrigger() - SP:"+execSql,ex);
				throw new Exception("执行trigger："+tiggerInstance+"失败！" + ex.getMessage(), ex);
			}
		}
        else if("JAVA".equals(tiggerType)){
        	try{
        		IActionTrigger actionTrigger=(IActionTrigger)applicationContext.getBean(tiggerInstance);
        		// The raw, unresolved parameters reach the bean through the context under
        		// TIGGER_PARAMS.
        		ac.put("TIGGER_PARAMS", tiggerParams);
        		actionTrigger.trigger(ac);
        	}
        	catch(Exception e3){
        		logger.error("",e3);
        		logger.error("actionTrigger() - JAVA:"+tiggerParams,e3);
        		throw new Exception("执行trigger："+tiggerInstance+"失败！" + e3.getMessage(), e3);
        	}
        }		
	}
	
	/**
	 * 增加流程审计记录
	 * @param ss 分区号
	 * @param operUser 操作员
	 * @param operObject 操作对象类型
	 * @param operType 操作类型
	 * @param operObjectKey 操作对象主键
	 * @param operContent 操作内容
	 * @return 操作结果
	 */
	public int addAuditLog(String ss, String operUser, String operObject, String operType, String operObjectKey, String operContent){
		
		// Stamped with the time of the call. processSwitch passes the action name as operType, and
		// what the audit service returns is passed back as is.
		AuditLog a=new AuditLog();
		a.setSsId(ss);
		a.setOperType(operType);
		a.setOperObject(operObject);
		a.setOperObjectKey(operObjectKey);
		a.setOperContent(operContent);
		a.setOperUser(operUser);
		a.setOperDateTime(DateUtil.getNowTime());

		return auditLogService.addAuditLog(a);
	}
	
	private void updateFlow(ActionContext context,Action action){
		String preOptDate=(String)context.get("DIS_OPERATE_DATE");
		String preOptUser=(String)context.get("DIS_USER");
		context.put("DIS_FLOW_STATUS", action.getStatusAlias());
		context.put("DIS_CURR_STEP", action.getToStepId());
		context.put("DIS_PRE_OPT_USER", StringUtil.isEmpty(preOptUser)?"":preOptUser);
		context.put("DIS_PRE_OPT_DATE", StringUtil.isEmpty(preOptDate)?"":preOptDate);		
		context.put("DIS_PRE_STEP", action.getFromStepId());
	}
}
