/*
 * Supplies web-socket managers to CaltaRexQuoteProvider: the EOD type gets a history manager and
 * any other type gets a tick-history manager. The provider reports a concurrency level of 1. Its
 * two quote methods are synchronized on the instance, so one provider runs only one request at a
 * time.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.dbc.WebSocketHistoryManager;
import com.caltarex.jstandard.managers.dbc.WebSocketTickHistoryManager;

import java.io.IOException;
import java.util.Date;

public class CaltaRexWebSocketQuoteProvider extends CaltaRexQuoteProvider {

	public CaltaRexWebSocketQuoteProvider(String username, String password) {
		super(username, password);
	}

	@Override
	protected ResourceManager createManager(QuoteType type) throws ResourceManagerException {
		// Only EOD is checked here, so intraday and any other quote type fall through to the
		// tick-history manager.
		if (type == QuoteType.EOD) {
			return new WebSocketHistoryManager("wss://quotes-relay.example/history");
		}
		return new WebSocketTickHistoryManager("wss://quotes-relay.example/tickhistory");

	}

	@Override
	public int getConcurrencyLevel() {
		return 1;
	}

	@Override
	public synchronized QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return super.getEndOfDayQuotes(stock, debut, fin);
	}

	@Override
	public synchronized QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return super.getIntradayQuotes(stock, debut, fin);
	}

}
