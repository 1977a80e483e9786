/*
 * Extends the tick price record with the stock it belongs to. The constructors hand the prices to
 * Tick. The stock stays null unless it is given through the (Stock, Tick) constructor or through
 * setStock.
 */
package com.garverel.quotes;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class Quote extends Tick {

	private Stock stock;

	public Quote() {
	}

	public Quote(Date date, double open, double high, double low, double close,
			long volume) {
		super(date, open, high, low, close, volume);
	}

	public Quote(Date date, double cours, long volume) {
		super(date, cours, volume);
	}

	public Quote(Stock stock, Tick tick) {
		super(tick);
		this.stock = stock;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}
}
