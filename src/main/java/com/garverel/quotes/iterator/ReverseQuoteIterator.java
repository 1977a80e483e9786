/*
 * Returns the source's quotes in reverse order. The first call drains the whole source into a
 * list, reverses the list and then serves the quotes from it.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReverseQuoteIterator implements QuoteIterator {
	private QuoteIterator iterator;
	private List<Quote> quotes;

	public ReverseQuoteIterator(QuoteIterator iterator) {
		this.iterator = iterator;
	}

	@Override
	public Quote nextQuote() throws IOException {
		if (quotes == null) {
			quotes = new ArrayList<Quote>();
			QuoteIteratorUtils.copy(iterator, quotes);
			Collections.reverse(quotes);
			// From here on, the iterator field points at the reversed list, no longer at the
			// original source.
			iterator = new CollectionQuoteIterator(quotes);
		}
		return iterator.nextQuote();
	}

	@Override
	public void close() {
	}
}
