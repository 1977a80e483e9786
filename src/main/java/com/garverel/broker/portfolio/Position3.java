/*
 * Holds one stock's position inside a portfolio whose type is fixed at construction, with
 * quantity, prices and buy and sell legs set by callers. Unrealized gain, gain ratio and euro
 * value are derived on each call from quantity, entry and last price, scaled by the stock's
 * contract multiplier.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.stocksmanager.model.Stock;

/**
 * Ligne d'un stock dans un portefeuille: quantité, prix d'entrée, dernier
 * cours, ainsi que les jambes d'achat et de vente.
 */

public class Position3 {
	private Stock stock;

	private int index;

	private final PositionType portfolio;
	private double quantity;

	private double entryPrice;

	private double baseValue;

	private double commission;

	private double lastPrice;

	private double margin;

	/**
	 * Either leg may be null; the isEmpty checks below treat null as empty.
	 */
	private OrderLine buyLeg;
	private OrderLine sellLeg;
	private Position2 row;

	public Position3(final PositionType folio) {
		this.portfolio = folio;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock2) {
		this.stock = stock2;
	}

	public PositionType getPortfolio() {
		return portfolio;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(double baseValue) {
		this.baseValue = baseValue;
	}

	public double getEntryPrice() {
		return entryPrice;
	}

	public void setEntryPrice(double entryPrice) {
		this.entryPrice = entryPrice;
	}

	/**
	 * Example: quantity 10, entry 50, last 55, multiplier 1 gives 10 × 5 × 1 = 50; a negative
	 * quantity turns a price drop into a positive gain.
	 */
	public double getUnrealizedGain() {
		return quantity * (lastPrice - entryPrice) * ContractMultiplier.getMultiplier(stock);
	}

	public void setCommission(double commission2) {
		this.commission = commission2;
	}

	/**
	 * The divisor quantity × last × multiplier − gain equals quantity × entry × multiplier, the
	 * entry cost; with the numbers above, 50 / (550 − 50) = 0.1. abs and signum keep the gain's
	 * sign even when the cost is negative, and zero quantity returns 0 instead of dividing by
	 * zero.
	 */
	public double getGainRatio() {
		if (quantity != 0) {
			double gain = getUnrealizedGain();
			return Math.abs(gain / (quantity * lastPrice * ContractMultiplier.getMultiplier(stock) - gain)) * Math.signum(gain);
		} else
			return 0;
	}

	/**
	 * Divides by the EUR to stock currency rate; example: 10 × 55 × 1 with rate 1.1 gives 500.
	 * stock must be set before this is called.
	 */
	public double getValue() {
		double exp = new CurrencyDao().getRate("EUR", stock.getDevise());
		return quantity * lastPrice * ContractMultiplier.getMultiplier(stock) / exp;
	}

	public void setMargin(double margin2) {
		this.margin = margin2;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public Position2 getRow() {
		return row;
	}

	public void setRow(Position2 row) {
		this.row = row;
	}

	public OrderLine getBuyLeg() {
		return buyLeg;
	}

	public void setBuyLeg(OrderLine buyLeg) {
		this.buyLeg = buyLeg;
	}

	public OrderLine getSellLeg() {
		return sellLeg;
	}

	public void setSellLeg(OrderLine sellLeg) {
		this.sellLeg = sellLeg;
	}

	public boolean isBuyLegEmpty() {
		// A leg counts as empty when it is absent, or when it has no live order and zero quantity.
		return buyLeg == null || buyLeg.isEmpty();
	}

	public boolean isSellLegEmpty() {
		return sellLeg == null || sellLeg.isEmpty();
	}
}
