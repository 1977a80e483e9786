package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

/**
 * Jour calendaire précédant le <i>n</i>ième jour de semaine du mois.
 */
public class DayBeforeExpirationRule extends ExpirationRule {

    private final ExpirationRule rule;

    /**
     * @param nth le <i>n</i>ième {@link Calendar#DAY_OF_WEEK}
     * @param dayOfWeek le jour de la semaine
     * @param hour heure de référence des règles d'expiration
     * @param minute minute de référence des règles d'expiration
     */
    public DayBeforeExpirationRule(int nth, int dayOfWeek, int hour, int minute) {
        // Steps back exactly one calendar day from the nth weekday, without skipping weekends and
        // keeping the hour and minute. For example, a third Friday on the 17th gives Thursday the
        // 16th.
        rule = new OffsetExpirationRule(new NthDayOfWeekExpirationRule(nth, dayOfWeek, hour, minute), -1, false);
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        return rule.getExpirationDate(stock, year, month);
    }
}
