/*
 * Returns the net result from the company data of the context stock, loading it through a new
 * CompanyDao on each call.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

public class NetResultIndicator extends FundamentalIndicator
{

	@Override
	public String getCode()
	{
		return "RNET";
	}

	@Override
	protected double computeValue()
	{
		Stock		  stock = context().getStock();
		CompanyInfo companyInfo = new CompanyDao().loadByStock(stock);

		if (companyInfo == null)
		{
			// Missing company data yields an undefined value with a message naming the stock
			// instead of an exception.
			return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
		}
		else
		{
			return companyInfo.getData(0).getResultatNet();
		}

	}

}
