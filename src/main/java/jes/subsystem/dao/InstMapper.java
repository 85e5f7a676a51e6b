/*
 * MyBatis mapper that returns every jes_inst row as an Inst, ordered by INST_ID.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.Inst;

import org.apache.ibatis.annotations.Select;

public interface InstMapper {

	@Select("select INST_ID instId,PARENT_INST_ID parentInstId,ENABLED enabled from jes_inst order by INST_ID")
	List<Inst> getAllInst();
}
