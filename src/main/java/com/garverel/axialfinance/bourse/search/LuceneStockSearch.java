/*
 * Searches the instrument index held by InstrumentIndexManager and wraps each hit as an
 * InstrumentRefStock. It returns at most 100 matches, filtered to one exchange when a market is
 * given. The segment argument is not used. On an IOException the error is logged and an empty list
 * is returned, since results are only added after the search succeeds.
 */
package com.garverel.axialfinance.bourse.search;

import com.garverel.instrument_qs.InstrumentSearchRequest;
import com.garverel.instrument_qs.InstrumentSearchResult;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * Moteur de recherche utilisant Apache Lucene.
 */
public class LuceneStockSearch implements StockSearchProvider {

	protected Logger logger = Logger.getLogger(getClass().getName());

	@Override
	public String getName() {
		return "Lucene";
	}

	public LuceneStockSearch() {
	}
	
	@Override
	public Collection<Stock> search(String text, Exchange marche, SegmentType secteur) {
		List<Stock> stocks = new ArrayList<>();
		try {
			InstrumentSearchRequest request = new InstrumentSearchRequest(text).limit(100);
			if (marche != null) {
				// The filter takes an array, so a single exchange is passed as a one-element
				// array.
				request.withExchanges(new int[] { marche.getId() });
			}
			InstrumentSearchResult result = InstrumentIndexManager.getInstance().search(request);
			result.getInstrumentRefs().forEach((instrument) -> stocks.add(new InstrumentRefStock(instrument)));
		} catch (IOException e) {
			logger.severe("Erreur lors de la recherche : " + e.getMessage());
		}
		return stocks;
	}
	
}
