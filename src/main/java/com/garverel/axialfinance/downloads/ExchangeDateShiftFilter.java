package com.garverel.axialfinance.downloads;

import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.QuoteFilter;
import com.garverel.stocksmanager.model.MarketSchedule;

import java.util.Date;

/**
 * Rejects intraday quotes dated outside the trading session of their day, judged in the time zone
 * of the stock's current schedule: such quotes come from a feed whose times are shifted from the
 * exchange's. A session that closes after midnight spans the evening open to the next close.
 */
class ExchangeDateShiftFilter implements QuoteFilter {

    @Override
    public boolean accept(Quote quote) {
        MarketSchedule schedule = quote.getStock().getCurrentSchedule();
        // Without a schedule there is nothing to judge against, so the quote is kept.
        if (schedule == null) {
            return true;
        }
        Date date = quote.getDate();
        Date open = schedule.getDateOpen(date);
        Date close = schedule.getDateClose(date);
        // A session crossing midnight. With open 22:00 and close 06:00, 23:00 and 03:00 pass,
        // while 12:00 is rejected.
        if (open.after(close)) {
            return !date.before(open) || !date.after(close);
        }
        // Both bounds are inclusive, so quotes exactly at open or close pass.
        return !date.before(open) && !date.after(close);
    }

}
