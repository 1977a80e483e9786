/*
 * Company record that also holds its Stock object.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;

/***
 * 
 * Les caractéristiques d'une société
 *
 */
public class CompanyInfo extends Societe {
	
	private Stock stock;
	
	/**
	 * Starts with an empty note rather than null.
	 */
	public CompanyInfo() {
		setNota("");
	}

	public Stock getStock() {
		return stock;
	}

	/**
	 * The stock must not be null; its id is copied into the inherited stock id.
	 */
	public void setStock(Stock stock) {
		this.stock = stock;
		this.setIdStock(stock.getId());
	}
 
}
