/*
 * Draws the vertical date grid lines and the date labels of a chart's time axis, one bar at a time
 * from the first visible bar. paint picks a loop by the chart's periodicity and moves a current
 * Calendar along the bars, then along up to 1000 extrapolated bars past the last one. A second
 * Calendar holds the previous bar's date, so each helper can spot a change of week, month or year.
 * For every bar, a tick painter draws the grid line and, when labelPass is set, a label painter
 * draws the labels; both choose a density tier from the bar spacing and the threshold arrays. The
 * is*TickDue tests rank a boundary as primary, secondary or tertiary, and each tick painter draws
 * at most one line per bar, taking the highest rank that matches.
 */
package com.garverel.axialfinance.graphiques.commons;

import java.awt.BasicStroke;

import java.awt.Stroke;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.StrokeLinePainter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Calendar;
import java.util.Date;

public class TimeAxisGridPainter extends ChartPainter {

    /**
     * Bar-spacing tiers for daily bars, in pixels per bar, from widest to tightest. Every test
     * uses strict greater-than, so a spacing of exactly 40.0 falls into the second tier, and
     * anything at or below 0.6 falls into the final fallback. For example, 5.0 fails 40.0 and 6.0
     * but passes 4.0, so the third branch (index 2) is taken.
     */
    private double[] pixelSpanThresholds = {40.0, 6.0, 4.0, 2.2, 1.3, 0.6};
    /**
     * Tiers for weekly bars, and for multi-day bars of two to six days, read in the same
     * descending order; a spacing at or below 2.2 uses the fallback branch.
     */
    private double[] weeklyPixelThresholds = {20.0, 10.0, 4.0, 2.2};
    /**
     * Tiers for monthly bars and for multi-day bars longer than six days; drawMonthlyLabel uses
     * its fallback at or below 15.0 pixels.
     */
    private double[] monthlyPixelThresholds = {30.0, 15.0};
    /** Trait pointille des lignes de la grille des dates. */
    public static Stroke gridLineStyle = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
            new float[] { 1, 3 }, 0.0f);
    /**
     * All three grid-line painters are built from the same dashed gridLineStyle. Each tick painter
     * uses one of them, instead of a solid drawLine, only under a chart flag: isHovered for
     * primary lines, isPrinting for secondary lines and isAnimated for tertiary lines.
     */
    private final StrokeLinePainter tertiaryMarkerRenderer = StrokeLinePainter.createVertical(TimeAxisGridPainter.gridLineStyle);
    private final StrokeLinePainter secondaryMarkerRenderer = StrokeLinePainter.createVertical(TimeAxisGridPainter.gridLineStyle);
    private final StrokeLinePainter primaryMarkerRenderer = StrokeLinePainter.createVertical(TimeAxisGridPainter.gridLineStyle);

    public TimeAxisGridPainter(ChartPanel chartPanel) {
        super(chartPanel);
    }

    /**
     * Grid lines span top to bottom, and labels hang below bottom. Nothing is drawn if the first
     * visible bar has no tick, and a periodicity that matches none of the four branches draws
     * nothing. Each loop ends as soon as a bar's x reaches the graph width, and otherwise after
     * 1000 bars past the last visible one.
     */
    @Override
    public void paint(final Graphics2D g, int top, int bottom, boolean labelPass) throws Exception {
        // Used here only to extrapolate x past the last visible bar; the helper methods read the
        // spacing again themselves.
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int firstVisibleIndex = this.chart.getScale().getFirstVisibleIndex();
        int lastVisibleIndex = this.chart.getScale().getLastVisibleIndex();
        Tick firstTick = this.chart.getTicks().getTick(firstVisibleIndex);
        if (firstTick == null) {
            return;
        }

        // Calendar.getInstance uses the default time zone and locale, which decide how the day,
        // week, month and year fields below are read.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(firstTick.getDate());
        // Start from the previous working day so the first bar is compared against it
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(currentCalendar.getTime());
        // A Monday start steps back to Sunday and then two more days, to Friday.
        previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
        if (previousCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            previousCalendar.add(Calendar.DAY_OF_YEAR, -2);
        } else if (previousCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
        }

        // With antialiasing off, the one-pixel grid lines and marks land on whole pixels instead
        // of blending across two.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        if (Periodicite.DAILY.equals(this.chart.getPeriodicite())) {
            // Runs over the visible bars and then over up to 1000 more; the width test below
            // normally ends the loop first. For example, with a last visible index of 250 the loop
            // could reach index 1250.
            for (int barIndex = firstVisibleIndex; barIndex <= lastVisibleIndex + 1000; barIndex += 1) {
                double pixelX = 0.0;
                // For a visible bar whose tick is null, the calendar keeps the earlier date and
                // pixelX stays 0.0, so the pixelX > 0.0 test below skips its grid line.
                if (barIndex <= lastVisibleIndex) {
                    Tick tick = this.chart.getTicks().getTick(barIndex);
                    if (tick != null) {
                        currentCalendar.setTime(tick.getDate());
                        pixelX = this.chart.getScale().indexToX(barIndex);
                    }
                } else {
                    // Past the last bar, dates skip weekends and positions are extrapolated
                    currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    // Stepping from Friday lands on Saturday, so it moves two more days to
                    // Monday. A Sunday result moves one day.
                    if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        currentCalendar.add(Calendar.DAY_OF_YEAR, 2);
                    } else if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    // Extrapolated x grows linearly from the last visible bar. With that bar at x
                    // 600 and a spacing of 5.0, the third bar after it lands at 600 + 3 × 5.0 =
                    // 615.
                    pixelX = this.chart.getScale().indexToX(lastVisibleIndex) + (barIndex - lastVisibleIndex) * pixelsPerBar;
                }
                // This return ends the whole paint call, not just the current pass, so no later
                // bar is labelled either.
                if (pixelX >= this.chart.getGraphWidth()) {
                    return;
                }
                // Daily grid lines need a drawing area more than 5 pixels tall, and none are drawn
                // while the chart shows its title. pixelX must be strictly positive, so a bar at x
                // 0 gets no line.
                if (pixelX > 0.0 && bottom > top + 5 && !this.chart.isShowTitle()) {
                    this.drawDailyTick(g, currentCalendar, previousCalendar, pixelX, top, bottom);
                }
                // Labels are drawn at the same x even when the grid line above was skipped.
                if (labelPass) {
                    this.drawDailyLabel(g, currentCalendar, previousCalendar, pixelX, bottom);
                }
                // Must stay last in each pass, because the next bar's week, month and year tests
                // compare against this date. Without it, every bar would be compared with the
                // stepped-back starting date.
                previousCalendar.setTime(currentCalendar.getTime());
            }
        } else if (Periodicite.WEEKLY.equals(this.chart.getPeriodicite())) {
            // Same flow as the daily loop, but with no height check before the grid lines.
            for (int barIndex = firstVisibleIndex; barIndex <= lastVisibleIndex + 1000; barIndex += 1) {
                double pixelX = 0.0;
                if (barIndex <= lastVisibleIndex) {
                    Tick tick = this.chart.getTicks().getTick(barIndex);
                    if (tick != null) {
                        currentCalendar.setTime(tick.getDate());
                        pixelX = this.chart.getScale().indexToX(barIndex);
                    }
                } else {
                    // Each extrapolated bar is one week later.
                    currentCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                    pixelX = this.chart.getScale().indexToX(lastVisibleIndex) + (barIndex - lastVisibleIndex) * pixelsPerBar;
                }
                if (pixelX >= this.chart.getGraphWidth()) {
                    return;
                }
                // A weekly bar at x 0.0 or less still gets labels, but no grid line.
                if (pixelX > 0.0 && !this.chart.isShowTitle()) {
                    this.drawWeeklyTick(g, currentCalendar, previousCalendar, pixelX, top, bottom);
                }
                if (labelPass) {
                    this.drawWeeklyLabel(g, currentCalendar, previousCalendar, pixelX, bottom);
                }
                previousCalendar.setTime(currentCalendar.getTime());
            }
        } else if (Periodicite.MONTHLY.equals(this.chart.getPeriodicite())) {
            // Same flow again; Calendar.add with MONTH moves one month and clamps the day to the
            // new month's length.
            for (int barIndex = firstVisibleIndex; barIndex <= lastVisibleIndex + 1000; barIndex += 1) {
                double pixelX = 0.0;
                if (barIndex <= lastVisibleIndex) {
                    Tick tick = this.chart.getTicks().getTick(barIndex);
                    if (tick != null) {
                        currentCalendar.setTime(tick.getDate());
                        pixelX = this.chart.getScale().indexToX(barIndex);
                    }
                } else {
                    // Each extrapolated bar is one month later.
                    currentCalendar.add(Calendar.MONTH, 1);
                    pixelX = this.chart.getScale().indexToX(lastVisibleIndex) + (barIndex - lastVisibleIndex) * pixelsPerBar;
                }
                if (pixelX >= this.chart.getGraphWidth()) {
                    return;
                }
                if (pixelX > 0.0 && !this.chart.isShowTitle()) {
                    this.drawMonthlyTick(g, currentCalendar, previousCalendar, pixelX, top, bottom);
                }
                if (labelPass) {
                    this.drawMonthlyLabel(g, currentCalendar, previousCalendar, pixelX, bottom);
                }
                previousCalendar.setTime(currentCalendar.getTime());
            }
        } else if (this.chart.getPeriodicite().getUnite() == Calendar.DAY_OF_YEAR && this.chart.getPeriodicite().getDuree() > 1) {
            for (int barIndex = firstVisibleIndex; barIndex <= lastVisibleIndex + 1000; barIndex += 1) {
                double pixelX = 0.0;
                if (barIndex <= lastVisibleIndex) {
                    Tick tick = this.chart.getTicks().getTick(barIndex);
                    if (tick != null) {
                        currentCalendar.setTime(tick.getDate());
                        pixelX = this.chart.getScale().indexToX(barIndex);
                    }
                } else {
                    // The next date comes from DateHelper.shiftForward with the chart's stock and
                    // periodicity, and the calendar is then reset from the same Date object that
                    // was passed in.
                    Date currentDate = currentCalendar.getTime();
                    DateHelper.shiftForward(this.chart.getStock(), currentDate, 1, this.chart.getPeriodicite());
                    currentCalendar.setTime(currentDate);
                    pixelX = this.chart.getScale().indexToX(lastVisibleIndex) + (barIndex - lastVisibleIndex) * pixelsPerBar;
                }
                if (pixelX >= this.chart.getGraphWidth()) {
                    return;
                }
                // Bars of two to six days use the weekly painters on every bar. Longer bars use
                // the monthly painters, but only on bars where the month differs from the previous
                // bar's.
                if (this.chart.getPeriodicite().getDuree() <= 6) {
                    if (pixelX > 0.0 && !this.chart.isShowTitle()) {
                        this.drawWeeklyTick(g, currentCalendar, previousCalendar, pixelX, top, bottom);
                    }
                    if (labelPass) {
                        this.drawWeeklyLabel(g, currentCalendar, previousCalendar, pixelX, bottom);
                    }
                } else if (currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH)) {
                    if (pixelX > 0.0 && !this.chart.isShowTitle()) {
                        this.drawMonthlyTick(g, currentCalendar, previousCalendar, pixelX, top, bottom);
                    }
                    if (labelPass) {
                        this.drawMonthlyLabel(g, currentCalendar, previousCalendar, pixelX, bottom);
                    }
                }
                previousCalendar.setTime(currentCalendar.getTime());
            }
        }
    }

    /**
     * Draws at most one full-height line for the bar. Primary is tested first, then secondary,
     * then tertiary, so a bar that passes the primary test never falls through to a lower rank,
     * even when isHighlighted is false and nothing gets drawn. For example, at a spacing of 3.0
     * (tier index 3), entering a year divisible by 5 is primary, any other year change is
     * secondary, and entering January, April, July or October is tertiary.
     */
    private void drawDailyTick(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, double pixelX, int top, int bottom) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        // Grid lines are rounded to the nearest pixel, while the label marks truncate pixelX.
        int intPixelX = (int) Math.round(pixelX);
        if (this.isDailyPrimaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isHighlighted()) {
                g.setColor(this.chart.getLineColor());
                if (this.chart.isHovered()) {
                    this.primaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    // The solid line stops at bottom - 1, so it covers the same bottom - top rows
                    // that the dashed painter is given as its height.
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isDailySecondaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isMarked()) {
                g.setColor(this.chart.getVolumeColor());
                if (this.chart.isPrinting()) {
                    this.secondaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isDailyTertiaryTickDue(currentCalendar, previousCalendar, pixelsPerBar) && this.chart.isSelected()) {
            g.setColor(this.chart.getCursorColor());
            if (this.chart.isAnimated()) {
                this.tertiaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
            } else {
                g.drawLine(intPixelX, top, intPixelX, bottom - 1);
            }
        }
    }

    /**
     * Draws marks and text below the graph, starting at baseline, using exactly one spacing tier
     * per call. Text is centred on its anchor by subtracting half the string width measured with
     * the font just set. Month and year changes are found by comparing this bar's date with
     * previousCalendar.
     */
    private void drawDailyLabel(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, final double pixelX, final int baseline) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int previousMonth = previousCalendar.get(Calendar.MONTH);
        g.setColor(this.getBaseColor());
        // Widest tier: every bar gets a 2-pixel mark and its day label, and Mondays also get the
        // month-year label on the rowHeight row.
        if (pixelsPerBar > this.pixelSpanThresholds[0]) {
            g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
            g.setFont(this.font);
            String dayLabel = dayFormat.format(currentCalendar.getTime());
            g.drawString(dayLabel, (float) (pixelX - g.getFontMetrics().stringWidth(dayLabel) / 2), baseline + this.labelWidth);
            if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                g.setFont(labelFont);
                String monthYearLabel = monthYearFormat.format(currentCalendar.getTime());
                g.drawString(monthYearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(monthYearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                g.setFont(this.font);
                String dayLabel = dayFormat.format(currentCalendar.getTime());
                g.drawString(dayLabel, (float) (pixelX - g.getFontMetrics().stringWidth(dayLabel) / 2), baseline + this.labelWidth);
            }
            // A month change gets a full-height mark. On a Monday, the mark is split into 0 to 2
            // and 15 to lineHeight, so it stays clear of the rows where the Monday day label just
            // drawn sits.
            if (currentMonth != previousMonth) {
                if (currentCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
                } else {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                    g.drawLine((int) pixelX, baseline + 15, (int) pixelX, baseline + this.lineHeight);
                }
            }
            // The month-year label goes on the first bar dated on or after the 15th, which is near
            // mid-month. For example, Friday the 13th followed by Monday the 16th places it on the
            // Monday.
            if (previousCalendar.get(Calendar.DAY_OF_MONTH) < 15 && currentCalendar.get(Calendar.DAY_OF_MONTH) >= 15) {
                g.setFont(labelFont);
                String monthYearLabel = monthYearFormat.format(currentCalendar.getTime());
                g.drawString(monthYearLabel, (float) (pixelX + -g.getFontMetrics().stringWidth(monthYearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.pixelSpanThresholds[2]) {
            if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
            }
            if (currentMonth != previousMonth) {
                // December to January is a new year, which gets a full-height line; other month
                // changes get a short 6-pixel mark.
                if (previousMonth == Calendar.DECEMBER && currentMonth == Calendar.JANUARY) {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
                } else {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 6);
                }
                g.setFont(this.font);
                String monthLabel = monthFormat.format(currentCalendar.getTime());
                // The month name is shifted 11 bars to the right of the month's first bar. With
                // weekends skipped, a month holds about 21 to 23 bars, so this is near its middle;
                // at a spacing of 5.0, the shift is 55 pixels.
                g.drawString(monthLabel, (float) (pixelX + 11.0 * pixelsPerBar - g.getFontMetrics().stringWidth(monthLabel) / 2), baseline + this.labelWidth);
                // Calendar months count from 0, so month % 6 == 0 picks January and July.
                if (currentMonth % 6 == 0) {
                    g.setFont(labelFont);
                    String yearLabel = yearFormat.format(currentCalendar.getTime());
                    g.drawString(yearLabel, (float) (pixelX + 11.0 * pixelsPerBar - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
                }
            }
        } else if (pixelsPerBar > this.pixelSpanThresholds[3]) {
            if (currentMonth != previousMonth) {
                if (previousMonth == Calendar.DECEMBER && currentMonth == Calendar.JANUARY) {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
                } else {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                }
                g.setFont(this.font);
                String monthLabel = monthFormat.format(currentCalendar.getTime());
                g.drawString(monthLabel, (float) (pixelX + 11.0 * pixelsPerBar - g.getFontMetrics().stringWidth(monthLabel) / 2), baseline + this.labelWidth);
            }
            // The year label for January or July is placed at the mid-month crossing of the 15th,
            // not at the month start.
            if (currentMonth % 6 == 0 && previousCalendar.get(Calendar.DAY_OF_MONTH) < 15 && currentCalendar.get(Calendar.DAY_OF_MONTH) >= 15) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.pixelSpanThresholds[4]) {
            if (currentMonth != previousMonth) {
                if (previousMonth == Calendar.DECEMBER && currentMonth == Calendar.JANUARY) {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
                } else {
                    g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                }
                int labelX = 0;
                // Months 0, 3, 6 and 9 (January, April, July, October) open a quarter.
                if (currentMonth % 3 == 0) {
                    g.setFont(this.font);
                    String monthNumber = monthNumberFormat.format(currentCalendar.getTime());
                    g.drawString(monthNumber, (float) (pixelX + 11.0 * pixelsPerBar - g.getFontMetrics().stringWidth(monthNumber) / 2), baseline + this.labelWidth);
                }
                // Shows the year once per year, where June turns to July, so it sits near
                // the middle of the year.
                if (previousMonth == Calendar.JUNE && currentMonth == Calendar.JULY) {
                    g.setFont(labelFont);
                    String yearLabel = yearFormat.format(currentCalendar.getTime());
                    g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
                }
            }
        } else if (pixelsPerBar > this.pixelSpanThresholds[5]) {
            // The full-height year line and the 2-pixel month mark overlap at January, so the
            // result is the full-height line.
            if (previousMonth == Calendar.DECEMBER && currentMonth == Calendar.JANUARY) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
            }
            if (currentMonth != previousMonth && currentMonth % 3 == 0) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                g.setFont(this.font);
                String monthNumber = monthNumberFormat.format(currentCalendar.getTime());
                g.drawString(monthNumber, (float) (pixelX + 11.0 * pixelsPerBar - g.getFontMetrics().stringWidth(monthNumber) / 2), baseline + this.labelWidth);
                if (previousMonth == Calendar.JUNE && currentMonth == Calendar.JULY) {
                    g.setFont(labelFont);
                    String yearLabel = yearFormat.format(currentCalendar.getTime());
                    g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
                }
            }
        } else {
            if (previousMonth == Calendar.DECEMBER && currentMonth == Calendar.JANUARY) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (previousMonth == Calendar.JUNE && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + textHeight);
            }
        }
    }

    /**
     * Follows the same precedence and flags as drawDailyTick, but uses the weekly tests; paint
     * also calls it for multi-day bars of up to six days.
     */
    private void drawWeeklyTick(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, double pixelX, int top, int bottom) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int intPixelX = (int) Math.round(pixelX);
        if (this.isWeeklyPrimaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isHighlighted()) {
                g.setColor(this.chart.getLineColor());
                if (this.chart.isHovered()) {
                    this.primaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isWeeklySecondaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isMarked()) {
                g.setColor(this.chart.getVolumeColor());
                if (this.chart.isPrinting()) {
                    this.secondaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isWeeklyTertiaryTickDue(currentCalendar, previousCalendar, pixelsPerBar) && this.chart.isSelected()) {
            g.setColor(this.chart.getCursorColor());
            if (this.chart.isAnimated()) {
                this.tertiaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
            } else {
                g.drawLine(intPixelX, top, intPixelX, bottom - 1);
            }
        }
    }

    /**
     * Weekly labels follow the same tier scheme as the daily ones, using weeklyPixelThresholds.
     * Text that names a month or quarter is shifted 2.5 bars to the right, so it sits near the
     * middle of a month of four to five weekly bars.
     */
    private void drawWeeklyLabel(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, double pixelX, int baseline) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int previousMonth = previousCalendar.get(Calendar.MONTH);
        g.setColor(this.getBaseColor());
        // Above 20 pixels, each month change gets a full-height mark, the month name and the year.
        // At a spacing of 25.0, the text is centred 62.5 pixels right of the mark.
        if (pixelsPerBar > this.weeklyPixelThresholds[0]) {
            if (currentMonth != previousMonth) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
                g.setFont(this.font);
                String monthLabel = monthFormat.format(currentCalendar.getTime());
                g.drawString(monthLabel, (float) (pixelX + 2.5 * pixelsPerBar - g.getFontMetrics().stringWidth(monthLabel) / 2), baseline + this.labelWidth);
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX + 2.5 * pixelsPerBar - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.weeklyPixelThresholds[1]) {
            if (currentMonth != previousMonth) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                g.setFont(this.font);
                String monthNumber = monthNumberFormat.format(currentCalendar.getTime());
                g.drawString(monthNumber, (float) (pixelX + 2.5 * pixelsPerBar - g.getFontMetrics().stringWidth(monthNumber) / 2), baseline + this.labelWidth);
            }
            // A year change always adds a full-height line, on top of any short month mark at the
            // same x.
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth && (currentMonth == Calendar.JANUARY || currentMonth == Calendar.JULY)) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX + 2.5 * pixelsPerBar - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.weeklyPixelThresholds[2]) {
            if (currentMonth != previousMonth && currentMonth % 3 == 0) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
            }
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            // The quarter label goes on the second month of each quarter (February, May, August,
            // November), which places it near the middle of the quarter it names.
            if (currentMonth != previousMonth && (currentMonth == Calendar.FEBRUARY || currentMonth == Calendar.MAY || currentMonth == Calendar.AUGUST || currentMonth == Calendar.NOVEMBER)) {
                g.setFont(this.font);
                String quarter = this.quarterLabel(currentCalendar);
                g.drawString(quarter, (float) (pixelX + 2.5 * pixelsPerBar - g.getFontMetrics().stringWidth(quarter) / 2), baseline + this.labelWidth);
            }
            if (currentMonth != previousMonth && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.weeklyPixelThresholds[3]) {
            if (currentMonth != previousMonth && currentMonth % 3 == 0) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
            }
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + textHeight);
            }
        } else {
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + textHeight);
            }
        }
    }

    /**
     * Uses the same precedence and flags as drawDailyTick, but with the monthly tests; paint also
     * calls it for multi-day bars longer than six days.
     */
    private void drawMonthlyTick(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, double pixelX, int top, int bottom) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int intPixelX = (int) Math.round(pixelX);
        if (this.isMonthlyPrimaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isHighlighted()) {
                g.setColor(this.chart.getLineColor());
                if (this.chart.isHovered()) {
                    this.primaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isMonthlySecondaryTickDue(currentCalendar, previousCalendar, pixelsPerBar)) {
            if (this.chart.isMarked()) {
                g.setColor(this.chart.getVolumeColor());
                if (this.chart.isPrinting()) {
                    this.secondaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
                } else {
                    g.drawLine(intPixelX, top, intPixelX, bottom - 1);
                }
            }
        } else if (this.isMonthlyTertiaryTickDue(currentCalendar, previousCalendar, pixelsPerBar) && this.chart.isSelected()) {
            g.setColor(this.chart.getCursorColor());
            if (this.chart.isAnimated()) {
                this.tertiaryMarkerRenderer.paint(g, intPixelX, top, bottom - top);
            } else {
                g.drawLine(intPixelX, top, intPixelX, bottom - 1);
            }
        }
    }

    /**
     * With one bar per month, text is centred on the bar itself or shifted half a bar, instead of
     * the multi-bar shifts used for daily and weekly bars.
     */
    private void drawMonthlyLabel(final Graphics2D g, final Calendar currentCalendar, final Calendar previousCalendar, double pixelX, int baseline) {
        double pixelsPerBar = this.chart.getScale().getBarSpacing();
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int previousMonth = previousCalendar.get(Calendar.MONTH);
        g.setColor(this.getBaseColor());
        // Above 30 pixels, every month number is centred on its bar. The year-change line runs
        // only from 15 down to lineHeight, which leaves the month number's rows clear.
        if (pixelsPerBar > this.monthlyPixelThresholds[0]) {
            if (currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + 2);
                g.setFont(this.font);
                String monthNumber = monthNumberFormat.format(currentCalendar.getTime());
                g.drawString(monthNumber, (float) (pixelX - g.getFontMetrics().stringWidth(monthNumber) / 2), baseline + this.labelWidth);
            }
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline + 15, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.MONTH) == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else if (pixelsPerBar > this.monthlyPixelThresholds[1]) {
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth && (currentMonth == Calendar.FEBRUARY || currentMonth == Calendar.MAY || currentMonth == Calendar.AUGUST || currentMonth == Calendar.NOVEMBER)) {
                g.setFont(this.font);
                String quarter = this.quarterLabel(currentCalendar);
                g.drawString(quarter, (float) (pixelX + 0.5 * pixelsPerBar - g.getFontMetrics().stringWidth(quarter) / 2), baseline + this.labelWidth);
            }
            if (currentMonth != previousMonth && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + rowHeight);
            }
        } else {
            if (currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                g.drawLine((int) pixelX, baseline, (int) pixelX, baseline + this.lineHeight);
            }
            if (currentMonth != previousMonth && currentMonth == Calendar.JULY) {
                g.setFont(labelFont);
                String yearLabel = yearFormat.format(currentCalendar.getTime());
                g.drawString(yearLabel, (float) (pixelX - g.getFontMetrics().stringWidth(yearLabel) / 2), baseline + textHeight);
            }
        }
    }

    /**
     * Maps a zero-based month to a quarter name: months 0 to 2 give T1, 3 to 5 give T2, 6 to 8
     * give T3, and any other value gives T4. For example, May (4) gives T2.
     */
    private String quarterLabel(final Calendar calendar) {
        if (calendar.get(Calendar.MONTH) == Calendar.JANUARY || calendar.get(Calendar.MONTH) == Calendar.FEBRUARY || calendar.get(Calendar.MONTH) == Calendar.MARCH) {
            return "T1";
        }
        if (calendar.get(Calendar.MONTH) == Calendar.APRIL || calendar.get(Calendar.MONTH) == Calendar.MAY || calendar.get(Calendar.MONTH) == Calendar.JUNE) {
            return "T2";
        }
        if (calendar.get(Calendar.MONTH) == Calendar.JULY || calendar.get(Calendar.MONTH) == Calendar.AUGUST || calendar.get(Calendar.MONTH) == Calendar.SEPTEMBER) {
            return "T3";
        }
        return "T4";
    }

    /**
     * Callers pass the current bar first and the previous bar second. Every test compares one
     * field of the two dates, so it fires on the first bar past a boundary. Above 40 pixels it
     * fires on a new week, where the default locale decides which day starts the week. In the
     * middle tiers it fires on new months, then on quarter starts or January and July, then on new
     * years. The fallback fires on a year change into a year divisible by 5.
     */
    private boolean isDailyTertiaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.pixelSpanThresholds[0]) {
            return oldCal.get(Calendar.WEEK_OF_YEAR) != newCal.get(Calendar.WEEK_OF_YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[2]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[3]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 3 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[4]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 6 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[5]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
    }

    /**
     * One rank coarser than the tertiary test at the same spacing. For example, above 6 pixels it
     * fires on a new quarter (January, April, July, October), while the tertiary test fires on
     * every new month.
     */
    private boolean isDailySecondaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.pixelSpanThresholds[0]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 3 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[2]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 6 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[3]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[4]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[5]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
    }

    /**
     * Coarsest rank, used for year boundaries only. For example, at 1.0 pixel the fallback fires
     * on a year change into a year divisible by 20, while the secondary test needs divisibility by
     * 10.
     */
    private boolean isDailyPrimaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.pixelSpanThresholds[0]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[2]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[3]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[4]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[5]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 20 == 0;
    }

    /**
     * Weekly tertiary boundaries run from each new month above 20 pixels, down to every second
     * year below 2.2 pixels.
     */
    private boolean isWeeklyTertiaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.weeklyPixelThresholds[0]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH);
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[1]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 3 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[2]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 6 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[3]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 2 == 0;
    }

    /**
     * Above 20 pixels it fires on a change into January or July. Between 4 and 20 pixels it fires
     * on each new year, and below that on years divisible by 5, then by 10.
     */
    private boolean isWeeklySecondaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.weeklyPixelThresholds[0]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 6 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[2]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[3]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
    }

    /**
     * From 4 pixels upward, it fires on a year change into a year divisible by 5. Above 2.2 pixels
     * the divisor is 10, and at or below 2.2 it is 20.
     */
    private boolean isWeeklyPrimaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.weeklyPixelThresholds[0]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[2]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.weeklyPixelThresholds[3]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 20 == 0;
    }

    /**
     * Above 30 pixels it fires on a change into January or July. The next test compares against
     * pixelSpanThresholds[1], which is 6.0; above that it fires on each new year, and otherwise
     * only on a year change into a year divisible by 5.
     */
    private boolean isMonthlyTertiaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.monthlyPixelThresholds[0]) {
            return oldCal.get(Calendar.MONTH) != newCal.get(Calendar.MONTH) && newCal.get(Calendar.MONTH) % 6 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
    }

    /**
     * Above 30 pixels it fires on each new year. Above pixelSpanThresholds[1] (6.0) it fires only
     * into years divisible by 5, and otherwise into years divisible by 10.
     */
    private boolean isMonthlySecondaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.monthlyPixelThresholds[0]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR);
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
    }

    /**
     * Above 30 pixels it fires on a change into a year divisible by 5. Above 6.0 pixels the
     * divisor is 10, and otherwise it is 20.
     */
    private boolean isMonthlyPrimaryTickDue(final Calendar newCal, final Calendar oldCal, final double pixelsPerBar) {
        if (pixelsPerBar > this.monthlyPixelThresholds[0]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 5 == 0;
        }
        if (pixelsPerBar > this.pixelSpanThresholds[1]) {
            return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 10 == 0;
        }
        return oldCal.get(Calendar.YEAR) != newCal.get(Calendar.YEAR) && newCal.get(Calendar.YEAR) % 20 == 0;
    }
}
