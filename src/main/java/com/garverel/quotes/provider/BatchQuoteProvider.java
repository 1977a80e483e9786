package com.garverel.quotes.provider;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

/**
 * Fournisseur capable de servir les cours de clôture de plusieurs instruments en une demande ;
 * chaque cours porte l'instrument auquel il se rapporte.
 */
public interface BatchQuoteProvider extends QuoteProvider {

	/**
	 * Quotes of all the stocks come through one iterator, so each quote carries its own stock.
	 */
	QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException;
}
