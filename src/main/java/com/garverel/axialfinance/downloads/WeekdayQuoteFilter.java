/*
 * Rejects quotes whose date falls on Saturday or Sunday in the time zone of the stock's current
 * schedule, so the same instant can pass or fail depending on that zone.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.QuoteFilter;

import java.util.Calendar;

class WeekdayQuoteFilter implements QuoteFilter {

    @Override
    public boolean accept(Quote quote) {
        // exclude ticks from saturday and sunday.
        Calendar c = Calendar.getInstance(quote.getStock().getCurrentSchedule().getTimeZone());
        c.setTime(quote.getDate());
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
            return false;
        }
        return true;
    }

}
