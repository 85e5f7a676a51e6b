/*
 * Treats a SQL query as a pass/fail check: checkBySQL is true when the query returns at least one
 * row, false when the result is empty or null.
 */
package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.stereotype.Service;

/**
 * <p>Description: SQL 检查项实现</p>
 */
@Service
public class CheckSQLService {

    public boolean checkBySQL(String sql){
        List<Map<String,Object>> ret = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
        if(null!=ret&&ret.size()>0)
        	return true;
        else
        	return false;
    }
}
