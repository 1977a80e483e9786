package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class DayOfMonthExpirationRule extends ExpirationRule {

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
    public DayOfMonthExpirationRule(int[] daysOfMonths, int hour, int minute) {
        this(daysOfMonths, hour, minute, false);
    }

    /**
     * @param daysOfMonths le tableau des jours du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     * @param nextBusinessDay <code>true</code> pour utiliser le prochain jour ouvré si le jour tombe un W-E
     */
    public DayOfMonthExpirationRule(int[] daysOfMonths, int hour, int minute, boolean nextBusinessDay) {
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
    public DayOfMonthExpirationRule(int dayOfMonth, int hour, int minute) {
        this(dayOfMonth, hour, minute, false);
    }

    /**
     * @param dayOfMonth jour du mois
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     * @param nextBusinessDay <code>true</code> pour utiliser le prochain jour ouvré si le jour tombe un W-E
     */
    public DayOfMonthExpirationRule(int dayOfMonth, int hour, int minute, boolean nextBusinessDay) {
        Arrays.fill(daysOfMonths, dayOfMonth);
        this.hour = hour;
        this.minute = minute;
        this.nextBusinessDay = nextBusinessDay;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Calendar currentDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        // set(year, month, day, hour, minute, second) leaves milliseconds unchanged, so they are
        // cleared here to get a whole-second instant.
        currentDate.set(Calendar.MILLISECOND, 0);
        // month is 0..11. An array shorter than 12 entries throws for the later months.
        int dayOfMonth = daysOfMonths[month];
        if (dayOfMonth > 0) {
            // Calendar is lenient, so a day past the month's length rolls over. For example, 31 in
            // April gives 1 May.
            currentDate.set(year, month, dayOfMonth, hour, minute, 0);
        } else {
            currentDate.set(year, month, 1, hour, minute, 0);
            // A value of zero or less is an offset from the 1st: 0 keeps the 1st, and -1 gives the
            // last day of the previous month.
            currentDate.add(Calendar.DAY_OF_YEAR, dayOfMonth);
        }

        // A weekend date moves forward when nextBusinessDay is set, otherwise back. For example,
        // Saturday the 10th becomes Monday the 12th, or Friday the 9th. Holidays are not
        // considered.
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
