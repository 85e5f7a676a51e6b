/*
 * Thin facade over DefineDAO for task definitions and for dependency and report lookups.
 * getReportList differs: it runs the caller's SQL text through the shared JdbcTemplate and returns
 * each row as a column map.
 */
package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.DefineDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.vine.entity.TaskDefine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 定义信息服务</p>
 */
@Service
public class DefineService {

    @Autowired
    private DefineDAO defineDAO;
    
    /**
     * ActionService reads the step-switch SQL from the definition returned here.
     */
    public TaskDefine getMainDefineBySsId(String ssId){
        return defineDAO.getMainDefineBySsId(ssId);
    }

    public List<Map<String,Object>> getReportList(String sql) {
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
    }

    public List<Map<String,String>> getDependList(){
        return defineDAO.getDependList();
    }

    public List<Map<String,String>> getSelectReportList(String ssId,String ttId){
        return defineDAO.getSelectReportList(ssId,ttId);
    }
}
