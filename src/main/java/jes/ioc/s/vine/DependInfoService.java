/*
 * Stores and evaluates dependency rules attached to tasks. saveDependInfo batch-inserts one
 * vine_depend_info row per dependency type, with FOR_WHAT fixed to TASK_TEMPLATE, the same value
 * getDependInfoList4TT reads back. checkDepend takes such rows and decides, for a data date,
 * whether every dependency is met by running each dependency type's DEPEND_SQL. The other methods
 * pass straight through to DependInfoDAO.
 */
package jes.ioc.s.vine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.vine.DependInfoDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.vine.entity.Task;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 依赖信息服务</P>
 */
@Service
public class DependInfoService {

	private static final Logger logger=Logger.getLogger(DependInfoService.class);

    @Autowired
    private DependInfoDAO dependInfoDAO;


    /**
     * The three arrays are parallel and indexed by batch row. dependTypes sets the row count,
     * flagIds must be at least that long, and params may be shorter.
     */
    public int saveDependInfo(String[] dependTypes,String[] flagIds,final String[] params,Task task){
        String insertDependInfo="insert into vine_depend_info(SS_ID,BUS_TYPE,BUS_ID,FOR_WHAT,DEPEND_TYPE,FLAG_ID,PARAM) " +
                "values(?,?,?,'TASK_TEMPLATE',?,?,?)";

        int[] pss= JdbcSupportDAO.getJdbcTemplate()
                .batchUpdate(insertDependInfo,new BatchPreparedStatementSetter(){
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        // 任务字段按原文本写入（null 写为 "null"）
                        ps.setString(1, String.valueOf(task.getSsId()));
                        ps.setString(2, String.valueOf(task.getBusType()));
                        ps.setString(3, String.valueOf(task.getTtId()));
                        ps.setString(4, dependTypes[i]);
                        ps.setString(5, flagIds[i]);
                        // Missing params become empty strings: with 3 dependency types and 1
                        // param, rows 2 and 3 get an empty PARAM.
                        if(i>=params.length)
                            ps.setString(6,"");
                        else
                            ps.setString(6,params[i]);
                    }

                    @Override
                    public int getBatchSize() {
                        return dependTypes.length;
                    }
                });
        // Returns the number of statements in the batch, which equals dependTypes.length, not a
        // sum of affected rows.
        return pss.length;
    }


    public int deleteDependInfoByTtId(String ttId, String ssId) {
        return dependInfoDAO.deleteDependInfo(ttId,ssId);
    }


    public List<Map<String,String>> getDependInfoList4TT(String ttId, String ssId){
        return getDependInfoList(ttId,ssId,"TASK_TEMPLATE");
    }

    public List<Map<String,String>> getDependInfoList(String busId, String ssId,String forWhat){
        return dependInfoDAO.dependInfoList(busId,ssId,forWhat);
    }

    public Map<String,String> getDependType(String dependType){
        return dependInfoDAO.getDependType(dependType);
    }

    /**
     * Every dependency must hold. The first one whose query returns no rows or throws makes the
     * result false, and an empty list returns true.
     */
    public boolean checkDepend(List<Map<String,String>> dependInfoList,String dataDate){
        for(Map<String,String> dependInfo: dependInfoList){
            Map<String,String> dependType=getDependType(dependInfo.get("DEPEND_TYPE"));
            String dependSql=dependType.get("DEPEND_SQL");
            List<Object> dependArgs = new ArrayList<Object>();
            // TaskService.bindMarkers handles each marker and collects values into dependArgs,
            // which become the query's bind parameters. SQ_M and SQ_D are the previous month's and
            // previous day's data dates, computed from dataDate.
            dependSql = TaskService.bindMarkers(dependSql, new EasyMap<String, String>()
                    .putValue("${FLAG_ID}", dependInfo.get("FLAG_ID"))
                    .putValue("${DATA_DATE}", dataDate)
                    .putValue("${DATA_DATE.SQ_M}", Frequence.getInstance(dataDate, FrequenceType.month).prev().getDataDate())
                    .putValue("${DATA_DATE.SQ_D}", Frequence.getInstance(dataDate, FrequenceType.day).prev().getDataDate())
            , dependArgs);
            try {
                // A dependency counts as met when its query returns at least one row.
                List<Map<String,Object>> list=JdbcSupportDAO.getJdbcTemplate().queryForList(dependSql, dependArgs.toArray());
                if(list.size()==0)
                    return false;
            }
            catch(Exception ex){
            	logger.warn("checkDepend()",ex);
                return false;
            }
        }
        return true;
    }
}
