/*
 * Supplies a fundamental value for the context's stock by loading its company record through a new
 * CompanyDao and returning getBPA(0), or an undefined value with a readable reason when no record
 * is found.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

public class BpaIndicator extends FundamentalIndicator
{
	@Override
	public String getCode()
	{
		return "BPAA";
	}
	@Override
	protected double computeValue()
	{
		Stock stock = context().getStock();
		CompanyInfo cmp = new CompanyDao().loadByStock(stock);
		if ( cmp == null )
			return undefinedWithReason(0,"Donn\u00e9es financi\u00e8res non disponibles pour " + stock);

		return cmp.getBPA(0);
	}
}
