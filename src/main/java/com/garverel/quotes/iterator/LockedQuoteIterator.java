/*
 * Holds a lock for the iterator's lifetime. The constructor acquires it and blocks until it is
 * free. close releases it even when closing the source throws, so close must be called to free the
 * lock.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.IOException;
import java.util.concurrent.locks.Lock;

public class LockedQuoteIterator implements QuoteIterator {
	private Lock lock;
	private QuoteIterator iterator;

	public LockedQuoteIterator(QuoteIterator iterator, Lock lock) {
		this.iterator = iterator;
		this.lock = lock;
		lock.lock();
	}

	@Override
	public Quote nextQuote() throws IOException {
		return iterator.nextQuote();
	}

	@Override
	public void close() {
		try {
			iterator.close();
		} finally {
			lock.unlock();
		}
	}

}
