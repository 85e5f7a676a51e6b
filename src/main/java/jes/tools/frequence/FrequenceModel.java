/*
 * Builds the frequency options for a form: one map per FrequenceType in declaration order, with id
 * set to the enum name.
 */
package jes.tools.frequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单可选的任务频度
 */
public class FrequenceModel {

	public static List<Map<String, String>> getFreqs(String ssId) {
		List<Map<String, String>> freqs = new ArrayList<Map<String, String>>();
		for (FrequenceType t : FrequenceType.values()) {
			Map<String, String> freq = new HashMap<String, String>();
			freq.put("id", t.name());
			// Every type other than day is labelled 月.
			freq.put("name", t == FrequenceType.day ? "日" : "月");
			freqs.add(freq);
		}
		return freqs;
	}
}
