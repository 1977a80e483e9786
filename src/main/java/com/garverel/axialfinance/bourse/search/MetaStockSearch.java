/*
 * Chooses the search engine on each call: the Lucene index when InstrumentIndexManager reports it
 * open and non-empty, otherwise the local database search. It then logs the query with the chosen
 * engine's name and delegates to it.
 */
package com.garverel.axialfinance.bourse.search;

import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Implémentation de la recherche composite.
 */
public class MetaStockSearch implements StockSearchProvider {

	protected Logger logger = Logger.getLogger(getClass().getName());

	@Override
	public String getName() {
		return "Meta";
	}

	/**
	 * Constructeur.
	 */
	public MetaStockSearch() {
		
	}
	
	@Override
	public Collection<Stock> search(String text, Exchange marche, SegmentType secteur) {
		StockSearchProvider provider = chooseProvider();
		logger.info("Recherche des instruments : " + text + " (" + provider.getName() + ")");
		return provider.search(text, marche, secteur);
	}
	
	/**
	 * Renvoie l'implémentation à utiliser.
	 * @return Provider de recherche à utiliser.
	 */
	private StockSearchProvider chooseProvider() {
		InstrumentIndexManager indexManager = InstrumentIndexManager.getInstance();
		// A new provider is built on every search, so an index that becomes available later is
		// used from the next search on.
		if (indexManager.isAvailable()) {
			return new LuceneStockSearch();
		} else {
			return new HsqlStockSearch();
		}
	}
	
}
