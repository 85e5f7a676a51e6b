/*
 * Unchecked exception that carries only a message.
 */
package jes.pub.runtime;

/**
 * 供日志定位问题的异常
 */
public class JesDebugException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesDebugException(String message) {
		super(message);
	}
}
