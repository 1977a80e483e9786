package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Règles d'expiration propres à certains segments et mnémos.
 */
public class SpecificExpirationRule extends ExpirationRule {

    // implement abstract

    @Override
    public Date getExpirationDate(Stock stock, int year, int month) {
        // Unmatched segment and mnemo combinations return null, so callers must accept a null
        // date. getSegment() is dereferenced here.
        if (stock.getSegment().getId() == 245 && "FAPP".equals(stock.getMnemo())) {
            return getExpirationDateForEEX1(stock, year, month);
        } else if (stock.getSegment().getId() == 245 &&
                ("FABT".equals(stock.getMnemo()) || "FASM".equals(stock.getMnemo()) || "FAWH".equals(stock.getMnemo()))) {
            return getExpirationDateForEEX2(stock, year, month);
        } else if (stock.getSegment().getId() == 188) {
            return getExpirationDateForEurexRates(stock, year, month);
        }
        return null;
    }

    /**
     * Dernier vendredi du mois pour avril et novembre (mois 3 et 10), premier vendredi sinon,
     * puis recul d'un jour calendaire.
     *
     * @param stock le stock
     * @param year l'année
     * @param month le mois (0..11)
     * @return la date d'expiration du {@link Stock stock}
     */
    private Date getExpirationDateForEEX1(Stock stock, int year, int month) {
        ExpirationRule rule;
        // Months 3 and 10 are April and November, since month is 0-based.
        if (month == 3 || month == 10) {
            rule = ExpirationRule.createRule("L FRI 12:00");
        } else {
            rule = ExpirationRule.createRule("N 1 FRI 12:00");
        }
        Date day = rule.getExpirationDate(stock, year, month);
        // The one-day step runs in the Europe/Berlin zone, not the schedule's zone. Adding
        // DAY_OF_YEAR keeps the wall-clock time across a DST change in that zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setTime(day);
        cal.add(Calendar.DAY_OF_YEAR, -1); // recul d'un jour calendaire, sans tenir compte des jours ouvrés
        return cal.getTime();
    }

    /**
     * 3ième mercredi en décembre (mois 11), dernier mercredi du mois sinon.
     *
     * La date d'expiration ne tient pas compte des jours fériés.
     *
     * @param stock le stock
     * @param year l'année
     * @param month le mois (0..11)
     * @return la date d'expiration du {@link Stock stock}
     */
    private Date getExpirationDateForEEX2(Stock stock, int year, int month) {
        String expirationRule;
        if (month == 11) {
            expirationRule = "N 3 WED 12:00";
        } else {
            expirationRule = "L WED 12:00";
        }
        ExpirationRule rule = ExpirationRule.createRule(expirationRule);
        return rule.getExpirationDate(stock, year, month);
    }

    /**
     * Recule de deux jours à partir de la date de livraison (10 du mois ou jour ouvré suivant),
     * en sautant les week-ends rencontrés entre les deux reculs.
     *
     * @param stock le stock
     * @param year l'année
     * @param month le mois (0..11)
     * @return la date d'expiration du {@link Stock stock}
     */
    private Date getExpirationDateForEurexRates(Stock stock, int year, int month) {
        // Delivery is the 10th at 12:30, or the next weekday if the 10th falls on a weekend.
        ExpirationRule rule = ExpirationRule.createRule("D 10+ 12:30");
        Date delivery = rule.getExpirationDate(stock, year, month);

        // échéance J-2 à partir de la date de livraison
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setTime(delivery);
        int shift = 0;
        // Each weekday reached counts one step back, and weekend days are passed without counting.
        // For example, Wednesday the 10th gives Monday the 8th. Monday the 12th steps through the
        // weekend and gives Thursday the 8th.
        for (int i = 0; i <= 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
            if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && shift < 2) {
                shift++;
                if (shift == 2) break;
            }
        }
        return cal.getTime();
    }
}
