package com.garverel.quotes.provider;

import com.garverel.quotes.QuoteType;
import com.garverel.stocksmanager.model.Stock;

/**
 * Choisit le fournisseur à utiliser selon l'instrument et le type de cours demandé.
 */
public interface QuoteProviderSelector {

	/**
	 * Returns null when no provider fits; callers treat that as no quotes.
	 */
	QuoteProvider getProvider(QuoteType requestType, Stock stock);
}
