/*
 * Turns server identifiers into Stock objects, caching one instance per identifier so that
 * repeated records share it.
 */
package com.garverel.quotes.provider.abcbourse;

import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.Stock;

import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class ABCBourseStockResolver implements StockResolver {

	private final Exchange exchange = new Exchange();
	private final Map<String, Stock> stocks;
	
	ABCBourseStockResolver() {
		exchange.setId(1);
		exchange.setNom("Euronext Paris");
		exchange.setPays(new Pays("FR"));
		exchange.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		stocks = new TreeMap<String, Stock>();
	}
	
	@Override
	public Stock resolve(String id) {
		Stock stock = stocks.get(id);
		if (stock == null) {
			// A new stock gets the identifier as its ISIN and the single Paris exchange built in
			// the constructor, which every resolved stock shares.
			stock = new Stock();
			stock.setIsin(id);
			stock.setExchange(exchange);
			stocks.put(id, stock);
		}
		return stock;
	}

}
