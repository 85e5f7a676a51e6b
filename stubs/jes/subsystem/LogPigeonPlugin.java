package jes.subsystem;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the mail and message service (not part of this module): each notice, its event
 * code and values, goes to the log.
 */
@Component
public class LogPigeonPlugin implements PigeonPlugin {

	private static final Logger logger = Logger.getLogger(LogPigeonPlugin.class);

	@Override
	public void afterTaskTrigger(String eventCode, Map<String, String> params) {
		logger.info("通知【" + eventCode + "】" + params);
	}
}
