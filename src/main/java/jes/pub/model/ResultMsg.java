/*
 * Immutable pair of a success flag and a message, both fixed at construction.
 */
package jes.pub.model;

/**
 * 操作结果
 */
public class ResultMsg {

	private final boolean success;
	private final String msg;

	public ResultMsg(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	/**
	 * Uses an empty message instead of null.
	 */
	public static ResultMsg getSuccessOnly() {
		return new ResultMsg(true, "");
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
