-- 任务与流程模块的表（H2）

create table vine_task_define (
	SS_ID varchar(32) not null,
	BUS_TYPE varchar(32) not null,
	BUS_DESC varchar(200),
	FLOWS varchar(200),
	REPORT_SQL varchar(2000),
	BUSINESS_ONLY varchar(1),
	TASK_INSTANCE_SQL varchar(2000),
	DEL_TASK_INSTANCE_SQL varchar(2000),
	STEP_SWITCH_SQL varchar(2000),
	DEPEND_LEVEL varchar(32),
	SELECT_INSTANCE_SQL varchar(2000),
	DEL_INSTANCE_PARAMS varchar(200),
	SS_SERVICE_ID varchar(200),
	primary key (SS_ID, BUS_TYPE)
);

create table vine_task_template (
	SS_ID varchar(32) not null,
	BUS_TYPE varchar(32),
	TT_ID varchar(64) not null,
	TT_NAME varchar(200),
	BANK_TREE varchar(64),
	FREQUENCY varchar(16),
	FLOW_ID varchar(64),
	SCHEDULER_ID varchar(16),
	TT_DESC varchar(500),
	DELAY_BUFFER varchar(32),
	WRITE_SCOPE varchar(64),
	BANK_TREE_TYPE varchar(16),
	OFFSET_DAY decimal(5),
	START_TIME varchar(16),
	TIMEOUT_TIME varchar(16),
	VALID_DATE varchar(10),
	INVALID_DATE varchar(10),
	primary key (SS_ID, TT_ID)
);

create table vine_tt_report (
	SS_ID varchar(32) not null,
	BUS_TYPE varchar(32),
	TT_ID varchar(64) not null,
	REPORT_ID varchar(64) not null
);

create table vine_depend_type (
	DEPEND_TYPE varchar(32) primary key,
	DEPEND_LEVEL varchar(32),
	FLAG_ID_SQL varchar(2000),
	DEPEND_SQL varchar(2000)
);

create table vine_depend_info (
	SS_ID varchar(32),
	BUS_TYPE varchar(32),
	BUS_ID varchar(64),
	FOR_WHAT varchar(32),
	DEPEND_TYPE varchar(32),
	FLAG_ID varchar(64),
	PARAM varchar(200)
);

create table vine_task_instance (
	TASK_TEMPLATE_ID varchar(64) not null,
	DATA_DATE varchar(10) not null,
	TASK_STATUS varchar(16),
	INFO varchar(500),
	OWNER_DEPT varchar(64),
	INIT_TIME varchar(19),
	SEND_TIME varchar(19),
	END_TIME varchar(19),
	DELAY_TIME varchar(19),
	primary key (TASK_TEMPLATE_ID, DATA_DATE)
);

create table vine_flow (
	FLOW_ID varchar(64) primary key,
	FLOW_NAME varchar(200),
	FIRST_STEP varchar(64)
);

create table vine_step (
	FLOW_ID varchar(64) not null,
	STEP_ID varchar(64) not null,
	STEP_NAME varchar(200),
	STATUS_ALIAS varchar(64),
	PAGE_ID varchar(64),
	AUTO_STEP_FLAG varchar(1),
	URGED_FLAG varchar(1),
	CONFIG clob,
	STEP_ORDER varchar(8),
	primary key (FLOW_ID, STEP_ID)
);

create table vine_action (
	FLOW_ID varchar(64) not null,
	ACTION_ID varchar(64) not null,
	ACTION_NAME varchar(200),
	FROM_STEP_ID varchar(64),
	TO_STEP_ID varchar(64),
	NEED_MEMO varchar(1),
	MEMO_PAGE_CODE varchar(64),
	NEED_LOG varchar(1),
	STATUS_ALIAS varchar(64),
	ACTION_ICON varchar(64),
	primary key (FLOW_ID, ACTION_ID)
);

create table vine_action_check (
	FLOW_ID varchar(64) not null,
	ACTION_ID varchar(64) not null,
	CHECK_ID varchar(64) not null,
	BEFORE_AFTER varchar(1),
	CHECK_TYPE varchar(8),
	CHECK_PARAM varchar(2000),
	CHECK_DESC varchar(200)
);

create table vine_action_trigger (
	FLOW_ID varchar(64) not null,
	ACTION_ID varchar(64) not null,
	TIGGER_ID varchar(64) not null,
	TIGGER_TYPE varchar(8),
	TIGGER_PARAMS varchar(2000),
	TIGGER_INSTANCE varchar(2000),
	BEFORE_AFTER varchar(1)
);

-- 子系统任务状态：每个机构、报表一行，记录所在的流程步骤
create table dis_task_inst_status (
	DATA_DATE varchar(10) not null,
	SS_ID varchar(32) not null,
	FLOW_ID varchar(64),
	STEP_ID varchar(64),
	VERIFY_STATUS varchar(16),
	STATUS varchar(64),
	TT_ID varchar(64) not null,
	REPORT_ID varchar(64) not null,
	INST_ID varchar(32) not null,
	STEP_INST_ID varchar(32),
	FINISH_TIME varchar(19)
);

create table dis_template_info (
	TEMPLATE_ID varchar(64) primary key,
	TEMPLATE_NAME varchar(200),
	SS_ID varchar(32)
);

-- 依赖类型读取的跑批标志
create table etl_job_status (
	FLAG_ID varchar(64) not null,
	FLAG_NAME varchar(200),
	DATA_DATE varchar(10),
	STATUS varchar(1)
);

create table grzx_file_seq (
	TT_OBJCODE varchar(64) not null,
	DT varchar(10) not null,
	SEQ varchar(8)
);

create table jes_msg_define (
	MSG_DEFINE_ID varchar(32) primary key,
	EVENT_CODE varchar(64),
	MSG_TITLE varchar(200)
);

create table jes_role_resource (
	ROLE_ID varchar(32) not null,
	RES_IMP_ID varchar(32) not null
);

create table jes_role_member_eyes (
	ROLE_ID varchar(32) not null,
	ROLE_MEMBER varchar(32) not null
);

create table jes_audit_log (
	LOG_ID bigint auto_increment primary key,
	SS_ID varchar(32),
	OPER_USER varchar(32),
	OPER_OBJECT varchar(64),
	OPER_TYPE varchar(64),
	OPER_OBJECT_KEY varchar(2000),
	OPER_CONTENT varchar(4000),
	OPER_DATE_TIME varchar(19)
);

create table jes_inst (
	INST_ID varchar(32) primary key,
	INST_NAME varchar(200),
	PARENT_INST_ID varchar(32),
	ENABLED varchar(1)
);

create table jes_summary_type (
	SUMMARY_TYPE_ID varchar(32) primary key,
	SUMMARY_TYPE_NAME varchar(200),
	SS_ID varchar(32)
);

create table jes_summary_rela (
	SUMMARY_TYPE_ID varchar(32) not null,
	INST_ID varchar(32) not null,
	PARENT_INST_ID varchar(32)
);
