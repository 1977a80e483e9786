/*
 * Pairs a stock with a periodicity so that both travel together as one value; both fields are
 * final and are set only in the constructor.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.stocksmanager.model.Stock;

public class StockPeriod {

	private final Stock stock;
	private final Periodicite period;

	public StockPeriod( Stock stock, Periodicite period ) {
		this.stock = stock;
		this.period = period;
	}

	public Stock getStock() {
		return stock;
	}

	public Periodicite getPeriod() {
		return period;
	}
}
