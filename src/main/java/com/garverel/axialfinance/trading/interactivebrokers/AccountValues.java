/*
 * Mutable holder of one account's amounts in the currency carried by CurrencyAmount. It is filled
 * through its setters and read by AccountSummaryPanel.refresh, which formats each getter's value
 * into a label. Every field is a primitive double with no validation, so a figure that was never
 * set reads as 0.0 rather than as missing, and negative values pass through unchanged.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.broker.portfolio.CurrencyAmount;

/**
 * Inherits getCurrency from CurrencyAmount, which the summary panel shows at the head of its grid.
 */
public class AccountValues extends CurrencyAmount {
	
	private double cash;

	private double realizedPnl;
	private double unrealizedPnl;
	/**
	 * Shown by the panel under the caption "Net Liquid. Value".
	 */
	private double netLiquidValue;

	private double equityValue;
	
	/**
	 * Pouvoir d achat
	 */
	private double buyingPower;

	/**
	 * Available funds and excess liquidity are stored independently of the margin fields, and
	 * nothing here derives one from another.
	 */
	private double availableFunds;
	private double excessLiquidity;

	/**
	 * Initial margin
	 */
	private double initialMargin;
	
	/**
	 * Maintenance margin
	 */
	private double maintenanceMargin;

	/**
	 * Valeur de marche des titres en portefeuille
	 */
	private double grossPositionValue;

	
	public double getBuyingPower() {
		return buyingPower;
	}

	public void setBuyingPower(double buyingPower) {
		this.buyingPower = buyingPower;
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public double getGrossPositionValue() {
		return grossPositionValue;
	}

	public void setGrossPositionValue(double grossPositionValue) {
		this.grossPositionValue = grossPositionValue;
	}

	public double getRealizedPnl() {
		return realizedPnl;
	}

	public void setRealizedPnl(double realizedPnl) {
		this.realizedPnl = realizedPnl;
	}

	public double getUnrealizedPnl() {
		return unrealizedPnl;
	}

	public void setUnrealizedPnl(double unrealizedPnl) {
		this.unrealizedPnl = unrealizedPnl;
	}

	public double getNetLiquidValue() {
		return netLiquidValue;
	}

	public void setNetLiquidValue(double netLiquidValue) {
		this.netLiquidValue = netLiquidValue;
	}

	public double getEquityValue() {
		return equityValue;
	}

	public void setEquityValue(double equityValue) {
		this.equityValue = equityValue;
	}

	public double getInitialMargin() {
		return initialMargin;
	}

	public void setInitialMargin(double initialMargin) {
		this.initialMargin = initialMargin;
	}

	public double getMaintenanceMargin() {
		return maintenanceMargin;
	}

	public void setMaintenanceMargin(double maintenanceMargin) {
		this.maintenanceMargin = maintenanceMargin;
	}

	public double getAvailableFunds() {
		return availableFunds;
	}

	public void setAvailableFunds(double availableFunds) {
		this.availableFunds = availableFunds;
	}

	public double getExcessLiquidity() {
		return excessLiquidity;
	}

	public void setExcessLiquidity(double excessLiquidity) {
		this.excessLiquidity = excessLiquidity;
	}

}
