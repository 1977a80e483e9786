package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class DayOfPreviousMonthExpirationRule extends ExpirationRule {

    // jour d'expiration pour chaque mois (> 0 : jour du mois ; sinon décalage en jours depuis le 1er du mois)
    private int[] daysOfMonths = new int[12];
    private int hour;
    private int minute;
    private boolean nextBusinessDay;

    /**
     * @param daysOfMonths le tableau des jours du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public DayOfPreviousMonthExpirationRule(int[] daysOfMonths, int hour, int minute) {
        this(daysOfMonths, hour, minute, false);
    }

    /**
     * @param daysOfMonths le tableau des jours du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     * @param nextBusinessDay <code>true</code> pour utiliser le prochain jour ouvré si le jour tombe un W-E
     */
    public DayOfPreviousMonthExpirationRule(int[] daysOfMonths, int hour, int minute, boolean nextBusinessDay) {
        this.daysOfMonths = daysOfMonths;
        this.hour = hour;
        this.minute = minute;
        this.nextBusinessDay = nextBusinessDay;
    }

    /**
     * @param dayOfMonth jour du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public DayOfPreviousMonthExpirationRule(int dayOfMonth, int hour, int minute) {
        this(dayOfMonth, hour, minute, false);
    }

    /**
     * @param dayOfMonth jour du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     * @param nextBusinessDay <code>true</code> pour utiliser le prochain jour ouvré si le jour tombe un W-E
     */
    public DayOfPreviousMonthExpirationRule(int dayOfMonth, int hour, int minute, boolean nextBusinessDay) {
        Arrays.fill(daysOfMonths, dayOfMonth);
        this.hour = hour;
        this.minute = minute;
        this.nextBusinessDay = nextBusinessDay;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar currentDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        currentDate.set(Calendar.MILLISECOND, 0);
        // The entry is picked for the requested month, not for the previous month the date ends up
        // in.
        int dayOfMonth = daysOfMonths[month];
        if (dayOfMonth > 0) {
            currentDate.set(year, month, dayOfMonth, hour, minute, 0);
        } else {
            // Same rules as the positive case: 0 keeps the 1st, and a negative value goes back
            // from it.
            currentDate.set(year, month, 1, hour, minute, 0);
            // décalage depuis le 1er du mois
            currentDate.add(Calendar.DAY_OF_YEAR, dayOfMonth);
        }

        // remonter le mois
        currentDate.add(Calendar.MONTH, -1);

        // The one-month step above runs before the weekend adjustment, and Calendar clamps the
        // day. For example, day 31 requested for May gives 30 April before any weekend shift.
        while (isWeekend(currentDate)) {
            currentDate.add(Calendar.DAY_OF_YEAR, nextBusinessDay ? 1 : -1);
        }
        // TODO réfléchir pour la gestion des holidays
        return currentDate.getTime();
    }

    private boolean isWeekend(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }
}
