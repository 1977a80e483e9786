/*
 * Returns the price-earnings ratio of the context's stock from company data, loaded through a new
 * CompanyDao on every call. When no company data exists it returns an undefined value whose reason
 * names the stock.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

/**
 * PER.
 */
public class PriceEarningsRatioIndicator extends FundamentalIndicator {

	@Override
	public String getCode() {
		return "PER";
	}

	@Override
	protected double computeValue() {
		Stock l_stock = context().getStock();
		CompanyDao companyDao = new CompanyDao();
		final CompanyInfo l_companyInfo = companyDao.loadByStock(l_stock);

		if (l_companyInfo == null) {
			return undefinedWithReason(0, "Données financières non disponibles pour " + l_stock);
		} else {
			return l_companyInfo.getPER(0, 0.0d);
		}
	}

}
