package com.garverel.quotes.provider;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;

import java.io.IOException;
import java.util.Date;

/**
 * Fournisseur capable de servir les cours de clôture d'une place ou d'un segment entier.
 */
public interface MarketQuoteProvider extends QuoteProvider {

	/**
	 * One iterator covers every instrument of the exchange.
	 */
	QuoteIterator getEndOfDayQuotes(Exchange exchange, Date debut, Date fin) throws IOException;

	QuoteIterator getEndOfDayQuotes(Segment segment, Date debut, Date fin) throws IOException;
}
