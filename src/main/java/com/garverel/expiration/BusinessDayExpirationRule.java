package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class BusinessDayExpirationRule extends ExpirationRule {

    private int days;
    private int hour;
    private int minute;

    /**
     * @param days nombre de jours ouvrés (négatif : compté depuis la fin du mois)
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public BusinessDayExpirationRule(int days, int hour, int minute) {
        this.days = days;
        this.hour = hour;
        this.minute = minute;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar date = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // For a negative count the walk starts on the last day of the previous month and moves
        // backwards; with a positive count it starts on the 1st and moves forwards.
        if (days < 0) {
            date.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Moves to the nearest business day in the walk direction. The signum is 0 when days is 0,
        // so days is expected to be non-zero.
        while (!isBusinessDay(date)) {
            date.add(Calendar.DAY_OF_YEAR, (int) Math.signum(days));
        }
        // The landing day counts as the first business day. For example, days = 3 with Monday the
        // 1st steps twice more and gives Wednesday the 3rd.
        for (int i = 1; i < Math.abs(days); i++) {
            do {
                date.add(Calendar.DAY_OF_YEAR, (int) Math.signum(days));
            } while (!isBusinessDay(date));
        }
        return date.getTime();
    }


    private boolean isBusinessDay(Calendar date) {
        int day = date.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }
}
