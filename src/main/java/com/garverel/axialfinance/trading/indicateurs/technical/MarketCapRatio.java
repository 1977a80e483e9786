/*
 * Divides the market capitalisation at the bar at offset "n" (close times share count) by the
 * revenue in the company info loaded for the context stock.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

/**
 * Cap/CA.
 */
public class MarketCapRatio extends FundamentalIndicator {
        
    @Override
    public String getCode() {
        return "CAPI"; 
    }
    
    @Override
    public double evaluate(int i, Parametres p) {
        int offset = p.getInt("n");
        Tick tick = tickAccess().tickAt(offset);
        if (tick == null) {
            return undefined(i);
        }
        return capRatio(tick);
    }
    
    private double capRatio(Tick tick) {
        Stock stock = context().getStock();
        com.garverel.axialfinance.fundamentals2.CompanyInfo companyInfo = 
            new com.garverel.axialfinance.persistence.CompanyDao().loadByStock(stock);
        if (companyInfo == null) {
            return undefinedWithReason(0, "Données financières non disponibles pour " + stock);            
        }
        long shares = companyInfo.getNbActions();
        double revenue = companyInfo.getData(0).getChiffreAffaire();
        // Missing company info, a share count of zero or less, or revenue that is zero, negative
        // or NaN (the negated comparison catches NaN) each give an undefined value.
        if (shares <= 0 || !(revenue > 0)) {
            return undefinedWithReason(0, "Données financières non disponibles pour " + stock);
        }
        double price = tick.getClose();
        // Exchange id 10 scales revenue by 1e8 and every other exchange by 1e6. E.g. elsewhere, a
        // close of 20, 5e6 shares and revenue 50 give 20 × 5e6 / 5e7 = 2.
        if (stock.getExchangeId().intValue() == 10) {
            return price * shares / (1e8 * revenue);
        }
        return price * shares / (1e6 * revenue);
    }

    @Override
    protected double computeValue() {
        return 0;
    }
}
