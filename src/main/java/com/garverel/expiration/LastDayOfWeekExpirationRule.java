package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class LastDayOfWeekExpirationRule extends ExpirationRule {

    private int dayOfWeek;
    private int hour;
    private int minute;

    /**
     * @param dayOfWeek le jour de la semaine
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public LastDayOfWeekExpirationRule(int dayOfWeek, int hour, int minute) {
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minute = minute;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar date = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        // The day is set to 1 before taking the month's maximum, so the last day belongs to the
        // target month.
        date.set(year, month, 1, hour, minute, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
        boolean found = false;
        // Walks back at most six days from the last day. A day of week outside SUNDAY..SATURDAY
        // keeps the last day, as NthDayOfWeekExpirationRule keeps the 1st.
        while (!found && dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) {
            if (date.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                found = true;
            } else {
                date.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        // TODO réfléchir pour la gestion des holidays
        return date.getTime();
    }

}
