/*
 * Answers every request with the shared empty iterator, whatever the stock and dates; neither
 * method declares IOException, so callers holding this type need no error handling.
 */
package com.garverel.quotes.provider;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

/**
 * Fournisseur sans aucun cours.
 */
public class EmptyQuoteProvider implements QuoteProvider {

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) {
		return QuoteIteratorUtils.EMPTY_ITERATOR;
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) {
		return QuoteIteratorUtils.EMPTY_ITERATOR;
	}
}
