/*
 * Holds a currency code, defaulting to "EUR", together with a primary and a secondary amount as
 * doubles, exposed only through plain getters and setters.
 */
package com.garverel.broker.portfolio;

public class CurrencyAmount {
	protected String currency="EUR";
	protected double amount;
	protected double secondaryAmount;
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getSecondaryAmount() {
		return secondaryAmount;
	}
	public void setSecondaryAmount(double secondaryAmount) {
		this.secondaryAmount = secondaryAmount;
	}

}
