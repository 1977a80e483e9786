/*
 * Holds one trade's dates, its entry and exit prices and whether it is closed; callers set every
 * field.
 */
package com.garverel.axialfinance.trading.strategies;

import java.util.Date;

public class TradeRecord {

	private Date startDate;
	private Date endDate;
	private double exitPrice;
	private double entryPrice;
	
	private boolean closed;

	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public double getExitPrice() {
		return exitPrice;
	}
	public void setExitPrice(double exitPrice) {
		this.exitPrice = exitPrice;
	}
	public double getEntryPrice() {
		return entryPrice;
	}
	public void setEntryPrice(double entryPrice) {
		this.entryPrice = entryPrice;
	}
	public boolean isClosed() {
		return closed;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * Per-unit difference with no side handling, e.g. entry 10 and exit 12.5 give 2.5; while
	 * exitPrice is unset it is 0, so the result is minus the entry price.
	 */
	public double getProfit() {
		return exitPrice - entryPrice;
	}
}
