package jes.subsystem.dao;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * 汇总关系：一个汇总类型下机构的上下级关系
 */
public interface SummaryRelaMapper {

	/**
	 * 汇总关系中没有下级的机构
	 */
	@Select("select r.INST_ID from jes_summary_rela r where r.SUMMARY_TYPE_ID=#{0} and not exists "
			+ "(select 1 from jes_summary_rela c where c.SUMMARY_TYPE_ID=r.SUMMARY_TYPE_ID and c.PARENT_INST_ID=r.INST_ID) order by r.INST_ID")
	List<String> getLeafNodeByTypeId(String summaryTypeId);

	/**
	 * 汇总关系中的全部机构
	 */
	@Select("select INST_ID from jes_summary_rela where SUMMARY_TYPE_ID=#{0} order by INST_ID")
	List<String> getAllSubordinateInstId(String summaryTypeId);
}
