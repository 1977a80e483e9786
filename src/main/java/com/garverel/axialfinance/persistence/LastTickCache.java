package com.garverel.axialfinance.persistence;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps in memory the last daily tick of each stock, read once from DailyTickCache; refresh()
 * reads it again after the daily file has changed.
 */
public class LastTickCache {

    private static final LastTickCache INSTANCE = new LastTickCache();

    /**
     * Optional values, as ConcurrentHashMap holds no null: a stock with no history is cached as
     * empty and DailyTickCache isn't asked again until refresh().
     */
    private final Map<Long, Optional<Tick>> ticks = new ConcurrentHashMap<>();

    private LastTickCache() {
    }

    public static LastTickCache getInstance() {
        return INSTANCE;
    }

    /**
     * Le dernier tick journalier de la valeur, null s'il n'y en a aucun.
     */
    public Tick getTick(Stock stock) {
        return ticks.computeIfAbsent(stock.getId(), id -> Optional.ofNullable(DailyTickCache.getInstance().getLastTick(stock)))
                    .orElse(null);
    }

    /**
     * Dernier cours de clôture, 0 sans historique.
     */
    public double getClose(Stock stock) {
        Tick tick = getTick(stock);
        return (tick != null) ? tick.getClose() : 0.0;
    }

    /**
     * Date du dernier tick, l'origine (0) sans historique.
     */
    public Date getDate(Stock stock) {
        Tick tick = getTick(stock);
        return (tick != null) ? tick.getDate() : new Date(0);
    }

    public void refresh(Stock stock) {
        // Always replaces the entry, with an empty one when there is no longer a last tick.
        ticks.put(stock.getId(), Optional.ofNullable(DailyTickCache.getInstance().getLastTick(stock)));
    }
}
