/*
 * A single trade of a stock at one instant, holding a price (cours) and a volume. Trades sort by
 * date, clone field by field, and count as valid only when they have a date and a positive price.
 */
package com.garverel.quotes;

import com.garverel.stocksmanager.model.Stock;

import java.io.Serializable;
import java.util.Date;

public class Trade implements Comparable<Trade>, Cloneable, Serializable {
	private Stock stock;
	private Date date;
	private double cours;
	private long volume;

	public Trade() {
	}

	public Trade(Stock stock, Date date, double cours, long volume) {
		this.stock = stock;
		this.date = date;
		this.cours = cours;
		this.volume = volume;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getCours() {
		return cours;
	}

	public void setCours(double cours) {
		this.cours = cours;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	/**
	 * Volume is not checked, so a trade with a date, a price of 3.5 and a volume of 0 is valid.
	 */
	public boolean isValid() {
		return date != null && cours > 0;
	}

	@Override
	public int compareTo(Trade trade) {
		// Throws NullPointerException if either date is null, so a list should hold only valid
		// trades before it is sorted.
		return this.date.compareTo(trade.date);
	}

	@Override
	public Trade clone() {
		try {
			// The copy shares the same Stock and Date objects with the original, so calling
			// setTime on one date changes both.
			Trade trade = (Trade) super.clone();
			trade.stock = stock;
			trade.date = date;
			trade.cours = cours;
			trade.volume = volume;
			return trade;
		} catch (CloneNotSupportedException e) {
			// Cannot happen in practice, because the class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "[Trade stock=" + stock + " date=" + date + " cours=" + cours
				+ " volume=" + volume + "]";
	}

}
