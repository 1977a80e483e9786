package com.garverel.liveticks;

import com.garverel.stocksmanager.model.Stock;

/**
 * A trade shown in the flowing tables: its stock, price and volume, the previous close it is
 * compared with, its sequence number and its trend against the previous trade of the stock.
 */
public class Trade {

	private Stock stock;
	private double price;
	private long volume;
	private double previousClose;
	private long count;
	private Trend trend;

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public void setPreviousClose(double previousClose) {
		this.previousClose = previousClose;
	}

	/** Relative change from the previous close, NaN without a previous close. */
	public double getPcEcartClose() {
		// A previous close of 0, the field's default, means none. Example: price 105 against a
		// close of 100 gives 0.05. abs keeps the sign of the move when the close is negative.
		return previousClose != 0 ? (price - previousClose) / Math.abs(previousClose) : Double.NaN;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public Trend getTrend() {
		return trend;
	}

	public void setTrend(Trend trend) {
		this.trend = trend;
	}
}
