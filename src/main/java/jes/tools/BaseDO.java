/*
 * Serializable base class with a fixed serialVersionUID and no state.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 数据对象基类
 */
public abstract class BaseDO implements Serializable {

	private static final long serialVersionUID = 1L;
}
