package com.garverel.quotes.provider;

/**
 * Fournisseur qui accepte plusieurs demandes simultanées.
 */
public interface ConcurrentQuoteProvider extends QuoteProvider {

	/**
	 * Nombre de demandes qui peuvent être faites en même temps.
	 */
	int getConcurrencyLevel();
}
