/*
 * Keeps every institution in the process cache under cache name and key BANK, built from
 * InstMapper on first use.
 */
package jes.pub.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import jes.pub.entity.Inst;
import jes.subsystem.dao.InstMapper;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;

/**
 * 登录相关的缓存数据
 */
public class Login {

	private static final String BANK = "BANK";
	static {
		// Runs when Login is first loaded, so the cache is registered before any lookup.
		CacheUtil.registerCache(BANK, "机构缓存");
	}

	/**
	 * 以机构号为键的全部机构
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Inst> getCachedBank(final InstMapper instMapper) {
		// Only a call that finds nothing cached uses its instMapper; later calls get the same map
		// whatever mapper they pass.
		return (Map<String, Inst>) CacheUtil.getCacheValue(BANK, BANK, new ObjectBuilder() {
			public Object getObject() {
				Map<String, Inst> bankMap = new LinkedHashMap<String, Inst>();
				for (Inst inst : instMapper.getAllInst()) {
					// LinkedHashMap keeps the query's INST_ID order; a repeated instId keeps its
					// last row.
					bankMap.put(inst.getInstId(), inst);
				}
				return bankMap;
			}
		});
	}
}
