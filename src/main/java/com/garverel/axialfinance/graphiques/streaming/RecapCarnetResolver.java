/*
 * getRecap always returns null, because recap is initialised to null and nothing assigns it.
 * Callers of this resolver must cope with a null recap.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.persistence.CarnetDao;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapResolver;

public class RecapCarnetResolver implements RecapResolver {

    public Recap getRecap(Stock stock) {

        Recap recap = null;

        if (recap != null) {
            recap.setCarnet(new CarnetDao().loadCarnet(recap.getStock()));
        }

        return recap;
    }
}
