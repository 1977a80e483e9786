/*
 * A single shared cache of Analysis objects keyed by stock id. On the first request for a stock,
 * DbdAnalysisDao loads the analysis, and later calls reuse the cached result. Entries are never
 * evicted.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.persistence.DbdAnalysisDao;
import com.garverel.stocksmanager.model.Stock;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class StockDbCache {

    private static final StockDbCache instance = new StockDbCache();
    private final Map<Long, Analysis> cache = new HashMap<>();

    public static synchronized StockDbCache getInstance() {
        return instance;
    }

    private StockDbCache() {
    }

    /**
     * A null stock gives null. A null load result is not cached, so the next call for that stock
     * tries the load again.
     */
    @Nullable
    public Analysis getStockDb(Stock stock) {
        if(stock == null)  return null ;
        Long stockId = stock.getId();

        Analysis bdb = cache.get(stockId) ;
        if (bdb == null) {
            DbdAnalysisDao loader = new DbdAnalysisDao();
            bdb = loader.loadAnalysis(stock, 2);
            if (bdb != null)
                cache.put(stockId, bdb);
        }
        return bdb;
    }

}
