/*
 * Plain mutable holder for a quantity, rank, active, paused and locked flags, start and end dates,
 * and an OrderState2 quote. The volume, quote-date and price getters keep no fields of their own
 * and read from the quote, so setQuote must be called before them.
 */
package com.garverel.axialfinance.trading.strategies;

import java.util.Date;

import com.garverel.broker.order.OrderState2;

public class TopBarState {

	private int quantity;
	private int rank;
	private boolean active;
	private Date startDate;
	private Date endDate;
	private boolean paused;
	private boolean locked;
	/**
	 * Source for getVolume through getAverage. Those getters throw NullPointerException while it
	 * is unset.
	 */
	private OrderState2 quote;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantite) {
		quantity = quantite;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rang) {
		rank = rang;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date dateDec) {
		startDate = dateDec;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date dateExp) {
		endDate = dateExp;
	}

	/**
	 * Each of these getters reads a different accessor of the stored quote rather than a field of
	 * this class.
	 */
	public int getVolume() {
		return quote.getCode();
	}

	public Date getQuoteDate() {
		return quote.getTime();
	}

	public double getHigh() {
		return quote.getAsk();
	}

	public double getLow() {
		return quote.getLastPrice();
	}

	public double getOpen() {
		return quote.getBid();
	}

	public double getClose() {
		return quote.getLow();
	}

	public double getAverage() {
		return quote.getHigh();
	}

	public OrderState2 getQuote() {
		return quote;
	}

	public void setQuote(OrderState2 cotation) {
		quote = cotation;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean suspendu) {
		paused = suspendu;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean verrouille) {
		locked = verrouille;
	}

}
