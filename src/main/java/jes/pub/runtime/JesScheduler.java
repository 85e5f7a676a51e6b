/*
 * Registers cron jobs with Spring's scheduler: one job for each jes.pub.runtime.Runnable bean, and
 * one that polls every SchedulerTaskContainer bean. On each poll, runDueTasks asks getDueDataDate
 * whether a task is due now. For a due task it then goes through checkRunned, runTask and
 * wirteLogger.
 */
package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.Frequence;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.stereotype.Component;

/**
 * 调度器：每个后台服务（jes.pub.runtime.Runnable）按 jes.cron.<bean名> 执行；
 * 按 jes.cron.schedulerTasks 轮询各 SchedulerTaskContainer 的任务，到期的执行一次。
 * cron先取Spring环境（系统属性等），再取jes.properties，"-"为不执行。
 */
@Component
public class JesScheduler implements SchedulingConfigurer {

	private static final Logger logger = Logger.getLogger(JesScheduler.class);

	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private Environment environment;

	@Override
	public void configureTasks(ScheduledTaskRegistrar registrar) {
		// Runnable here is jes.pub.runtime.Runnable from this package, not java.lang.Runnable;
		// each bean name becomes the suffix of its cron key.
		for (Map.Entry<String, Runnable> e : applicationContext.getBeansOfType(Runnable.class).entrySet()) {
			final String name = e.getKey();
			final Runnable service = e.getValue();
			registrar.addCronTask(() -> {
				logger.info("后台服务开始执行：" + name);
				try {
					// Services are started with a null parameter.
					service.run(null);
				} catch (Exception ex) {
					logger.error("后台服务执行失败：" + name, ex);
				}
			}, getCron(name));
		}
		registrar.addCronTask(this::runDueTasks, getCron("schedulerTasks"));
	}

	private String getCron(String name) {
		String key = "jes.cron." + name;
		// The Spring environment wins, jes.properties is the fallback, and "-" is used when
		// neither has the key.
		return environment.getProperty(key, JesConfig.getConfigValue(key, "-"));
	}

	/**
	 * 执行当前到期的全部调度任务
	 */
	public void runDueTasks() {
		// One timestamp for the whole pass, so every task is judged at the same instant.
		DateTime now = DateTime.now();
		for (SchedulerTaskContainer container : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
			for (AbstractScheduledTask task : container.list()) {
				String dataDate = getDueDataDate(task, now);
				if (dataDate == null) {
					continue;
				}
				try {
					// The poll repeats on every cron tick, so this check is what keeps one data
					// date from running twice.
					if (!task.checkRunned(dataDate)) {
						logger.info("调度任务到期执行：" + task.getTaskId() + "，数据日期【" + dataDate + "】");
						ScheduledTaskResult result = task.runTask(dataDate);
						task.wirteLogger(dataDate, result);
					}
				} catch (Throwable e) {
					// Logging per task lets the loop go on to the next task and the next
					// container.
					logger.error("调度任务执行失败：" + task.getTaskId(), e);
				}
			}
		}
	}

	/**
	 * 任务在其周期的计划开始日（数据日期前移offsetDay天，与任务日历一致）、开始时间之后到期，
	 * 返回到期周期的数据日期，未到期返回null
	 */
	static String getDueDataDate(AbstractScheduledTask task, DateTime now) {
		// Example, month with offsetDay 5: on 2025-01-26, adding 5 gives 2025-01-31, whose data
		// date 2025-01-31 minus 5 is today, so the result is 2025-01-31. On 2025-01-27 the check
		// gives 2025-01-26, not today, so the result is null. For day the check always matches and
		// the data date is today plus offsetDay.
		String today = DateUtil.formatDateTime(now, "yyyy-MM-dd");
		Frequence f = Frequence.getInstance(DateUtil.getOffsetDay(task.getOffsetDay(), today), task.getFrequenceType());
		if (f == null || !today.equals(DateUtil.getOffsetDay(-task.getOffsetDay(), f.getDataDate()))) {
			return null;
		}
		String startTime = task.getStartTime();
		if (StringUtil.isNotBlank(startTime) && DateUtil.formatDateTime(now, "HH:mm:ss").compareTo(startTime) < 0) {
			return null;
		}
		return f.getDataDate();
	}
}
