/*
 * Keeps quotes only while their dates strictly increase. It remembers the last accepted quote and
 * rejects any undated quote, or any quote not after that one, logging a warning when trace is on.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

import java.util.Date;
import java.util.logging.Logger;

public class ConsistencyQuoteFilter implements QuoteFilter {
	private Logger log = Logger.getLogger(getClass().getName());

	private final boolean trace;
	private Quote previousQuote;

	public ConsistencyQuoteFilter() {
		this(true);
	}

	public ConsistencyQuoteFilter(boolean trace) {
		this.trace = trace;
	}

	@Override
	public boolean accept(Quote quote) {
		Date date = quote.getDate();
		if (date == null) {
			return false;
		}
		if (previousQuote != null) {
			Date previousDate = previousQuote.getDate();
			// Equal dates are rejected too: of two quotes both at 10:00, only the first is kept.
			if (previousDate != null && !previousDate.before(date)) {
				if (trace) {
					log.warning("Quote non valide, la date ne suit pas celle du cours précédent ("
							+ previousQuote + ") : " + quote);
				}
				return false;
			}
		}
		// Only accepted quotes become the reference, so one rejected quote does not shift later
		// checks.
		previousQuote = quote;
		return true;
	}
}
