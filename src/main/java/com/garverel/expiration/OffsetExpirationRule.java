package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;

/**
 * Les dates sont considérées dans la timezone du planning courant du stock.
 */
public class OffsetExpirationRule extends ExpirationRule {

    private final ExpirationRule rule;
    private final int offset;
    private boolean tradingDays;

    /**
     * @param rule la règle de date d'expiration
     * @param offset le décalage en jours (calendaires ou ouvrés)
     * @param tradingDays définit si le décalage s'exprime en jours ouvrés
     */
    public OffsetExpirationRule(ExpirationRule rule, int offset, boolean tradingDays) {
        this.rule = rule;
        this.offset = offset;
        this.tradingDays = tradingDays;
    }

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        Date date = rule.getExpirationDate(stock, year, month);
        Calendar newDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        newDate.setTime(date);
        // A calendar offset lands on any day, weekends included.
        if (!tradingDays) {
            newDate.add(Calendar.DAY_OF_YEAR, offset);
        } else {
            // Each unit moves to the next weekday in the offset's direction. For example, +1T from
            // Friday gives Monday, and -1T from Monday gives Friday. An offset of 0 leaves the
            // date unchanged.
            for (int i = 0; i < Math.abs(offset); i++) {
                do {
                    newDate.add(Calendar.DAY_OF_YEAR, (int) Math.signum(offset));
                } while (!isTradingDay(newDate));
            }
        }
        return newDate.getTime();
    }

    private boolean isTradingDay(Calendar date) {
        int day = date.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }
}
