/*
 * Accepts a quote only when every wrapped filter accepts it. It stops at the first refusal, so
 * later filters never see that quote. With no filters it accepts everything.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

public class CombinedQuoteFilter implements QuoteFilter {
	private final QuoteFilter[] filters;

	public CombinedQuoteFilter(QuoteFilter... filters) {
		this.filters = filters;
	}

	@Override
	public boolean accept(Quote quote) {
		for (QuoteFilter filter : filters) {
			if (!filter.accept(quote)) {
				return false;
			}
		}
		return true;
	}
}
