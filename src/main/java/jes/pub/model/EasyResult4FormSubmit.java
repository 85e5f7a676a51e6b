/*
 * ResultMsg subtype for form submissions; it adds no state and only passes success and message up.
 */
package jes.pub.model;

/**
 * 表单提交结果
 */
public class EasyResult4FormSubmit extends ResultMsg {

	public EasyResult4FormSubmit(boolean success, String msg) {
		super(success, msg);
	}
}
