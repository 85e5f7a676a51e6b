/*
 * Background service base; JesScheduler runs each bean of this type by cron and passes null.
 */
package jes.pub.runtime;

/**
 * 后台服务：由调度器按配置的cron执行
 */
public abstract class Runnable {

	public abstract void run(String params);
}
