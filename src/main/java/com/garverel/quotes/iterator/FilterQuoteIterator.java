/*
 * Wraps a quote source and returns only the quotes the filter accepts, pulling and discarding the
 * rejected ones. The constructors differ only in how the filters are passed. Several filters are
 * merged into a CombinedQuoteFilter, which applies them in the order given.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.CombinedQuoteFilter;
import com.garverel.quotes.filter.QuoteFilter;

import java.io.IOException;
import java.io.Serializable;

public class FilterQuoteIterator implements QuoteIterator, Serializable {

	private final QuoteIterator iterator;

	private final QuoteFilter filter;

	public FilterQuoteIterator(QuoteIterator iterator, QuoteFilter... filters) {
		this.iterator = iterator;
		this.filter = new CombinedQuoteFilter(filters);
	}

	public FilterQuoteIterator(QuoteFilter filter, QuoteIterator iterator) {
		this.iterator = iterator;
		this.filter = filter;
	}

	public FilterQuoteIterator(QuoteFilter filter1, QuoteFilter filter2,
			QuoteIterator iterator) {
		this.iterator = iterator;
		this.filter = new CombinedQuoteFilter(filter1, filter2);
	}

	public FilterQuoteIterator(QuoteFilter filter1, QuoteFilter filter2,
			QuoteFilter filter3, QuoteIterator iterator) {
		this.iterator = iterator;
		this.filter = new CombinedQuoteFilter(filter1, filter2, filter3);
	}

	@Override
	public Quote nextQuote() throws IOException {
		Quote quote;
		// Returns null once the source runs out, even if quotes were skipped just before. Stateful
		// filters see every pulled quote, in source order.
		while ((quote = iterator.nextQuote()) != null) {
			if (filter.accept(quote)) {
				break;
			}
		}
		return quote;
	}

	@Override
	public void close() {
		// Closing is delegated, so closing this wrapper also closes the wrapped source.
		iterator.close();
	}

}
