-- 系统EAST3的最简配置：任务定义、流程、报表、依赖类型、机构与汇总关系、通知接收人

insert into vine_task_define(SS_ID,BUS_TYPE,BUS_DESC,FLOWS,REPORT_SQL,BUSINESS_ONLY,TASK_INSTANCE_SQL,DEL_TASK_INSTANCE_SQL,STEP_SWITCH_SQL,DEPEND_LEVEL,SELECT_INSTANCE_SQL,DEL_INSTANCE_PARAMS,SS_SERVICE_ID) values(
	'EAST3','EAST3','EAST3监管报送','EAST3_FLOW',
	'select TEMPLATE_ID REPORTKEY,TEMPLATE_NAME REPORTNAME from dis_template_info where SS_ID=''EAST3'' order by TEMPLATE_ID',
	'Y',
	'insert into dis_task_inst_status(DATA_DATE,SS_ID,FLOW_ID,STEP_ID,VERIFY_STATUS,STATUS,TT_ID,REPORT_ID,INST_ID,STEP_INST_ID) values(${DATADATE},${SSID},${FLOWID},${STEPID},${VERIFYSTATUS},${STATUS},${TTID},${REPORTID},${INSTID},${STEPINSTID})',
	'delete from dis_task_inst_status where TT_ID=${ttId} and DATA_DATE=${dataDate}',
	'update dis_task_inst_status set STEP_ID=''${nextStepId}'',STATUS=''${statusAlias}'' where SS_ID=''${ssId}'' and FLOW_ID=''${flowId}'' and STEP_ID=''${stepId}'' and REPORT_ID=''${reportId}'' and INST_ID=''${instId}'' and DATA_DATE=''${dataDate}''',
	'REPORT',
	'select REPORT_ID,INST_ID from dis_task_inst_status where TT_ID=${ttId} and DATA_DATE=${dataDate}',
	'ttId,dataDate',
	'jes.ioc.s.east3.East3AutoStepService');

-- 流程：任务下发（自动）-> 报送中（自动，任务实例完成后才通过）-> 完成
insert into vine_flow(FLOW_ID,FLOW_NAME,FIRST_STEP) values('EAST3_FLOW','EAST3报送流程','start');
insert into vine_step(FLOW_ID,STEP_ID,STEP_NAME,STATUS_ALIAS,AUTO_STEP_FLAG,URGED_FLAG,STEP_ORDER) values('EAST3_FLOW','start','任务下发','已下发','Y','N','1');
insert into vine_step(FLOW_ID,STEP_ID,STEP_NAME,STATUS_ALIAS,AUTO_STEP_FLAG,URGED_FLAG,STEP_ORDER) values('EAST3_FLOW','check','报送中','报送中','Y','Y','2');
insert into vine_step(FLOW_ID,STEP_ID,STEP_NAME,STATUS_ALIAS,AUTO_STEP_FLAG,URGED_FLAG,STEP_ORDER) values('EAST3_FLOW','end','完成','已完成','N','N','3');
insert into vine_action(FLOW_ID,ACTION_ID,ACTION_NAME,FROM_STEP_ID,TO_STEP_ID,NEED_MEMO,NEED_LOG,STATUS_ALIAS) values('EAST3_FLOW','send','开始报送','start','check','N','Y','报送中');
insert into vine_action(FLOW_ID,ACTION_ID,ACTION_NAME,FROM_STEP_ID,TO_STEP_ID,NEED_MEMO,NEED_LOG,STATUS_ALIAS) values('EAST3_FLOW','pass','确认完成','check','end','N','Y','已完成');
insert into vine_action_check(FLOW_ID,ACTION_ID,CHECK_ID,BEFORE_AFTER,CHECK_TYPE,CHECK_PARAM,CHECK_DESC) values('EAST3_FLOW','pass','finished','B','SQL',
	'select 1 from dis_task_inst_status s join vine_task_instance i on i.TASK_TEMPLATE_ID=s.TT_ID and i.DATA_DATE=s.DATA_DATE where s.SS_ID=''${ssId}'' and s.REPORT_ID=''${reportId}'' and s.INST_ID=''${instId}'' and s.DATA_DATE=''${dataDate}'' and i.TASK_STATUS=''finish''',
	'任务实例未完成');
insert into vine_action_trigger(FLOW_ID,ACTION_ID,TIGGER_ID,TIGGER_TYPE,TIGGER_PARAMS,TIGGER_INSTANCE,BEFORE_AFTER) values('EAST3_FLOW','pass','finishTime','SQL',
	'update dis_task_inst_status set FINISH_TIME=''${NOW_TIME}'' where SS_ID=''${ssId}'' and REPORT_ID=''${reportId}'' and INST_ID=''${instId}'' and DATA_DATE=''${dataDate}''',
	'记录完成时间','A');

insert into dis_template_info(TEMPLATE_ID,TEMPLATE_NAME,SS_ID) values('E3_101','机构信息表','EAST3');
insert into dis_template_info(TEMPLATE_ID,TEMPLATE_NAME,SS_ID) values('E3_201','个人存款分户账','EAST3');
insert into dis_template_info(TEMPLATE_ID,TEMPLATE_NAME,SS_ID) values('E3_301','对公贷款分户账','EAST3');

insert into vine_depend_type(DEPEND_TYPE,DEPEND_LEVEL,FLAG_ID_SQL,DEPEND_SQL) values('ETL','REPORT',
	'select distinct FLAG_ID,FLAG_NAME from etl_job_status order by FLAG_ID',
	'select 1 from etl_job_status where FLAG_ID=${FLAG_ID} and DATA_DATE=${DATA_DATE} and STATUS=''Y''');
insert into etl_job_status(FLAG_ID,FLAG_NAME,DATA_DATE,STATUS) values('CORE_LOAD','核心系统数据加载','2026-10-31','Y');
insert into etl_job_status(FLAG_ID,FLAG_NAME,DATA_DATE,STATUS) values('CREDIT_LOAD','信贷系统数据加载','2026-10-31','N');

insert into jes_inst(INST_ID,INST_NAME,PARENT_INST_ID,ENABLED) values('000','总行',null,'Y');
insert into jes_inst(INST_ID,INST_NAME,PARENT_INST_ID,ENABLED) values('001','北京分行','000','Y');
insert into jes_inst(INST_ID,INST_NAME,PARENT_INST_ID,ENABLED) values('002','上海分行','000','Y');
insert into jes_summary_type(SUMMARY_TYPE_ID,SUMMARY_TYPE_NAME,SS_ID) values('S01','全行汇总','EAST3');
insert into jes_summary_rela(SUMMARY_TYPE_ID,INST_ID,PARENT_INST_ID) values('S01','000',null);
insert into jes_summary_rela(SUMMARY_TYPE_ID,INST_ID,PARENT_INST_ID) values('S01','001','000');
insert into jes_summary_rela(SUMMARY_TYPE_ID,INST_ID,PARENT_INST_ID) values('S01','002','000');

insert into jes_msg_define(MSG_DEFINE_ID,EVENT_CODE,MSG_TITLE) values('M01','EAST3_TASK_ASSIGNMENT','任务下发通知');
insert into jes_role_resource(ROLE_ID,RES_IMP_ID) values('R01','M01');
insert into jes_role_member_eyes(ROLE_ID,ROLE_MEMBER) values('R01','admin');
