/*
 * Holds one strategy leg. The strike is fixed by the constructor and has no setter, so it cannot
 * change afterwards. The expiration, stock and underlying start as null and are filled in only
 * through their setters.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class StrategyLeg
{
	private		double	strike;
	private		Date	expiration;
	private		Stock	stock;
	private		Stock	underlying;	
	
	
	public StrategyLeg(double strike)
	{
		this.strike = strike;
	}


	public double getStrike()
	{
		return strike;
	}


	public Date getExpiration()
	{
		return expiration;
	}


	public void setExpiration(Date expiration)
	{
		this.expiration = expiration;
	}


	public Stock getStock()
	{
		return stock;
	}


	public void setStock(Stock stock)
	{
		this.stock = stock;
	}


	public Stock getUnderlying()
	{
		return underlying;
	}


	public void setUnderlying(Stock underlying)
	{
		this.underlying = underlying;
	}
}
