package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.DateHelper;

import java.util.Date;

/**
 * Mutable holder for one position row. Every field starts at Java's default (null, 0 or false)
 * until set.
 */
public class PositionSummary {

	private Date date;
	private int rank;
	private double netProfit;
	private boolean closed;
	private boolean open;
	private boolean reversed;
	private boolean valid;
	private double price;
	private double quantity;
	private double fees;
	private double amount;
	private double exitPrice;
	private int direction;
	private int count;
	
	
	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}
	
	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}
	
	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	/**
	 * @return the netProfit
	 */
	public double getNetProfit() {
		return netProfit;
	}
	
	/**
	 * @param netProfit the netProfit to set
	 */
	public void setNetProfit(double netProfit) {
		this.netProfit = netProfit;
	}
	
	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	
	/**
	 * @param price the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * @return the quantity
	 */
	public double getQuantity() {
		return quantity;
	}
	
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * @return the fees
	 */
	public double getFees() {
		return fees;
	}
	
	/**
	 * @param fees the fees to set
	 */
	public void setFees(double fees) {
		this.fees = fees;
	}
	
	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}
	
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	/**
	 * @return the exitPrice
	 */
	public double getExitPrice() {
		return exitPrice;
	}
	
	/**
	 * @param exitPrice the exitPrice to set
	 */
	public void setExitPrice(double exitPrice) {
		this.exitPrice = exitPrice;
	}
	
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	/**
	 * @return the closed
	 */
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * @param closed the closed to set
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	
	/**
	 * @return the open
	 */
	public boolean isOpen() {
		return open;
	}
	
	/**
	 * @param open the open to set
	 */
	public void setOpen(boolean open) {
		this.open = open;
	}
	
	/**
	 * @return the reversed
	 */
	public boolean isReversed() {
		return reversed;
	}
	
	/**
	 * @param reversed the reversed to set
	 */
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}
	
	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}
	
	/**
	 * @param direction the direction to set
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * The name says days held, but the value comes from DateHelper.minuteOfDayAt on date. If date
	 * was never set, it is passed null.
	 */
	public int daysHeld() {
		return DateHelper.minuteOfDayAt(date);
	}

}
