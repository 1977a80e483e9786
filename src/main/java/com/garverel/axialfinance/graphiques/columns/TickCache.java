/*
 * Keeps one daily tick per stock id, taken at the start of the current year, so that a
 * year-to-date performance can be computed. loadClosingTicks must run first to fill the map from
 * the daily series held by QuoteSeriesManager. getPerformance then compares a price with that
 * tick's close. One shared instance is exposed through getInstance.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TickCache {

    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Keyed by stock id. Loading again overwrites existing entries, and nothing ever removes them.
     */
    private Map<Long, Tick> ticks = new HashMap<Long, Tick>();
    private static final TickCache INSTANCE = new TickCache();

    public static synchronized TickCache getInstance() {
        return INSTANCE;
    }

    public void loadClosingTicks(List<Stock> stocks) {
        Calendar day = Calendar.getInstance();
        // January 1 of the current year, truncated to midnight in the default time zone.
        day.set(Calendar.DAY_OF_YEAR, 1);
        DateHelper.truncateToDay(day);
        for (Stock s : stocks) {
            TickStore ticksStore = QuoteSeriesManager.getInstance().getSeries(s.getId());
            if (ticksStore != null) {
                List<Tick> dailyTicks = ticksStore.seriesFor(Periodicite.DAILY).getTicks();
                int index1 = TickResampler.indexOfDate(dailyTicks, day.getTime(), false);
                int index2 = TickResampler.indexOfDate(dailyTicks, day.getTime(), true);
                // A stock with an empty daily series, or whose dates fall outside the series, is
                // logged and skipped, so it keeps any earlier entry.
                if (dailyTicks.isEmpty() || index1 < 0 || index2 >= dailyTicks.size()) {
                    logger.warning("Pas de tick au " + day.getTime() + "  pour " + s.getName());
                } else {
                    Tick tick1 = dailyTicks.get(index1);
                    Tick tick2 = dailyTicks.get(index2);
                    // The tick at index1 is kept only if the tick at index2 is dated on or after
                    // January 1.
                    if (!tick2.getDate().before(day.getTime())) {
                        ticks.put(s.getId(), tick1);
                    }
                }
            }

        }
    }

    public Double getPerformance(Stock stock, double cours) {
        Tick tick = ticks.get(stock.getId());
        // Returns the fractional change since the stored close; a price of 110 against a close of
        // 100 gives 0.10. It returns null when no tick is stored or the close is 0, which avoids
        // dividing by zero.
        if (tick != null && tick.getClose() != 0) {
            return cours / tick.getClose() - 1;
        } else {
            return null;
        }
    }
}
