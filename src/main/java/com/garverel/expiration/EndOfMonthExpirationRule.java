package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class EndOfMonthExpirationRule extends ExpirationRule {

    private int hour;
    private int minute;

    /**
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public EndOfMonthExpirationRule(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar date = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        // The day is set to 1 first, so getActualMaximum reads the target month's length without
        // rolling over from the current day.
        date.set(year, month, 1, hour, minute, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Only weekends are skipped, and never forwards. For example, Sunday the 31st gives Friday
        // the 29th at the same time.
        while (isWeekend(date)) {
            date.add(Calendar.DAY_OF_YEAR, -1);
        }
        return date.getTime();
    }

    private boolean isWeekend(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }
}
