/*
 * Rejects quotes that fall on Saturday or Sunday by the UTC calendar. A null date makes
 * Calendar.setTime throw.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

import java.util.Calendar;
import java.util.TimeZone;

public class WeekendQuoteFilter implements QuoteFilter {
	@Override
	public boolean accept(Quote quote) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(quote.getDate());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}
}
