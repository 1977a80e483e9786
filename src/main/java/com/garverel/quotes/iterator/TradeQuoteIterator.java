/*
 * Groups trades into one-minute quotes at construction time, then serves them from a list. Trades
 * need non-null dates and should arrive in date order. Each trade is added to the current quote
 * unless it falls at least one minute after that quote's start.
 */
package com.garverel.quotes.iterator;

import com.garverel.quotes.Quote;
import com.garverel.quotes.Trade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TradeQuoteIterator implements QuoteIterator {
	private static final long ONE_MINUTE = 60000;
	private QuoteIterator iterator;

	public TradeQuoteIterator(Collection<Trade> trades) {
		List<Quote> quotes = new ArrayList<Quote>();
		Quote quote = null;
		long tradeTime = 0;
		for (Trade trade : trades) {
			// For example, trades at 10:00:30, 10:00:59 and 10:01:05 give quotes at 10:00 and
			// 10:01. An earlier trade arriving out of order joins the current quote.
			if (quote == null || trade.getDate().getTime() >= tradeTime + ONE_MINUTE) {
				tradeTime = trade.getDate().getTime();
				tradeTime -= tradeTime % ONE_MINUTE;
				quote = new Quote();
				quote.setStock(trade.getStock());
				quote.setDate(new Date(tradeTime));
				quotes.add(quote);
			}
			quote.add(trade);
		}
		this.iterator = new CollectionQuoteIterator(quotes);
	}

	@Override
	public Quote nextQuote() throws IOException {
		return iterator.nextQuote();
	}

	@Override
	public void close() {
	}
}
