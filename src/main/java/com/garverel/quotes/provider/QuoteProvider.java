package com.garverel.quotes.provider;

import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;

/**
 * Fournisseur de cours d'un instrument : cours de clôture ou intrajournaliers sur une période.
 */
public interface QuoteProvider {

	/**
	 * Cours de clôture de l'instrument entre les deux dates.
	 */
	QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException;

	/**
	 * Cours intrajournaliers de l'instrument entre les deux dates.
	 */
	QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException;
}
