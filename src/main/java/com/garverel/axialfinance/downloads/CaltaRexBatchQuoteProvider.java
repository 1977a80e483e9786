package com.garverel.axialfinance.downloads;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.BatchQuoteProvider;
import com.garverel.quotes.provider.GenericBatchQuoteProvider;
import com.garverel.quotes.provider.caltarex.CaltaRexWebSocketQuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

/**
 * Fournisseur caltaRex en mode WebSocket (propriété caltarex.websocket) servant aussi les lots de
 * valeurs, demandées l'une après l'autre sur la même connexion.
 */
public class CaltaRexBatchQuoteProvider extends CaltaRexWebSocketQuoteProvider implements BatchQuoteProvider {

	public CaltaRexBatchQuoteProvider(String username, String password) {
		super(username, password);
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException {
		// A new wrapper around this instance is made per call, so nothing carries over between
		// batches. Each stock's request goes through this provider's connection.
		return new GenericBatchQuoteProvider(this).getEndOfDayQuotes(stocks, debut, fin);
	}
}
