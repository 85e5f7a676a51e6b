package jes.ioc.dao.vine;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;

public interface DependInfoDAO {

    /**
     * The argument order is business id first, then system id, as in dependInfoList and unlike the
     * DefineDAO methods.
     */
    @Delete({"delete from vine_depend_info where BUS_ID =#{0} and SS_ID =#{1}"})
    public int deleteDependInfo(String businessId, String sysId);

    @Select({ "select SS_ID,BUS_TYPE,BUS_ID,DEPEND_TYPE,FLAG_ID,PARAM,FOR_WHAT from vine_depend_info", "where BUS_ID=#{0} AND SS_ID=#{1}  AND FOR_WHAT=#{2}" })
    public List<Map<String, String>> dependInfoList(String busId, String ssId, String forWhat);

    /**
     * Returns one map; several rows with this type make MyBatis throw.
     */
    @Select({ "select * from vine_depend_type where DEPEND_TYPE=#{0}" })
    public Map<String, String> getDependType(String dependType);
}
