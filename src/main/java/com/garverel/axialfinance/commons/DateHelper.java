package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calculs de dates sur les séances d'une valeur.
 *
 * Les barres journalières et plus longues sont datées du minuit UTC de leur jour de séance (comme
 * les jours de TradingCalendar) ; les barres intraday sont datées de l'instant de leur début, les
 * barres d'une séance partant de son ouverture (horaires du lundi, dans le fuseau du marché).
 * Les décalages en barres intraday ne comptent que le temps de séance : une barre après la
 * dernière d'une séance est la première de la séance suivante.
 */
public class DateHelper {

    public static final long MILLIS_PER_MINUTE = 60_000L;
    public static final long MILLIS_PER_DAY = 86_400_000L;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    protected DateHelper() {
    }

    // ------------------------------------------------------------------------------------------
    // Jours
    // ------------------------------------------------------------------------------------------

    /** @return le minuit UTC du jour calendaire qu'a la date dans le fuseau donné */
    public static Date startOfDayIn(Date date, TimeZone timeZone) {
        Calendar local = Calendar.getInstance(timeZone);
        local.setTime(date);
        // The clear() call zeroes the hour, minute, second and millisecond fields left by
        // getInstance. Only year, month and day come from the local zone. For example, 23:30 local
        // time gives that local day's UTC midnight, even when UTC has already reached the next
        // day.
        Calendar utc = Calendar.getInstance(UTC);
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTime();
    }

    /** @return le minuit UTC du jour qu'a la date dans le fuseau de la machine */
    public static Date startOfDay(Date date) {
        return startOfDayIn(date, TimeZone.getDefault());
    }

    /** Met à zéro l'heure du calendrier, dans son fuseau */
    public static Calendar truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** @return la date décalée de l'écart du fuseau : l'heure locale lue comme une heure UTC */
    public static Date convertToTimeZone(Date date, TimeZone timeZone) {
        // The offset is taken at this instant, so daylight saving is included. For example, with a
        // +1 h offset, 10:00 UTC becomes 11:00 when read as UTC.
        return new Date(date.getTime() + timeZone.getOffset(date.getTime()));
    }

    public static TimeZone sessionTimeZone(Stock stock) {
        return stock.getCurrentSchedule().getTimeZone();
    }

    public static int secondOfDay(Calendar calendar) {
        // Milliseconds are ignored.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    public static int secondOfDayIn(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return secondOfDay(calendar);
    }

    /** @return les minutes depuis minuit, dans le fuseau donné (unité des horaires de séance) */
    public static int minuteOfDayIn(Date date, TimeZone timeZone) {
        return secondOfDayIn(date, timeZone) / 60;
    }

    public static int toTimeOfDay(Date date, TimeZone timeZone) {
        return minuteOfDayIn(date, timeZone);
    }

    /** @return les minutes depuis minuit dans le fuseau de la machine, 0 sans date */
    public static int minuteOfDayAt(Date date) {
        return date != null ? minuteOfDayIn(date, TimeZone.getDefault()) : 0;
    }

    // ------------------------------------------------------------------------------------------
    // Clés de regroupement des barres journalières (croissantes d'une période à la suivante), sur
    // le jour qu'a la barre dans le fuseau de la machine, où elle est datée de minuit
    // ------------------------------------------------------------------------------------------

    /** @return le numéro de la semaine (du lundi au dimanche) depuis 1970 */
    public static int weekKey(Date date) {
        return weekKey(date, TimeZone.getDefault());
    }

    private static int weekKey(Date date, TimeZone timeZone) {
        // The offset makes the day count follow the local calendar day. floorDiv keeps dates
        // before 1970 in the right week. Day 0 (a Thursday) gives (0+3)/7 = 0, and day 4 (a
        // Monday) gives 7/7 = 1.
        long days = Math.floorDiv(date.getTime() + timeZone.getOffset(date.getTime()), MILLIS_PER_DAY);
        // Le 1er janvier 1970 était un jeudi : +3 fait commencer les semaines le lundi
        return (int) Math.floorDiv(days + 3, 7);
    }

    /** @return la date d'une définition (indicateur, signal), enregistrée au format jj-mm-aaaa */
    public static Date weekKey(String date) {
        // An unreadable text raises an unchecked IllegalArgumentException instead of
        // ParseException.
        try {
            return PriceFormats.getDashDate().parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date illisible : " + date, e);
        }
    }

    public static int monthKey(Date date) {
        return monthKey(date, TimeZone.getDefault());
    }

    private static int monthKey(Date date, TimeZone timeZone) {
        Calendar calendar = calendarIn(date, timeZone);
        // year*12+month rises by exactly 1 across a year end: December gives year*12+11, and the
        // next January gives (year+1)*12.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    public static int quarterKey(Date date) {
        Calendar calendar = calendarIn(date, TimeZone.getDefault());
        return calendar.get(Calendar.YEAR) * 4 + calendar.get(Calendar.MONTH) / 3;
    }

    public static int yearKey(Date date) {
        return calendarIn(date, TimeZone.getDefault()).get(Calendar.YEAR);
    }

    // ------------------------------------------------------------------------------------------
    // Barres
    // ------------------------------------------------------------------------------------------

    /**
     * @return le début de la barre de la durée donnée qui contient la date, les barres partant de
     *         l'ouverture de la séance ; dans le fuseau du marché
     */
    public static Calendar floorToBar(Date date, int seconds, Stock stock) {
        MarketSchedule schedule = stock.getCurrentSchedule();
        Calendar calendar = Calendar.getInstance(schedule.getTimeZone());
        calendar.setTime(date);
        // Opening times are in minutes and always taken from Monday's hours. floorDiv places times
        // before the open in earlier bars instead of rounding toward zero. For example, with open
        // 540 (9:00), 10:07 and 900 s bars: (36420-32400)/900 rounds down to 4, which gives 10:00.
        int open = 60 * schedule.getOpen(Calendar.MONDAY);
        long bar = Math.floorDiv(secondOfDay(calendar) - open, seconds);
        // Truncating first makes the bar offset count from midnight in the market zone.
        truncateToDay(calendar);
        calendar.add(Calendar.SECOND, (int) (bar * seconds) + open);
        return calendar;
    }

    /**
     * @return la date de la barre de la durée donnée qui contient la date : pour une barre
     *         intraday son début, ramené dans la séance (après la clôture : la barre de la clôture ;
     *         avant l'ouverture : celle de la clôture de la séance précédente) ; pour une barre d'un
     *         jour ou plus, le début de la période qui contient la séance de la date
     */
    public static Date clampToSession(Date date, int seconds, Stock stock) {
        if (seconds >= Periodicite.DAILY.getSecondes()) {
            Date day = TradingCalendar.getRelatedCloseDate(stock, date);
            // Only durations listed in PERIODES_DAILY get a period start. Any other daily or
            // longer duration returns the session day.
            for (Periodicite periodicite : Periodicite.PERIODES_DAILY) {
                if (periodicite.getSecondes() == seconds) {
                    return periodStart(day, periodicite, stock);
                }
            }
            return day;
        }
        MarketSchedule schedule = stock.getCurrentSchedule();
        Date close = schedule.getDateClose(date);
        Date result = floorToBar(date, seconds, stock).getTime();
        if (result.after(close)) {
            result = floorToBar(close, seconds, stock).getTime();
        } else if (result.before(schedule.getDateOpen(date))) {
            // Before the open, close is rolled back one session in place. The result becomes the
            // bar holding the previous session's close.
            TradingCalendar.rollDateBack(stock, close, 1);
            result = floorToBar(close, seconds, stock).getTime();
        }
        return result;
    }

    /** @see #periodStart(Date, Periodicite, Stock) */
    public static Date periodStart(Stock stock, Date date, Periodicite periodicite) {
        return periodStart(date, periodicite, stock);
    }

    /**
     * @return la date de la barre de la périodicité qui contient la date : en intraday le début
     *         de la barre dans la séance, sinon le premier jour de séance du jour, de la semaine,
     *         du mois, du trimestre ou de l'année
     */
    public static Date periodStart(Date date, Periodicite periodicite, Stock stock) {
        if (periodicite.isIntraday()) {
            return periodicite.isTickByTick() ? date : clampToSession(date, periodicite.getSecondes(), stock);
        }
        // The day is taken in the market zone, then brought down to a trading day.
        Date day = TradingCalendar.getFloorTradingDay(stock, startOfDayIn(date, sessionTimeZone(stock)));
        if (periodicite.getUnite() == Calendar.DAY_OF_YEAR) {
            return day;
        }
        // The first calendar day of a period may have no session, hence the nearest trading day.
        Date first = firstCalendarDay(day, periodicite);
        return TradingCalendar.getNearestTradingDay(stock, first);
    }

    /**
     * @return le dernier instant de la barre de la périodicité qui contient la date : la fin de la
     *         barre intraday, ou l'instant qui précède le minuit, dans le fuseau de la machine, du
     *         premier jour de la période suivante (où la barre suivante est datée)
     */
    public static Date periodEnd(Stock stock, Date date, Periodicite periodicite) {
        if (periodicite.isIntraday()) {
            if (periodicite.isTickByTick()) {
                return date;
            }
            // The bar's last millisecond: its start plus its length minus 1 ms.
            return new Date(clampToSession(date, periodicite.getSecondes(), stock).getTime() + periodicite.getSecondes() * 1000L - 1);
        }
        Date day = startOfDay(date);
        Calendar next = utc(periodicite.getUnite() == Calendar.DAY_OF_YEAR ? day : firstCalendarDay(day, periodicite));
        next.add(periodicite.getUnite(), periodicite.getDuree());
        // The next period's first day is computed in UTC fields, then rebuilt at midnight in the
        // machine zone. Removing 1 ms gives the end of the current period.
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        return new Date(end.getTimeInMillis() - 1);
    }

    /** Premier jour calendaire (minuit UTC) de la semaine, du mois, du trimestre ou de l'année */
    private static Date firstCalendarDay(Date day, Periodicite periodicite) {
        Calendar calendar = utc(day);
        switch (periodicite.getUnite()) {
            case Calendar.WEEK_OF_YEAR:
                // This undoes weekKey's +3 shift. Key 1 gives day 1*7-3 = 4 since 1970, which is a
                // Monday.
                calendar.setTimeInMillis(((long) weekKey(day, UTC) * 7 - 3) * MILLIS_PER_DAY);
                break;
            case Calendar.MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Trimestres : janvier, avril, juillet, octobre
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / periodicite.getDuree() * periodicite.getDuree());
                break;
            case Calendar.YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return calendar.getTime();
    }

    /**
     * @return le nombre de barres de la périodicité de la barre de from à celle de to : 0 pour
     *         la même barre, négatif si to est avant from
     */
    public static long countPeriods(Stock stock, Date from, Date to, Periodicite periodicite) {
        if (periodicite.isIntraday()) {
            if (periodicite.isTickByTick()) {
                // For tick-by-tick, the result is milliseconds, not bars.
                return to.getTime() - from.getTime();
            }
            return barIndex(stock, to, periodicite.getSecondes()) - barIndex(stock, from, periodicite.getSecondes());
        }
        TimeZone timeZone = sessionTimeZone(stock);
        Date dayFrom = startOfDayIn(from, timeZone);
        Date dayTo = startOfDayIn(to, timeZone);
        switch (periodicite.getUnite()) {
            case Calendar.WEEK_OF_YEAR:
                // Integer division rounds toward zero, so with a duration of 2, -3 weeks gives -1.
                return (weekKey(dayTo, UTC) - weekKey(dayFrom, UTC)) / periodicite.getDuree();
            case Calendar.MONTH:
                // Keys are divided before subtracting, so two dates in the same quarter give 0.
                return (monthKey(dayTo, UTC) / periodicite.getDuree()) - (monthKey(dayFrom, UTC) / periodicite.getDuree());
            case Calendar.YEAR:
                return (utc(dayTo).get(Calendar.YEAR) - utc(dayFrom).get(Calendar.YEAR)) / periodicite.getDuree();
            default:
                // Daily periods count trading sessions, not calendar days.
                return (TradingCalendar.indexOfDay(stock, dayTo) - TradingCalendar.indexOfDay(stock, dayFrom)) / periodicite.getDuree();
        }
    }

    /** @return le nombre approximatif de jours calendaires que couvre la durée affichée */
    public static int daysInPeriod(Duration duration, Periodicite periodicite) {
        if (!duration.isBars()) {
            return duration.toApproxDays();
        }
        if (periodicite.isDaily()) {
            // 5 jours de séance par semaine de 7 jours
            return (int) Math.ceil(duration.getCount() * periodicite.getBaseTicksCount() * 7.0 / 5.0);
        }
        // The extra 1 covers a partial day. For example, 100 bars of 15 min = 1500 min, so
        // ceil(1.04)+1 = 3 days.
        return (int) Math.ceil(duration.getCount() * (double) periodicite.getMinutes() / (24 * 60)) + 1;
    }

    // ------------------------------------------------------------------------------------------
    // Décalages (la date passée est modifiée)
    // ------------------------------------------------------------------------------------------

    /**
     * Décale la date du nombre de barres de la périodicité (négatif pour reculer) : en séances
     * pour le journalier, l'heure du jour étant gardée ; en semaines, mois ou années sinon, la
     * date étant ramenée au début de sa période ; en temps de séance en intraday.
     */
    public static void shiftDate(Stock stock, Date date, int count, Periodicite periodicite) {
        if (periodicite.isIntraday()) {
            shiftByTicks(stock, date, count * periodicite.getSecondes(), periodicite);
        } else if (periodicite.getUnite() == Calendar.DAY_OF_YEAR) {
            int sessions = count * periodicite.getDuree();
            // Moving forward goes through a calendar in the market zone. Moving back rolls the
            // date itself.
            if (sessions >= 0) {
                Calendar calendar = Calendar.getInstance(sessionTimeZone(stock));
                calendar.setTime(date);
                TradingCalendar.rollForwardDays(stock, calendar, sessions);
                date.setTime(calendar.getTimeInMillis());
            } else {
                TradingCalendar.rollDateBack(stock, date, -sessions);
            }
        } else {
            Calendar calendar = utc(date);
            calendar.add(periodicite.getUnite(), count * periodicite.getDuree());
            // Shifts by week, month or year land on the start of the reached period.
            date.setTime(periodStart(calendar.getTime(), periodicite, stock).getTime());
        }
    }

    public static void shiftForward(Stock stock, Date date, int count, Periodicite periodicite) {
        shiftDate(stock, date, count, periodicite);
    }

    public static void shiftBackward(Stock stock, Date date, int count, Periodicite periodicite) {
        shiftDate(stock, date, -count, periodicite);
    }

    /**
     * Décale la date du temps de séance donné en secondes (négatif pour reculer), compté en
     * barres de la périodicité ; la date devient le début de la barre atteinte.
     */
    public static void shiftByTicks(Stock stock, Date date, int seconds, Periodicite periodicite) {
        int barSeconds = periodicite.getSecondes();
        // Integer division drops a partial bar. For example, 1800 s with 900 s bars moves 2 bars,
        // and 1000 s moves 1 bar.
        long index = barIndex(stock, date, barSeconds) + seconds / barSeconds;
        date.setTime(barStart(stock, index, barSeconds));
    }

    public static void advanceTicks(Stock stock, Date date, int seconds, Periodicite periodicite) {
        shiftByTicks(stock, date, seconds, periodicite);
    }

    public static void retreatTicks(Stock stock, Date date, int seconds, Periodicite periodicite) {
        shiftByTicks(stock, date, -seconds, periodicite);
    }

    // ------------------------------------------------------------------------------------------
    // Numérotation des barres intraday sur les séances
    // ------------------------------------------------------------------------------------------

    private static int barsPerSession(Stock stock, int barSeconds) {
        int sessionSeconds = 60 * stock.getCurrentSchedule().getDureeOuverture(Calendar.MONDAY);
        // Rounding up counts a partial last bar. For example, a 510 min session with 3600 s bars
        // has 9 bars. The minimum of 1 avoids division by zero in barStart.
        return Math.max(1, (sessionSeconds + barSeconds - 1) / barSeconds);
    }

    /**
     * @return le rang de la barre qui contient la date, en comptant les barres de chaque séance
     *         depuis la première séance connue ; avant l'ouverture, la dernière barre de la séance
     *         précédente
     */
    private static long barIndex(Stock stock, Date date, int barSeconds) {
        MarketSchedule schedule = stock.getCurrentSchedule();
        int perSession = barsPerSession(stock, barSeconds);
        Date day = startOfDayIn(date, schedule.getTimeZone());
        int dayIndex = TradingCalendar.indexOfDay(stock, day);
        long sinceOpen = secondOfDayIn(date, schedule.getTimeZone()) - 60L * schedule.getOpen(Calendar.MONDAY);
        if (!TradingCalendar.isTradingDay(stock, day)) {
            // Jour sans séance : la dernière barre de la séance précédente
            return (long) dayIndex * perSession + perSession - 1;
        }
        if (sinceOpen < 0) {
            // Before the open, the previous session's last bar: index dayIndex*perSession-1.
            return (long) dayIndex * perSession - 1;
        }
        // After the close, the session's last bar.
        return (long) dayIndex * perSession + Math.min(perSession - 1, sinceOpen / barSeconds);
    }

    /** @return l'instant de début de la barre de rang donné */
    private static long barStart(Stock stock, long index, int barSeconds) {
        MarketSchedule schedule = stock.getCurrentSchedule();
        int perSession = barsPerSession(stock, barSeconds);
        // floorDiv and floorMod keep negative indexes consistent. Index -1 gives day -1 and bar
        // perSession-1.
        int dayIndex = (int) Math.floorDiv(index, perSession);
        long bar = Math.floorMod(index, perSession);
        Calendar day = utc(TradingCalendar.getTradingDay(stock, dayIndex));
        Calendar local = Calendar.getInstance(schedule.getTimeZone());
        local.clear();
        // The trading day's UTC date is rebuilt at midnight in the market zone, then the open and
        // the bar offset are added.
        local.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        local.add(Calendar.SECOND, (int) (60L * schedule.getOpen(Calendar.MONDAY) + bar * barSeconds));
        return local.getTimeInMillis();
    }

    private static Calendar utc(Date date) {
        return calendarIn(date, UTC);
    }

    private static Calendar calendarIn(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }
}
