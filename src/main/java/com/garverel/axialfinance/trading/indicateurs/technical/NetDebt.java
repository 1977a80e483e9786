/*
 * Reads the net debt of the current stock's company from the first data entry of its loaded
 * company information, through computeValue.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

/**
 * Net debt of the current stock's company, taken from its financial data.
 */
public class NetDebt extends FundamentalIndicator {

	public String getCode() {
		return "DTNT";
	}

	@Override
	protected double computeValue() {
		Stock stock = context().getStock();
		// A new DAO loads the company on every call; when no company is found, the value is
		// undefined.
		CompanyDao dao = new CompanyDao();
		CompanyInfo companyInfo = dao.loadByStock(stock);

		if (companyInfo == null) {
			return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
		}
		return companyInfo.getData(0).getEndettementNet();
	}
}
