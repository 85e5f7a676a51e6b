/*
 * Inserts one AuditLog row through the static JdbcTemplate and returns the update count, 1 for one
 * inserted row.
 */
package jes.subsystem.s;

import jes.pub.entity.AuditLog;

import org.springframework.stereotype.Service;

/**
 * 审计日志服务
 */
@Service
public class AuditLogService {

	public int addAuditLog(AuditLog log) {
		// This works only after JdbcSupportDAO has received its DataSource; the placeholders
		// follow the column list order.
		return JdbcSupportDAO.getJdbcTemplate().update(
				"insert into jes_audit_log(SS_ID,OPER_USER,OPER_OBJECT,OPER_TYPE,OPER_OBJECT_KEY,OPER_CONTENT,OPER_DATE_TIME) values(?,?,?,?,?,?,?)",
				log.getSsId(), log.getOperUser(), log.getOperObject(), log.getOperType(), log.getOperObjectKey(), log.getOperContent(),
				log.getOperDateTime());
	}
}
