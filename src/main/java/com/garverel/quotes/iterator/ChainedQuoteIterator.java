/*
 * Reads several quote iterators one after another as a single stream. Each source is closed when
 * it runs dry, and then the next one is taken. With failOnError off, each source is wrapped so
 * that an error only ends that source.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class ChainedQuoteIterator implements QuoteIterator {
	private Iterator<QuoteIterator> iterators;
	/**
	 * Checked when a source is taken, so changing it affects only the sources opened afterwards.
	 */
	private boolean failOnError = true;

	private QuoteIterator quoteIterator;

	public ChainedQuoteIterator(Collection<QuoteIterator> collection) {
		if (collection != null) {
			iterators = collection.iterator();
		}
	}

	public ChainedQuoteIterator(Iterator<QuoteIterator> iterator) {
		this.iterators = iterator;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	@Override
	public Quote nextQuote() throws IOException {
		Quote q = null;
		// The loop skips empty sources. It ends only with a quote in hand, or with null once no
		// source remains.
		while ((quoteIterator == null || (q = quoteIterator.nextQuote()) == null)
				&& iterators != null && iterators.hasNext()) {
			close();
			quoteIterator = iterators.next();
			if (!failOnError) {
				quoteIterator = new InfallibleQuoteIterator(quoteIterator);
			}
		}
		return q;
	}

	@Override
	public void close() {
		if (quoteIterator != null) {
			quoteIterator.close();
		}
	}
}
