/*
 * MyBatis mapper that lists, as column-name maps, the summary types whose SS_ID equals the one
 * argument, ordered by id.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface SummaryTypeMapper {

	@Select("select SUMMARY_TYPE_ID,SUMMARY_TYPE_NAME from jes_summary_type where SS_ID=#{0} order by SUMMARY_TYPE_ID")
	List<Map<String, Object>> getSummaryTypesBySsId(String ssId);
}
