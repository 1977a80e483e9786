package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;

import java.io.Closeable;
import java.io.IOException;

public interface QuoteIterator extends Closeable {
	/**
	 * Returns null when no quotes are left.
	 */
	Quote nextQuote() throws IOException;

	/**
	 * Ferme l'itérateur même s'il n'a pas été parcouru jusqu'au bout.
	 */
	void close();
}
