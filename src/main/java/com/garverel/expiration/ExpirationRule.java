package com.garverel.expiration;

import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Les règles d'expiration sont décrites par une chaîne simple, selon quelques principes :
 * <ul>
 * <li>toutes les dates et jours de semaines utilisent la timezone du planning courant du stock : {@link Stock#getCurrentSchedule()}</li>
 * <li>l'année est indiquée <b>normalement</b> : <i>yyyy</i></li>
 * <li>le mois passé aux calculs va de <i>0</i> (janvier) à <i>11</i> (décembre)</li>
 * <li>l'heure est indiquée <b>normalement</b> : <i>00:00</i> .. <i>23:59</i></li>
 * <li>le jour est un numéro, éventuellement suivi d'une abréviation de mois de 3 caractères : <i>JAN</i>, <i>FEV</i>, etc.</li>
 * <li>les jours de semaine sont en anglais : <i>SUN</i> ou <i>TUE</i>, etc.</li>
 * <li>la règle peut indiquer un décalage en jours : <pre>date expi. offset</pre>
 * <li>le décalage suffixé par <i>T</i> se base sur les jours ouvrés (Trading Day) : <pre>date expi. offsetT</pre>
 * </ul>
 *
 * <h3>Convention des règles</h3>
 * <ul>
 * <li>X <i>...</i> : aucun calcul générique, la date est déterminée par {@link SpecificExpirationRule}
 * <li>N <i>nnieme</i> <i>JOUR-DE-SEMAINE</i> <i>Heure:minute</i> : date calculée à partir numéro récurrent d'un jour de semaine d'un mois (<i>4ième</i> <i>vendredi</i> à <i>15h15</i>)
 * <li>N <i>nnieme</i> <i>JOUR-DE-SEMAINE</i> <i>Heure:minute</i> <i>offset</i> : date calculée à partir numéro récurrent d'un jour de semaine d'un mois (<i>4ième</i> <i>vendredi</i> à <i>15h15</i>) + décalage
 * <li>B <i>nnieme</i> <i>JOUR-DE-SEMAINE</i> <i>Heure:minute</i> : date du jour précédant le numéro récurrent d'un jour de semaine d'un mois (<i>Day before 4ième vendredi</i> à <i>15h15</i>)
 * <li>L <i>JOUR-DE-SEMAINE</i> <i>Heure:minute</i> : date calculée à partir du dernier jour de semaine d'un mois (<i>jeudi</i> à <i>02h15</i>)
 * <li>D <i>jour[+][MOIS]</i> <i>Heure:minute</i> : date calculée par un jour donné à une heure par mois
 * <li>D <i>jour[+][MOIS]</i> <i>Heure:minute</i> <i>offset</i> : date calculée par un jour donné à une heure par mois + décalage
 * <li>E <i>Heure:minute</i> : dernier jour ouvré du mois (à <i>02h15</i>)
 * <li>O <i>n</i> <i>Heure:minute</i> : <i>n</i>ième jour ouvré du mois (à <i>02h15</i>)
 * <li>P <i>jour[+][MOIS]</i> <i>Heure:minute</i> : date calculée par un jour donné à une heure dans le mois précédent
 * </ul>
 */
public abstract class ExpirationRule {

    /**
     * @param stock le stock
     * @param year l'année
     * @param month le mois (0..11)
     * @return la date d'expiration du {@link Stock stock}
     */
    public abstract Date getExpirationDate(Stock stock, int year, int month);

    /**
     * @param stock le stock
     * @param date la date dont l'année et le mois sont utilisés
     * @return la date d'expiration du {@link Stock stock} pour les mois et années de la date
     */
    public Date getExpirationDate(Stock stock, Date date) {
        // A null date gives a null result rather than an exception.
        if (date == null) return null;

        // Year and month are read in the schedule's time zone, so an instant near midnight at a
        // month boundary can map to a different month than in UTC.
        Calendar calendar = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        calendar.setTime(date);
        return getExpirationDate(stock, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    // factory

    /**
     * @param pattern la chaîne décrivant la règle
     * @return le module s'occupant des calculs des échéances
     */
    public static ExpirationRule createRule(String pattern) {
        // Elements are separated by single spaces. A double space creates an empty element, and
        // the count checks below then fail or misread the fields.
        String[] elements = pattern.split(" ");
        String type = elements.length > 0 ? elements[0] : null;
        // N takes 4 elements, or 5 with an offset. Elements beyond the fifth are ignored.
        if ("N".equals(type) && elements.length >= 4) {
            String[] time = elements[3].split(":");
            int nth = Integer.parseInt(elements[1]);
            ExpirationRule rule = new NthDayOfWeekExpirationRule(nth, getDayOfWeek(elements[2]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            if (elements.length == 5) {
                String offset = elements[4];
                // A trailing T means the offset counts weekdays. For example, "-2T" is two
                // weekdays back, and "3" is three calendar days.
                boolean tradingDays = offset.endsWith("T");
                offset = offset.replace("T", "");
                rule = new OffsetExpirationRule(rule, Integer.parseInt(offset), tradingDays);
            }
            return rule;

        } else if ("B".equals(type) && elements.length == 4) {
            String[] time = elements[3].split(":");
            int nth = Integer.parseInt(elements[1]);
            return new DayBeforeExpirationRule(nth, getDayOfWeek(elements[2]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));

        } else if ("L".equals(type) && elements.length == 3) {
            String[] time = elements[2].split(":");
            return new LastDayOfWeekExpirationRule(getDayOfWeek(elements[1]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));

        } else if ("D".equals(type) && elements.length >= 3) {
            int[] daysOfMonths = new int[12];
            boolean nextBusinessDay = false;
            // The month names must stay in step with getMonth. find() scans the whole field, so
            // tokens like "15" and "20DEC" can follow one another, with or without a separator.
            Pattern regexp = Pattern.compile("(-?[0-9]+)(\\+)?((?:JAN)|(?:FEV)|(?:MAR)|(?:APR)|(?:MAY)|(?:JUN)|(?:JUL)|(?:AUG)|(?:SEP)|(?:OCT)|(?:NOV)|(?:DEC))?");
            Matcher matcher = regexp.matcher(elements[1]);
            while (matcher.find()) {
                int day = Integer.parseInt(matcher.group(1));
                // Only the last matched token decides nextBusinessDay, and that choice applies to
                // every month.
                nextBusinessDay = "+".equals(matcher.group(2)); // prendre le prochain jour ouvré, attention : aucun support suivant les bourses...
                int month = getMonth(matcher.group(3));
                // A token without a month fills only the months still at 0. A token such as
                // "20DEC" overrides its month whatever the order. Months left at 0 resolve to the
                // 1st, and an explicit "0JAN" looks unset.
                if (month == -1) {
                    for (int i = 0; i < daysOfMonths.length; i++) {
                        if (daysOfMonths[i] == 0) {
                            daysOfMonths[i] = day;
                        }
                    }
                } else {
                    daysOfMonths[month] = day;
                }
            }
            String[] time = elements[2].split(":");
            ExpirationRule rule = new DayOfMonthExpirationRule(daysOfMonths, Integer.parseInt(time[0]), Integer.parseInt(time[1]), nextBusinessDay);
            if (elements.length == 4) {
                String offset = elements[3];
                boolean tradingDays = offset.endsWith("T");
                offset = offset.replace("T", "");
                rule = new OffsetExpirationRule(rule, Integer.parseInt(offset), tradingDays);
            }
            return rule;

        } else if ("E".equals(type) && elements.length == 2) {
            String[] time = elements[1].split(":");
            return new EndOfMonthExpirationRule(Integer.parseInt(time[0]), Integer.parseInt(time[1]));

        } else if ("O".equals(type) && elements.length == 3) {
            String[] time = elements[2].split(":");
            int nth = Integer.parseInt(elements[1]);
            return new BusinessDayExpirationRule(nth, Integer.parseInt(time[0]), Integer.parseInt(time[1]));

        } else if ("P".equals(type) && elements.length == 3) {
            // Same day syntax as D, but P takes no offset element.
            int[] daysOfMonths = new int[12];
            boolean nextBusinessDay = false;
            Pattern regexp = Pattern.compile("(-?[0-9]+)(\\+)?((?:JAN)|(?:FEV)|(?:MAR)|(?:APR)|(?:MAY)|(?:JUN)|(?:JUL)|(?:AUG)|(?:SEP)|(?:OCT)|(?:NOV)|(?:DEC))?");
            Matcher matcher = regexp.matcher(elements[1]);
            while (matcher.find()) {
                int day = Integer.parseInt(matcher.group(1));
                nextBusinessDay = "+".equals(matcher.group(2)); // prendre le prochain jour ouvré, attention : aucun support suivant les bourses...
                int month = getMonth(matcher.group(3));
                if (month == -1) {
                    for (int i = 0; i < daysOfMonths.length; i++) {
                        if (daysOfMonths[i] == 0) {
                            daysOfMonths[i] = day;
                        }
                    }
                } else {
                    daysOfMonths[month] = day;
                }
            }
            String[] time = elements[2].split(":");
            return new DayOfPreviousMonthExpirationRule(daysOfMonths, Integer.parseInt(time[0]), Integer.parseInt(time[1]), nextBusinessDay);

        } else if ("X".equals(type) && elements.length == 2) {
                // X needs exactly two elements, and the second one is not read.
                return new SpecificExpirationRule();

        }
        throw new IllegalArgumentException("Format de règle d'expiration non reconnu : " + pattern);
    }

    private static int getDayOfWeek(String day) {
        String[] days = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
        // The order gives SUN = 1 through SAT = 7, matching Calendar's DAY_OF_WEEK values. An
        // unknown name gives 0, which matches no day.
        return ArrayUtils.indexOf(days, day) + 1;
    }

    private static int getMonth(String month) {
        String[] months = new String[] { "JAN", "FEV", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
        // Returns 0..11 for Calendar.MONTH, or -1 for null or an unknown name.
        return ArrayUtils.indexOf(months, month);
    }
}
