/*
 * Truncates each quote's time down to the whole minute by changing its Date object in place.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.util.Date;

public class TimeRoundingQuoteIterator implements QuoteIterator {
	private QuoteIterator iterator;

	public TimeRoundingQuoteIterator(QuoteIterator iterator) {
		this.iterator = iterator;
	}

	@Override
	public Quote nextQuote() throws IOException {
		Quote quote = iterator.nextQuote();
		if (quote != null) {
			Date date = quote.getDate();
			// For example, 10:15:42.500 becomes 10:15:00.000, and anything sharing that Date sees
			// the change. For times before 1970 the remainder is negative, so the time moves later
			// instead.
			date.setTime(date.getTime() - date.getTime() % 60_000);
		}
		return quote;
	}

	@Override
	public void close() {
		iterator.close();
	}
}
