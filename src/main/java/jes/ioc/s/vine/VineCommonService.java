package jes.ioc.s.vine;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class VineCommonService {
	private static final Logger logger = Logger.getLogger(VineCommonService.class);

	/**
	 * Returns the next file sequence for objCode and dt, formatted with pattern such as "%02d".
	 * synchronized serialises calls on this instance only.
	 */
	public synchronized String getFileSeq(String objCode, String dt, String pattern) {
		
		String seq = "01";
		boolean flag = true ;
		
		String sel = "select SEQ from grzx_file_seq where tt_objcode = ? and DT = ?";
		List lst = JdbcSupportDAO.getJdbcTemplate().queryForList(sel, new Object[] { objCode, dt });
		if(lst.size() > 0){
		   Map map = (Map)lst.get(0);
		   if(null != map.get("SEQ") && !"".equals(map.get("SEQ"))){
			   int storedSeq = Integer.parseInt((String)map.get("SEQ"));
			   // Stored "07" with "%02d" becomes "08", which is both saved and returned. SEQ must
			   // parse as an int.
			   seq = String.format(pattern, storedSeq+1) ; 
			   sel = "update grzx_file_seq set SEQ = ? where TT_OBJCODE = ? and DT = ?";
			   JdbcSupportDAO.getJdbcTemplate().update(sel, new Object[] { seq, objCode, dt });
		   }else{
			   flag = false;
		   }
		}else{
		    flag = false ;
		} 
		
		// no usable sequence row yet: store the initial value
		if(flag == false){
		   sel = "insert into grzx_file_seq(TT_OBJCODE,DT,SEQ) values(?,?,?)";
		   JdbcSupportDAO.getJdbcTemplate().update(sel, new Object[] { objCode, dt, seq });
		   seq = String.format(pattern, Integer.parseInt(seq)) ;
		}
	    
		return seq ; 
	}
}
