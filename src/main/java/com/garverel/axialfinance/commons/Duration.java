/*
 * Represents a history length as a unit and a count, where the unit is either a java.util.Calendar
 * field constant or BARS_UNIT for a number of bars. A fixed set of shared instances is built as
 * static constants. The methods of and parse return one of those instances when the pair or code
 * matches, and create a new object only otherwise. The remaining methods switch on the unit to
 * turn the pair into localized labels, a compact code, or an estimate in calendar or trading days.
 * Equality and hashing use only unit and count, so a freshly built instance equals the matching
 * constant.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

import java.util.Calendar;

/**
 * Modèle représentant une durée d'historique.
 */
public class Duration {

    /**
     * Holds a Calendar field constant such as Calendar.MONTH, or BARS_UNIT; every switch in the
     * class branches on it, and a value with no case falls to that switch's default branch.
     */
    private int unit;
    /**
     * Number of units of the given unit; MINUTE and HOUR store -1, which toCode renders as -1m and
     * -1H, the same codes parse reads back.
     */
    private int count;

    /**
     * These two are reached through parse only: of has no case for MINUTE or HOUR_OF_DAY, so
     * of(Calendar.MINUTE, -1) prints a notice and builds a new instance, equal to this one,
     * instead of returning it.
     */
    public static final Duration MINUTE = new Duration(Calendar.MINUTE, -1);
    public static final Duration HOUR = new Duration(Calendar.HOUR_OF_DAY, -1);

    /**
     * Shared instances: setUnit and setCount change the object itself, so changing a constant, or
     * a value handed out by of or parse, changes it for every holder.
     */
    public static final Duration ONE_DAY = new Duration(Calendar.DAY_OF_YEAR, 1);
    public static final Duration TWO_DAYS = new Duration(Calendar.DAY_OF_YEAR, 2);
    public static final Duration THREE_DAYS = new Duration(Calendar.DAY_OF_YEAR, 3);
    public static final Duration FOUR_DAYS = new Duration(Calendar.DAY_OF_YEAR, 4);

    public static final Duration ONE_WEEK = new Duration(Calendar.WEEK_OF_YEAR, 1);
    public static final Duration TWO_WEEKS = new Duration(Calendar.WEEK_OF_YEAR, 2);

    public static final Duration ONE_MONTH = new Duration(Calendar.MONTH, 1);
    public static final Duration TWO_MONTHS = new Duration(Calendar.MONTH, 2);
    public static final Duration THREE_MONTHS = new Duration(Calendar.MONTH, 3);
    public static final Duration SIX_MONTHS = new Duration(Calendar.MONTH, 6);
    public static final Duration NINE_MONTHS = new Duration(Calendar.MONTH, 9);

    public static final Duration ONE_YEAR = new Duration(Calendar.YEAR, 1);
    public static final Duration TWO_YEARS = new Duration(Calendar.YEAR, 2);
    public static final Duration THREE_YEARS = new Duration(Calendar.YEAR, 3);
    public static final Duration FOUR_YEARS = new Duration(Calendar.YEAR, 4);
    public static final Duration FIVE_YEARS = new Duration(Calendar.YEAR, 5);
    public static final Duration TEN_YEARS = new Duration(Calendar.YEAR, 10);
    public static final Duration FIFTEEN_YEARS = new Duration(Calendar.YEAR, 15);
    public static final Duration TWENTY_YEARS = new Duration(Calendar.YEAR, 20);
    public static final Duration THIRTY_YEARS = new Duration(Calendar.YEAR, 30);
    public static final Duration FORTY_YEARS = new Duration(Calendar.YEAR, 40);

    /**
     * Marker unit for a count of bars; the Calendar field constants are all non-negative, so -1
     * cannot collide with a real field in the switches.
     */
    public static final int BARS_UNIT = -1;

    /**
     * These six counts are exactly the bar counts that of returns as shared instances and that
     * toShortLabel prints with their number.
     */
    public static final Duration TWENTY_FIVE_BARS = new Duration(BARS_UNIT, 25);
    public static final Duration FIFTY_BARS = new Duration(BARS_UNIT, 50);
    public static final Duration HUNDRED_BARS = new Duration(BARS_UNIT, 100);
    public static final Duration TWO_HUNDRED_BARS = new Duration(BARS_UNIT, 200);
    public static final Duration FIVE_HUNDRED_BARS = new Duration(BARS_UNIT, 500);
    public static final Duration THOUSAND_BARS = new Duration(BARS_UNIT, 1000);

    /**
     * Fourteen entries, from one day to ten years in increasing length; NINE_MONTHS and the three-
     * and four-year constants are not included.
     */
    public static final Duration[] SHORT_PERIODS = {
            ONE_DAY, TWO_DAYS, THREE_DAYS, FOUR_DAYS,
            ONE_WEEK, TWO_WEEKS,
            ONE_MONTH, TWO_MONTHS, THREE_MONTHS, SIX_MONTHS,
            ONE_YEAR, TWO_YEARS,
            FIVE_YEARS, TEN_YEARS
    };

    /**
     * Fifteen entries, from one month to forty years in increasing length, with no day, week or
     * bar values.
     */
    public static final Duration[] LONG_PERIODS = {
            ONE_MONTH, TWO_MONTHS, THREE_MONTHS, SIX_MONTHS, NINE_MONTHS,
            ONE_YEAR, TWO_YEARS, THREE_YEARS, FOUR_YEARS, FIVE_YEARS, TEN_YEARS, FIFTEEN_YEARS, TWENTY_YEARS, THIRTY_YEARS, FORTY_YEARS
    };

    /**
     * Stores the pair as given without any check; of reuses a shared constant when the pair
     * matches one.
     */
    public Duration(int unit, int n) {
        this.unit = unit;
        this.count = n;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /** @return le nombre d'unités, enregistré avec l'unité (colonne des écrans) */
    public int getCoefficient() {
        return count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * True only for bar durations; for these, toTradingDays returns the count as is and
     * barsForWidth scales it by width.
     */
    public boolean isBars() {
        return unit == BARS_UNIT;
    }

    public boolean isValid() {
        if (unit == BARS_UNIT) {
            return count != 25 && count != 50 && count != 100 && count != 200 && count != 500 && count != 1000;
        } else if (unit == Calendar.DAY_OF_YEAR) {
            return count >= 5;
        } else {
            return true;
        }

    }

    /**
     * Builds count, a space and a localized word, using the singular key when count is 1 or less
     * and the plural key otherwise; a unit with no case, such as MINUTE, falls back to toString,
     * so MINUTE gives [Durée -1 minute].
     */
    public String toDisplayString() {

        switch (unit) {
            case BARS_UNIT:
                return count + " " + Messages.getLocalizedString("word.bars");
            case Calendar.DAY_OF_YEAR:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.days");
                else return count + " " + Messages.getLocalizedString("word.day");
            case Calendar.WEEK_OF_YEAR:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.weeks");
                else return count + " " + Messages.getLocalizedString("word.week");
            case Calendar.MONTH:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.months");
                else return count + " " + Messages.getLocalizedString("word.month");
            case Calendar.YEAR:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.years");
                else return count + " " + Messages.getLocalizedString("word.year");
            default:
                return toString();
        }
    }

    /**
     * Differs from toDisplayString only for bars and days: a count outside the predefined
     * constants shows the prefix (n) in place of the number, so 7 days gives (n) and the plural
     * day word while 3 days gives 3 and that word.
     */
    public String toShortLabel() {
        switch (unit) {
            case BARS_UNIT:
                if (count == 25 || count == 50 || count == 100 || count == 200 || count == 500 || count == 1000) {
                    return count + " " + Messages.getLocalizedString("word.bars");
                } else {
                    return "(n) " + Messages.getLocalizedString("word.bars");
                }
            case Calendar.DAY_OF_YEAR:
                if (count == 1) {
                    return count + " " + Messages.getLocalizedString("word.day");
                } else if (count == 2 || count == 3 || count == 4) {
                    return count + " " + Messages.getLocalizedString("word.days");
                } else {
                    return "(n) " + Messages.getLocalizedString("word.days");
                }
            case Calendar.WEEK_OF_YEAR:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.weeks");
                else return count + " " + Messages.getLocalizedString("word.week");
            case Calendar.MONTH:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.months");
                else return count + " " + Messages.getLocalizedString("word.month");
            case Calendar.YEAR:
                if (count > 1) return count + " " + Messages.getLocalizedString("word.years");
                else return count + " " + Messages.getLocalizedString("word.year");
            default:
                return toString();
        }
    }

    /**
     * Returns the count followed by one letter, lower-case m for minutes and b for bars and
     * upper-case for the others; THREE_MONTHS gives 3M, and a unit with no case gives an empty
     * string.
     */
    public String toCode() {
        switch (unit) {
            case Calendar.MINUTE:
                return count + "m";
            case Calendar.HOUR_OF_DAY:
                return count + "H";
            case Calendar.DAY_OF_YEAR:
                return count + "D";
            case Calendar.WEEK_OF_YEAR:
                return count + "W";
            case Calendar.MONTH:
                return count + "M";
            case Calendar.YEAR:
                return count + "Y";
            case BARS_UNIT:
                return count + "b";
            default:
                return "";
        }
    }

    /**
     * Gives a rough length in calendar days. Weeks count 7 days each. Months give 30 per month
     * plus count / 2, and years give 365 per year plus count / 4, both computed as int divisions,
     * so THREE_MONTHS gives 91 and FOUR_YEARS gives 1461; any other unit gives 0.
     */
    public int toApproxDays() {
        switch (unit) {
            case BARS_UNIT:
                return Math.round(count * 7 / 5);
            case Calendar.DAY_OF_YEAR:
                return count;
            case Calendar.WEEK_OF_YEAR:
                return count * 7;
            case Calendar.MONTH:
                return 30 * count + (int) Math.ceil(count / 2);
            case Calendar.YEAR:
                return 365 * count + (int) Math.ceil(count / 4);
            default:
                return 0;
        }
    }

    /**
     * Uses fixed ratios of 5 per week, 22 per month and 260 per year, and one per day or per bar;
     * SIX_MONTHS gives 132, and a unit with no case gives 0.
     */
    public int toTradingDays() {
        switch (unit) {
            case BARS_UNIT:
                return count;
            case Calendar.DAY_OF_YEAR:
                return count;
            case Calendar.WEEK_OF_YEAR:
                return count * 5;
            case Calendar.MONTH:
                return count * 22;
            case Calendar.YEAR:
                return count * 260;
            default:
                return 0;
        }
    }

    /**
     * For bars, multiplies the count by width and divides by 510 in int arithmetic, so 100 bars at
     * width 1020 give 200 and at width 255 give 50; any other unit ignores width and returns
     * toTradingDays.
     */
    public int barsForWidth(int width) {
        if (unit == BARS_UNIT) {
            return (int) Math.floor(count * width / 510);
        } else {
            return toTradingDays();
        }
    }

    /**
     * Looks up the shared constant for a unit and count. When none matches, it prints a notice to
     * standard output and returns a new instance. For bars, an unmatched count returns a new
     * instance without the notice.
     */
    public static Duration of(int unit, int n) {
        switch (unit) {
            case Calendar.DAY_OF_YEAR:
                switch (n) {
                    case 1:
                        return ONE_DAY;
                    case 2:
                        return TWO_DAYS;
                    case 3:
                        return THREE_DAYS;
                    case 4:
                        return FOUR_DAYS;
                }

                // Day counts other than 1 to 4 leave the outer switch here and reach the notice
                // and a new instance.
                break;
            case Calendar.WEEK_OF_YEAR:
                if (n == 1) {
                    return ONE_WEEK;
                } else if (n == 2) {
                    return TWO_WEEKS;
                }
                break;
            case Calendar.MONTH:
                switch (n) {
                    case 1:
                        return ONE_MONTH;
                    case 2:
                        return TWO_MONTHS;
                    case 3:
                        return THREE_MONTHS;
                    case 6:
                        return SIX_MONTHS;
                    case 9:
                        return NINE_MONTHS;
                }
                break;
            case Calendar.YEAR:
                switch (n) {
                    case 1:
                        return ONE_YEAR;
                    case 2:
                        return TWO_YEARS;
                    case 3:
                        return THREE_YEARS;
                    case 4:
                        return FOUR_YEARS;
                    case 5:
                        return FIVE_YEARS;
                    case 10:
                        return TEN_YEARS;
                    case 15:
                        return FIFTEEN_YEARS;
                    case 20:
                        return TWENTY_YEARS;
                    case 30:
                        return THIRTY_YEARS;
                    case 40:
                        return FORTY_YEARS;
                }
                break;
            case BARS_UNIT:
                switch (n) {
                    case 25:
                        return TWENTY_FIVE_BARS;
                    case 50:
                        return FIFTY_BARS;
                    case 100:
                        return HUNDRED_BARS;
                    case 200:
                        return TWO_HUNDRED_BARS;
                    case 500:
                        return FIVE_HUNDRED_BARS;
                    case 1000:
                        return THOUSAND_BARS;
                    default:
                        // Returning here, rather than breaking, skips the notice that is printed
                        // after the switch for every other unmatched pair.
                        return new Duration(unit, n);
                }
        }
        // Reached for unmatched days, weeks, months and years, and for any unit with no case,
        // including MINUTE and HOUR_OF_DAY.
        System.out.println("...Durée nouvelle avec " + unit + "/" + n);
        return new Duration(unit, n);
    }

    /**
     * Recognizes only the five codes -1m, -1H, 1D, 1W and 1M. Any other string, including other
     * toCode results such as 3M, or a null, prints a notice and yields ONE_WEEK.
     */
    public static Duration parse(String symbol) {
        if ("-1m".equals(symbol)) {
            return MINUTE;
        } else if ("-1H".equals(symbol)) {
            return HOUR;
        } else if ("1D".equals(symbol)) {
            return ONE_DAY;
        } else if ("1W".equals(symbol)) {
            return ONE_WEEK;
        } else if ("1M".equals(symbol)) {
            return ONE_MONTH;
        } else {
            System.out.println("...Symbol duree inconnu : " + symbol);
            return ONE_WEEK;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares unit and count only, consistent with hashCode, so instances from of or the
        // constructor equal the shared constants.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Duration duration = (Duration) o;

        if (count != duration.count) return false;
        if (unit != duration.unit) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines unit and then count with a factor of 29; ONE_MONTH gives 29 * 2 + 1 = 59, since
        // Calendar.MONTH is 2.
        int result = unit;
        result = 29 * result + count;
        return result;
    }

    @Override
    public String toString() {
        // Starts from the numeric unit so that a unit with no case still prints, then replaces it
        // with a French word for known units; TWO_WEEKS prints [Durée 2 semaine].
        String u = String.valueOf(unit);
        switch (unit) {
            case BARS_UNIT:
                u = "bar";
                break;
            case Calendar.DAY_OF_YEAR:
                u = "jour";
                break;
            case Calendar.WEEK_OF_YEAR:
                u = "semaine";
                break;
            case Calendar.MONTH:
                u = "mois";
                break;
            case Calendar.YEAR:
                u = "an";
                break;
            case Calendar.HOUR_OF_DAY:
                u = "heure";
                break;
            case Calendar.MINUTE:
                u = "minute";
                break;
        }
        return "[Durée " + count + " " + u + "]";
    }
}
