/*
 * Moves the inclusive end one day later on a UTC calendar. For example, with debut and fin both
 * set to a midnight, the filter accepts that whole day up to and including the next midnight.
 */
package com.garverel.quotes.filter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DayQuoteFilter extends DateQuoteFilter {

	public DayQuoteFilter(Date day) {
		this(day, day);
	}

	public DayQuoteFilter(Date debut, Date fin) {
		super(null, null);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(fin);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		this.debut = debut;
		this.fin = cal.getTime();
	}
}
