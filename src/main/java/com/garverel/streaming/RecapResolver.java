package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

import javax.annotation.Nullable;

/**
 * Interface devant résoudre un recapitulatif d'un stock.
 *
 */
public interface RecapResolver {
    
    /**
     * Renvoit le récapitulatif du stock passé en paramètre.
     * @param stock stock recherché
     * @return recap, {@code null} si inexistant
     */
    @Nullable
    Recap getRecap(Stock stock);
}
