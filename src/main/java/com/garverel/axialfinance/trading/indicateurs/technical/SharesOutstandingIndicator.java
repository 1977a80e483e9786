/*
 * Returns the number of shares outstanding from the company data loaded for the context's stock,
 * or an undefined value when none is found.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.stocksmanager.model.Stock;

/**
 * Fournit le nombre d'actions en circulation pour l'action courante.
 */
public class SharesOutstandingIndicator extends FundamentalIndicator {
    @Override
    public String getCode() {
        return "NBA";
    }

    @Override
    protected double computeValue() {
        Stock stock = context().getStock();
        // A new CompanyDao is created and queried on every call.
        CompanyInfo info = new CompanyDao().loadByStock(stock);
        if (info == null) {
            // Iteration 0 is passed because computeValue receives no iteration.
            return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
        }

        return info.getNbActions();
    }
}
