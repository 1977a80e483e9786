/*
 * Stamps every quote from the source with one fixed stock. It changes the quote in place,
 * replacing any stock the quote had, and passes null through as the end of the stream.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;

public class StockQuoteIterator implements QuoteIterator {
	private Stock stock;
	private QuoteIterator iterator;

	public StockQuoteIterator(Stock stock, QuoteIterator iterator) {
		this.stock = stock;
		this.iterator = iterator;
	}

	@Override
	public Quote nextQuote() throws IOException {
		Quote quote = iterator.nextQuote();
		if (quote != null) {
			quote.setStock(stock);
		}
		return quote;
	}

	@Override
	public void close() {
		iterator.close();
	}
}
