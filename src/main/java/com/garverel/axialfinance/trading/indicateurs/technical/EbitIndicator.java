/*
 * Returns the resultatExpl figure from the data entry at index 0 of the CompanyInfo loaded for the
 * context's stock, or an undefined value with a reason when no CompanyInfo exists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

/**
 * Le résultat d'exploitation (EBIT)
 */
public class EbitIndicator extends FundamentalIndicator {

    @Override
    public String getCode() {
        return "EBIT";
    }

    @Override
    protected double computeValue() {
        Stock stock = context().getStock();
        // A new CompanyDao loads the company data on every computeValue call.
        CompanyDao companyDao=new CompanyDao();
        CompanyInfo companyInfo = companyDao.loadByStock(stock);

        if(companyInfo==null) {
            return undefinedWithReason(0, "Données financières non disponibles pour "+stock);
        }

        return companyInfo.getData(0).getResultatExpl();
    }
}
