/*
 * Holds one company's value for a ratio, with its previous value and variation, plus the stock's
 * last price and date from LastTickCache. company must be set before any stock method is called.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commons.Tick;

import java.util.Date;

public class StockValues {

	private CompanyInfo company;
	private int index;
	private double value;
	private double previousValue;
	private double variation;
	
	public CompanyInfo getCompany() {
		return company;
	}
	public void setCompany(CompanyInfo company) {
		this.company = company;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public void setPreviousValue(double previousValue) {
		this.previousValue = previousValue;
	}
	public void setVariation(double variation) {
		this.variation = variation;
	}
	public double getValue() {
		return value;
	}
	public double getPreviousValue() {
		return previousValue;
	}
	public double getVariation() {
		return variation;
	}
	 
	/**
	 * Returns 0 when the company has no stock.
	 */
	public double getStockPrice() {
		if(company.getStock()!=null) {
			return LastTickCache.getInstance().getClose(company.getStock()); 
		}
		return 0;
	}
	
	/**
	 * Falls back to the current time when there is no stock or no cached tick.
	 */
	public Date getStockDate() {
		if(company.getStock()!=null) {
			Tick tick = LastTickCache.getInstance().getTick(company.getStock()); 
			if(tick!=null) {
				return tick.getDate();
			}
		}
		return new Date();
	}
	
	/**
	 * Unlike the price and date getters, this assumes the company has a stock.
	 */
	public String getStockName() {
		return company.getStock().getName();
	}
 
	 
	/**
	 * Percent ratios use the two-decimal format and other ratios the one-decimal one;
	 * formatPreviousValue applies the same rule.
	 */
	public String formatValue(Ratio ratio) {
		if(ratio.isPercent()) {
			return PriceFormats.getPercentTwoDecimals().format(value);
		}
		return PriceFormats.getPercentOneDecimal().format(value);
	}
	
	public String formatPreviousValue(Ratio ratio) {
		if(ratio.isPercent()) {
			return PriceFormats.getPercentTwoDecimals().format(previousValue);
		}
		return PriceFormats.getPercentOneDecimal().format(previousValue);
	}
	
}
