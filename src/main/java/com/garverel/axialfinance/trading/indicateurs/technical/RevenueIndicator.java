/*
 * Returns the revenue figure from the first data entry of the company loaded for the context's
 * stock, or an undefined value with a reason when no company is found.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.stocksmanager.model.Stock;

/**
 * Chiffre d'affaire de la dernière societe.
 */

public class RevenueIndicator extends FundamentalIndicator {

	public RevenueIndicator() {
	}

	@Override
	public String getCode() {
		return "CHAF";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garverel.axialfinance.trading.indicateurs.technical.FundamentalIndicator
	 * #computeValue()
	 */
	@Override
	protected double computeValue() {
		Stock stock = this.context().getStock();
		CompanyDao dao = new CompanyDao();
		// A new DAO loads the company on every call.
		CompanyInfo company = dao.loadByStock(stock);
		if (company == null) {
			return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
		}
		return company.getData(0).getChiffreAffaire();
	}

}
