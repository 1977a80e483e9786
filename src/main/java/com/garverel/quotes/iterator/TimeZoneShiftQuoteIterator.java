/*
 * Replaces each quote's date with a new Date. The new date is midnight, in the target zone, of the
 * calendar day the old date falls on in the original zone, which is UTC unless given.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneShiftQuoteIterator implements QuoteIterator {
	private QuoteIterator iterator;
	private TimeZone originalTimezone = TimeZone.getTimeZone("UTC");
	private TimeZone targetTimezone;

	public TimeZoneShiftQuoteIterator(QuoteIterator iterator, TimeZone timezone) {
		this.iterator = iterator;
		this.targetTimezone = timezone;
	}

	public TimeZoneShiftQuoteIterator(QuoteIterator iterator,
			TimeZone targetTimezone, TimeZone originalTimezone) {
		this.iterator = iterator;
		this.originalTimezone = originalTimezone;
		this.targetTimezone = targetTimezone;
	}

	@Override
	public Quote nextQuote() throws IOException {
		Quote quote = iterator.nextQuote();
		if (quote != null) {
			quote.setDate(shiftDate(quote.getDate()));
		}
		return quote;
	}

	@Override
	public void close() {
		iterator.close();
	}

	protected Date shiftDate(Date date) {
		// Only the year, month and day in the original zone are kept; the time of day is dropped.
		Calendar tmpCalendar = Calendar.getInstance(originalTimezone);
		tmpCalendar.setTime(date);

		int year = tmpCalendar.get(Calendar.YEAR);
		int month = tmpCalendar.get(Calendar.MONTH);
		int day = tmpCalendar.get(Calendar.DAY_OF_MONTH);

		tmpCalendar = Calendar.getInstance(targetTimezone);

		// For example, an instant at 23:30 UTC keeps its UTC day. With a UTC+1 target, the result
		// is that day's local 00:00, which is 23:00 UTC on the previous day.
		tmpCalendar.set(year, month, day, 0, 0, 0);
		// getInstance starts from the current time, and set leaves its milliseconds in place, so
		// they are cleared here to get an exact midnight.
		tmpCalendar.clear(Calendar.MILLISECOND);
		return tmpCalendar.getTime();
	}

}
