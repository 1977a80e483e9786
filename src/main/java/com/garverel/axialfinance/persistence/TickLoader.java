package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.List;

/**
 * Reads the stored quotes of a stock as they are kept: intraday periodicities from the intraday
 * store (one-minute bars), the others from the daily file. No resampling is done here.
 */
public final class TickLoader {

    private TickLoader() {
    }

    /**
     * Quotes from the start date up to now.
     */
    public static List<Tick> loadTicks(Stock stock, Periodicite periodicite, Date start) {
        // The end is the current instant, so today's quotes are included.
        return loadTicks(stock, periodicite, start, new Date());
    }

    /**
     * Quotes between the two dates, both included.
     */
    public static List<Tick> loadTicks(Stock stock, Periodicite periodicite, Date start, Date end) {
        // Every intraday periodicity gets the same one-minute bars; the caller must resample them.
        if (periodicite.isIntraday()) {
            return IntradayTickStore.getInstance().getTicksBetween(stock, start, end);
        }
        return DailyTickCache.getInstance().getTicksBetween(stock, start, end);
    }
}
