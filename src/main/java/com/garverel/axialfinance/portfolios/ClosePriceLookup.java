package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.commons.Tick;

import java.util.Date;
import java.util.List;

/**
 * Recherche des cours de clôture journaliers d'une valeur pour les calculs de performance ; the ticks
 * are in date order.
 */
public class ClosePriceLookup {

    private ClosePriceLookup() {
    }

    /**
     * Dernier cours de clôture connu au premier jour de la période : the close of the last tick dated
     * on or before the first date, 0 when there is none.
     */
    public static double closePriceOn(List<Date> dates, List<Tick> ticks) {
        double close = 0;
        // No dates gives 0 without reading the ticks.
        if (dates.isEmpty()) {
            return close;
        }
        Date end = DateHelper.startOfDay(dates.get(0));
        for (Tick tick : ticks) {
            // The early break relies on date order. Days are compared at their start, so a tick on
            // the first date itself counts: with ticks on days 1, 2 and 3 and a first date of day
            // 2, the close of day 2 is returned.
            if (DateHelper.startOfDay(tick.getDate()).after(end)) {
                break;
            }
            close = tick.getClose();
        }
        return close;
    }

    /** Le tick de ce jour, ou null. */
    public static Tick findTick(List<Tick> ticks, Date date) {
        Date day = DateHelper.startOfDay(date);
        for (Tick tick : ticks) {
            // The first tick of that day wins if several share it.
            if (DateHelper.startOfDay(tick.getDate()).equals(day)) {
                return tick;
            }
        }
        return null;
    }
}
