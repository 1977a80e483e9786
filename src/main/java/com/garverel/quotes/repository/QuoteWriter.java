package com.garverel.quotes.repository;

import com.garverel.quotes.Quote;

import java.io.IOException;

/**
 * Destination des cours copiés depuis un QuoteIterator.
 */
public interface QuoteWriter {

	/**
	 * Receives one quote per call; a failure ends the copy with the IOException.
	 */
	void write(Quote quote) throws IOException;
}
