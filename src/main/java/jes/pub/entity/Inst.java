/*
 * Institution row read by InstMapper.getAllInst, whose column aliases match these properties;
 * Login caches these rows by instId.
 */
package jes.pub.entity;

/**
 * 机构
 */
public class Inst {

	private String instId;
	/**
	 * Refers to another row's instId; nothing here checks that that row exists.
	 */
	private String parentInstId;
	private String enabled;

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
