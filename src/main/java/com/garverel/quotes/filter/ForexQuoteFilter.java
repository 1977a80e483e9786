/*
 * Keeps quotes inside a weekly window measured in Sydney local time. The window covers all of
 * Tuesday to Friday, Monday from 07:00 and Saturday before 07:00. The date must be non-null.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ForexQuoteFilter implements QuoteFilter {
	private TimeZone timezone = TimeZone.getTimeZone("Australia/Sydney");

	public ForexQuoteFilter() {
	}

	@Override
	public boolean accept(Quote quote) {
		return isWeekDay(quote.getDate());
	}

	boolean isWeekDay(Date date) {
		Calendar cal = Calendar.getInstance(timezone);
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// For example, a quote on Sunday or at Monday 06:59 Sydney time is rejected, while one at
		// Saturday 06:59 passes.
		return day >= Calendar.TUESDAY && day <= Calendar.FRIDAY
				|| day == Calendar.MONDAY && hour >= 7
				|| day == Calendar.SATURDAY && hour < 7;
	}
}
