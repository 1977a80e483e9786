package com.garverel.axialfinance.graphiques.timecursor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.LongUnaryOperator;

import javax.swing.UIManager;

/**
 * Peint l'axe des dates du curseur temporel : une graduation par unit&#233;
 * calendaire (minute, heure, jour, mois, ann&#233;e...) choisie pour que les
 * libell&#233;s ne se chevauchent pas.
 */
public class TimeAxisPainter {

    /** Ecart minimal entre deux graduations, en pixels. */
    private static final int MIN_SPACING = 70;

    /**
     * Durations in milliseconds, used only to pick a unit; the graduations themselves step with
     * Calendar.add.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Unit&#233;s possibles : champ du calendrier, pas, dur&#233;e approch&#233;e, format. */
    private static final Object[][] UNITS = {
            { Calendar.MINUTE, 1, MINUTE, "HH:mm" }, { Calendar.MINUTE, 5, 5 * MINUTE, "HH:mm" },
            { Calendar.MINUTE, 15, 15 * MINUTE, "HH:mm" }, { Calendar.HOUR_OF_DAY, 1, HOUR, "HH:mm" },
            { Calendar.HOUR_OF_DAY, 6, 6 * HOUR, "dd/MM HH'h'" }, { Calendar.DAY_OF_MONTH, 1, DAY, "dd/MM" },
            { Calendar.DAY_OF_MONTH, 7, 7 * DAY, "dd/MM" }, { Calendar.MONTH, 1, 30 * DAY, "MMM yy" },
            { Calendar.MONTH, 3, 91 * DAY, "MMM yy" }, { Calendar.YEAR, 1, 365 * DAY, "yyyy" },
            { Calendar.YEAR, 5, 5 * 365 * DAY, "yyyy" } };

    /**
     * @param g2d
     *            Graphique
     * @param width
     *            Largeur du composant
     * @param height
     *            Hauteur du composant
     * @param view
     *            Intervalle affich&#233;, en unit&#233;s de {@link DateConversions}
     * @param barTime
     *            Heure des barres d'un temps de la vue, en millisecondes : en
     *            intraday, la vue aligne chaque s&#233;ance sur une journ&#233;e
     * @param zone
     *            Fuseau d'affichage des heures du graphe
     */
    public void paint(Graphics2D g2d, int width, int height, TimeInterval view, LongUnaryOperator barTime, TimeZone zone) {
        long begin = DateConversions.toMillis(view.getBegin());
        long end = DateConversions.toMillis(view.getEnd());
        // An empty or reversed view, or no width, draws nothing; this also keeps millisPerPixel
        // finite.
        if (width <= 0 || end <= begin) {
            return;
        }

        // Pixels map onto view time, but spacing is measured in bar time, because the labels show
        // bar time.
        double millisPerPixel = (double) (end - begin) / width;
        // Example: 700 pixels over 7 days of bar time give 100 pixels a day; 6 hours is then 25
        // pixels, and a day, at 100, is the first unit to reach MIN_SPACING.
        double pixelsPerMilli = (double) width / (barTime.applyAsLong(end) - barTime.applyAsLong(begin));
        // UNITS runs from finest to coarsest, so the first match is the finest readable unit; the
        // five-year unit is kept when none matches. Month and year lengths there are
        // approximations.
        Object[] unit = UNITS[UNITS.length - 1];
        for (Object[] candidate : UNITS) {
            if ((Long) candidate[2] * pixelsPerMilli >= MIN_SPACING) {
                unit = candidate;
                break;
            }
        }

        int field = (Integer) unit[0];
        int amount = (Integer) unit[1];
        // Labels use the same zone as the calendar that places them.
        SimpleDateFormat format = new SimpleDateFormat((String) unit[3]);
        format.setTimeZone(zone);

        // Gray when the look and feel defines no axis colour.
        Color color = UIManager.getColor("TimeCursor.axisForeground");
        g2d.setColor(color != null ? color : Color.GRAY);
        FontMetrics metrics = g2d.getFontMetrics();

        // Each graduation goes to the first pixel whose bar time reaches it; over a night, the last one passed
        Calendar calendar = firstGraduation(barTime.applyAsLong(begin), field, amount, zone);
        for (int x = 0; x < width; x++) {
            long time = barTime.applyAsLong(begin + (long) (x * millisPerPixel));
            if (time >= calendar.getTimeInMillis()) {
                Date graduation = calendar.getTime();
                // Steps past every graduation this pixel has reached, so a gap in bar time draws
                // only the latest one and each pixel draws at most one.
                while (calendar.getTimeInMillis() <= time) {
                    graduation = calendar.getTime();
                    calendar.add(field, amount);
                }
                // the graduation spans the bar: a short mark at its foot read as a comma before the label
                g2d.drawLine(x, 0, x, height - 1);
                // Baseline centred vertically, 2 pixels right of the mark.
                g2d.drawString(format.format(graduation), x + 2, (height + metrics.getAscent()) / 2 - 1);
            }
        }
    }

    /**
     * @return Premi&#232;re graduation &#224; partir de begin, align&#233;e sur
     *         l'unit&#233;
     */
    private static Calendar firstGraduation(long begin, int field, int amount, TimeZone zone) {
        // Clears the fields below the unit, then snaps the unit's own field to the step.
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(begin);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (field != Calendar.MINUTE) {
            calendar.set(Calendar.MINUTE, 0);
        }
        if (field == Calendar.DAY_OF_MONTH || field == Calendar.MONTH || field == Calendar.YEAR) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        // Aligne la valeur du champ sur un multiple du pas
        int value = calendar.get(field);
        // Days of the month count from 1, the other fields from 0. Minute 37 with a step of 15
        // gives 30; day 10 with a step of 7 gives 8, so days 1, 8, 15, 22 and 29.
        int base = (field == Calendar.DAY_OF_MONTH) ? 1 : 0;
        calendar.set(field, value - ((value - base) % amount));
        // Snapping can land before begin; step forward to the first graduation at or after it.
        while (calendar.getTimeInMillis() < begin) {
            calendar.add(field, amount);
        }
        return calendar;
    }
}
