package com.garverel.quotes.provider;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

/**
 * Fournisseur des transactions d'un instrument pour une journée.
 */
public interface TradeProvider {

	/**
	 * date picks the day; a period needs one call per day.
	 */
	Collection<Trade> getTrades(Stock stock, Date date) throws IOException;
}
