package com.garverel.expiration;

import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class NthDayOfWeekExpirationRule extends ExpirationRule {

    private int nth;
    private int dayOfWeek;
    private int hour;
    private int minute;

    /**
     * @param nth le <i>n</i>ième {@link Calendar#DAY_OF_WEEK}
     * @param dayOfWeek le jour de la semaine
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public NthDayOfWeekExpirationRule(int nth, int dayOfWeek, int hour, int minute) {
        this.nth = nth;
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar date = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        date.set(year, month, 1, hour, minute, 0);
        date.set(Calendar.MILLISECOND, 0);
        // An nth of 0 or less, or a day of week outside SUNDAY..SATURDAY, keeps the 1st. An nth
        // larger than the weekday count in the month runs into the following month.
        int dayCounter = nth;
        while (dayCounter > 0 && dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) {
            if (date.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                dayCounter--;
            }
            if (dayCounter > 0) {
                date.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        // recule jusqu'au jour de trading précédent (au plus 8 jours)
        MarketSchedule currentSchedule = stock.getCurrentSchedule();
        if (currentSchedule != null) {
            // Trading days are checked at UTC midnight of the same calendar day, independent of
            // the schedule's zone.
            Calendar tmpDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            tmpDate.set(year, month, date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            tmpDate.set(Calendar.MILLISECOND, 0);

            int dayCounter2 = 0;
            // Walks back over non-trading days, up to 8 steps. The same number of days is then
            // removed from the result, keeping its hour and minute.
            while (!currentSchedule.isTradingDay(tmpDate.getTime()) && dayCounter2 <= 7) {
                tmpDate.add(Calendar.DAY_OF_YEAR, -1);
                dayCounter2++;
            }
            date.add(Calendar.DAY_OF_YEAR, -dayCounter2);
        }
        return date.getTime();
    }
}
