/*
 * Accepts non-null dated quotes whose date falls from debut to fin, both ends included. Null
 * bounds make before/after throw NullPointerException.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

import java.util.Date;

public class DateQuoteFilter implements QuoteFilter {
	protected Date debut;
	protected Date fin;

	public DateQuoteFilter(Date debut, Date fin) {
		this.debut = debut;
		this.fin = fin;
	}

	@Override
	public boolean accept(Quote quote) {
		return quote != null && quote.getDate() != null
				&& !quote.getDate().before(debut)
				&& !quote.getDate().after(fin);
	}
}
