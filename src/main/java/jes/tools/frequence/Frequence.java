/*
 * Value type for one day or one month period. getInstance finds the period that holds a date,
 * getDataDate gives its closing date, and next and prev step by whole periods.
 */
package jes.tools.frequence;

import org.joda.time.LocalDate;

/**
 * 一个频度周期（日或月），日期格式为yyyy-MM-dd
 */
public class Frequence {

	private final FrequenceType type;
	/* 周期的第一天 */
	private final LocalDate begin;

	private Frequence(FrequenceType type, LocalDate begin) {
		this.type = type;
		this.begin = begin;
	}

	/**
	 * 包含该日期的周期，频度为空时返回null
	 */
	public static Frequence getInstance(String date, FrequenceType type) {
		if (type == null) {
			return null;
		}
		LocalDate d = LocalDate.parse(date);
		// A month period starts on day 1, e.g. 2025-02-17 gives begin 2025-02-01; LocalDate.parse
		// rejects text that is not yyyy-MM-dd.
		return new Frequence(type, type == FrequenceType.month ? d.withDayOfMonth(1) : d);
	}

	/**
	 * 周期的数据日期：日为当天，月为当月最后一天
	 */
	public String getDataDate() {
		LocalDate d = type == FrequenceType.month ? begin.dayOfMonth().withMaximumValue() : begin;
		return d.toString("yyyy-MM-dd");
	}

	public Frequence prev() {
		return prev(1);
	}

	public Frequence prev(int n) {
		return next(-n);
	}

	/**
	 * 之后第n个周期，next(0)为本周期
	 */
	public Frequence next(int n) {
		// Stepping from the first day avoids month-end clamping: 2025-01-01 plus one month is
		// 2025-02-01, whose data date is 2025-02-28.
		return new Frequence(type, type == FrequenceType.month ? begin.plusMonths(n) : begin.plusDays(n));
	}
}
