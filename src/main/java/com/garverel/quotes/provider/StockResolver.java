package com.garverel.quotes.provider;

import com.garverel.stocksmanager.model.Stock;

/**
 * Associe à l'identifiant renvoyé par un serveur de cours (ISIN, code...) l'instrument
 * correspondant, ou null s'il est inconnu.
 */
public interface StockResolver {

	/**
	 * Callers must check for null before using the result.
	 */
	Stock resolve(String id);
}
