/*
 * Keeps one Recap per stock id in a process-wide singleton. A recap is created on first request,
 * from an optional resolver or, failing that, as a fresh empty recap.
 */
package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Classe conservant une référence aux {@link Recap} associés aux
 * {@link Stock}.
 *
 */
public class RecapRepository implements RecapResolver {
    private static final RecapRepository INSTANCE = new RecapRepository();
    
    protected Logger log = Logger.getLogger(getClass().getName());
    /**
     * Synchronized wrapper; code that iterates the map returned by getRecaps must hold its lock,
     * as Collections.synchronizedMap requires.
     */
    private final Map<Long, Recap> recaps = Collections.synchronizedMap(new HashMap<Long, Recap>(100));
    private RecapResolver resolver;

    private RecapRepository() {}

    @Nonnull
    public static RecapRepository getInstance() {
        return INSTANCE;
    }

    @Nonnull
    public Map<Long, Recap> getRecaps() {
        return recaps;
    }

    public void setResolver(RecapResolver resolver) {
        this.resolver = resolver;
    }

    @Nonnull
    public synchronized Recap getRecap(Stock stock) {
        Recap recap = recaps.get(stock.getId());
        if (recap == null) {
            if (resolver != null) {
                recap = resolver.getRecap(stock);
            }
            if (recap == null) {
                log.fine("Création d'un nouveau récapitulatif : " + stock);
                recap = new Recap(stock);
            }
            recaps.put(stock.getId(), recap);
        }
        return recap;
    }
    
}
