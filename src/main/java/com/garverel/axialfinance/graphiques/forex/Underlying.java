/*
 * Holds one weighted component of a meta-index with an id, weight, active flag and stock. The XML
 * handler sets every field except the stock.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.stocksmanager.model.Stock;

public class Underlying {

	private long id;
	private Stock stock;
	private double weight;
	private boolean active;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public Stock getStock() {
		return stock;
	}
	public void setStock(Stock stock) {
		this.stock = stock;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

}
