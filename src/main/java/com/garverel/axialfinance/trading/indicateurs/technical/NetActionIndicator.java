/*
 * Reads a fundamental figure, through getActNetAction(0), from the company record loaded for the
 * context's stock. It returns undefined with a message when no record exists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.stocksmanager.model.Stock;

public class NetActionIndicator extends FundamentalIndicator {
    @Override
    public String getCode() {
        return "ACNA";
    }

    @Override
    protected double computeValue() {
        Stock stock = context().getStock();
        CompanyInfo cl = new CompanyDao().loadByStock(stock);

        // The reason text names the stock so the missing data can be traced.
        if (cl == null) {
            return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
        }

        return cl.getActNetAction(0);
    }
}
