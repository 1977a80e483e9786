/*
 * Decorates another provider: each request goes to it with the same stock and dates, and the
 * iterator it returns is wrapped in a FilterQuoteIterator that applies the filter.
 */
package com.garverel.quotes.provider;

import com.garverel.quotes.filter.QuoteFilter;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;

/**
 * Ne laisse passer que les cours du fournisseur acceptés par le filtre.
 */
public class FilterQuoteProvider implements QuoteProvider {

	private final QuoteProvider provider;
	private final QuoteFilter filter;

	public FilterQuoteProvider(QuoteProvider provider, QuoteFilter filter) {
		this.provider = provider;
		this.filter = filter;
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		// An IOException from the wrapped provider propagates before any FilterQuoteIterator is
		// built, and both request kinds share the same filter.
		return new FilterQuoteIterator(filter, provider.getEndOfDayQuotes(stock, debut, fin));
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return new FilterQuoteIterator(filter, provider.getIntradayQuotes(stock, debut, fin));
	}
}
