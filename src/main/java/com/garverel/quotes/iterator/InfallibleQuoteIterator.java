/*
 * Turns any failure of the wrapped iterator into the end of the stream. The first Throwable is
 * kept and printed. Every later call returns null without touching the source again.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;

class InfallibleQuoteIterator implements QuoteIterator {
	private QuoteIterator iterator;
	private Throwable e;

	InfallibleQuoteIterator(QuoteIterator quoteIterator) {
		iterator = quoteIterator;
	}

	@Override
	public Quote nextQuote() throws IOException {
		if (e != null) {
			return null;
		}
		try {
			return iterator.nextQuote();
		} catch (Throwable e) {
			this.e = e;
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void close() {
		iterator.close();
	}
}
