/*
 * Adapts a Java collection or iterator to QuoteIterator. It returns null once exhausted or when
 * built from null, and close does nothing.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class CollectionQuoteIterator implements QuoteIterator, Serializable {
	private Iterator<Quote> it;
	/**
	 * Holds the collection size at construction. It stays 0 when built from an Iterator or from
	 * null, and it does not drop as quotes are read.
	 */
	private int size;

	public CollectionQuoteIterator(Collection<Quote> collection) {
		if (collection != null) {
			it = collection.iterator();
			size = collection.size();
		}
	}

	public CollectionQuoteIterator(Iterator<Quote> iterator) {
		this.it = iterator;
	}

	@Override
	public Quote nextQuote() throws IOException {
		return it != null && it.hasNext() ? it.next() : null;
	}

	@Override
	public void close() {
	}

	public int size() {
		return size;
	}
}
