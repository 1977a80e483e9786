/*
 * Keeps quotes whose stock matches one of the given stocks. A match is either equality with a
 * member of the collection or a shared ISIN. ISIN keys come only from stocks that have both an
 * exchange id and an ISIN.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StockQuoteFilter implements QuoteFilter {
	private final Collection<Stock> stocks;
	private final Set<String> keys = new HashSet<String>();

	public StockQuoteFilter(Collection<Stock> stocks) {
		this.stocks = stocks;
		for (Stock stock : stocks) {
			String key = getKey(stock);
			if (key != null) {
				keys.add(key);
			}
		}
	}

	@Override
	public boolean accept(Quote quote) {
		Stock stock = quote.getStock();
		return stock != null
				&& (stocks.contains(stock) || keys.contains(getKey(stock)));
	}

	private String getKey(Stock stock) {
		// Returns null when either field is missing. Null is never stored in keys, so such a stock
		// can match only through the collection.
		return stock.getExchangeId() == null || stock.getIsin() == null ? null
				: stock.getIsin();
	}
}
