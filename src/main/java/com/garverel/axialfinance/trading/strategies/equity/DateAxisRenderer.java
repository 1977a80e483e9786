/*
 * Draws the time axis under an equity chart with Graphics2D. drawDateAxis draws calendar labels
 * and vertical grid lines for daily, weekly or monthly bars, and drawIntradayAxis draws hour
 * ticks, quarter-hour marks and per-session date labels for intraday bars. Both call
 * recomputeScale on the shared ChartScale before reading bar width and index range from it, and
 * both fetch the EquityPanel stored under "EcranEquity" in ContexteBourse for the periodicity or
 * market schedule. The pixel width available per bar or per session decides how dense the lines
 * and labels are. Grid lines span topY to bottomY, and text sits on fixed rows below bottomY.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.stocksmanager.model.MarketSchedule;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The SimpleDateFormat fields are reused on every call, and SimpleDateFormat is not thread-safe,
 * so one renderer must not draw from two threads at once.
 */
public class DateAxisRenderer {

    /**
     * Read only by drawDateAxis, which indexes it with the model's start and last indices, so it
     * must hold an entry at every index up to getLastIndex().
     */
    private List<Date> dates;
    private ChartScale model;
    /**
     * Baseline offsets in pixels below bottomY: 11 is the first text row, 21 the second, and 16 a
     * single middle row used by some intraday date labels.
     */
    private int dayRowOffset = 11;
    private int yearRowOffset = 16;
    private int monthRowOffset = 21;
    private Color dividerColor = new Color(150, 150, 150);
    /**
     * Packed RGB 0xCCCCCC, i.e. (204, 204, 204): lighter than dividerColor (150) and darker than
     * bandColor (242).
     */
    private Color gridColor = new Color(13421772);
    private Color bandColor = new Color(242, 242, 242);
    private Color textColor = new Color(128, 128, 128);
    /**
     * dd/MM/yy gives zero-padded two-digit fields; the single-letter patterns below print day or
     * month without a leading zero.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yy");
    private SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d/MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("d");
    private SimpleDateFormat monthYearFormat = new SimpleDateFormat("M/yy");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yy");

    /**
     * Keeps both references as given, so a list or model changed later is what the next draw call
     * reads.
     */
    public DateAxisRenderer(List<Date> dates, ChartScale model) {
        this.dates = dates;
        this.model = model;
    }

    @SuppressWarnings("deprecation")
    public void drawDateAxis(Graphics2D g2d, boolean fantome, int topY, int bottomY) {
        // Returning here avoids dates.get(0) below throwing on an empty list.
        if (dates.isEmpty()) {
            return;
        }
        // Width thresholds are per daily bar; weekly and monthly bars span more trading days
        double pt = 1.0D;
        // The periodicity multiplies every width threshold: with weekly bars (pt 5), a day number
        // needs barWidth > 15 instead of > 3. A ClassCastException follows if the context entry is
        // not an EquityPanel.
        if (Periodicite.WEEKLY.equals(((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity())) {
            pt = 5.0D;
        } else if (Periodicite.MONTHLY.equals(((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity())) {
            pt = 22.0D;
        }
        // MONTH is 0-based, hence the +1 below.
        Calendar c = Calendar.getInstance();
        // previousMonth is seeded from the list's first date, not the first visible one, so when
        // firstIndex > 0 the first visible bar counts as a month start if its month differs from
        // that first date's month.
        Date date = dates.get(0);
        c.setTime(date);

        // Must run before the reads below so bar width and the visible index range match the
        // current panel size.
        model.recomputeScale();
        double barWidth = model.getBarWidth();
        int firstIndex = model.getStartIndex();
        int lastIndex = model.getLastIndex();
        Color color = Color.black;
        int previousMonth = c.get(Calendar.MONTH) + 1;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setFont(FontFactory.getAxisFont());
        // Both ends are inclusive; x advances by one barWidth per bar from the left margin, so bar
        // firstIndex sits at leftMargin.
        for (int i = firstIndex; i <= lastIndex; i++) {
            date = dates.get(i);
            c.setTime(date);
            double x = EquityChartPanel.leftMargin + barWidth * (i - firstIndex);
            int currentMonth = c.get(Calendar.MONTH) + 1;
            int nday = c.get(Calendar.DAY_OF_WEEK);
            // Monday bars get a light band line once bars are wider than 1.3·pt and their
            // day-of-month above the first row once wider than 3·pt. For daily bars of width 2,
            // the line is drawn but the number is not.
            if (nday == Calendar.MONDAY) {
                color = bandColor;
                if (barWidth > 1.3D * pt) {
                    drawGridLine(g2d, color, x, topY, bottomY);
                }
                if (barWidth > 3.0D * pt) {
                    g2d.setColor(Color.black);
                    String text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
                    // Only the text depends on fantome; the grid lines above are drawn either way.
                    // Any exception while measuring or drawing is swallowed so the loop goes on to
                    // the next bar.
                    try {
                        if (fantome) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                        }
                    } catch (Exception localException) {
                    }
                }
            }
            // Four width tiers pick the month label. For daily bars of width 2: 2 > 0.4 draws the
            // grid line, 2 ≤ 3 skips the month-plus-year label, and 2 > 1.3 draws the month name
            // on the first row.
            if (currentMonth != previousMonth) {
                color = gridColor;
                if (barWidth > 0.4D * pt) {
                    drawGridLine(g2d, color, x, topY, bottomY);
                }
                g2d.setColor(Color.black);
                String fullMonth = PriceFormats.getMonthName().format(date) + yearFormat.format(date);
                if (barWidth > 3.0D * pt) {
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(fullMonth, g2d.getFont(), g2d.getFontRenderContext());
                    try {
                        if (fantome) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + monthRowOffset);
                        }
                    } catch (Exception localException1) {
                    }
                } else if (barWidth > 1.3D * pt) {
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(PriceFormats.getMonthName().format(date),
                            g2d.getFont(), g2d.getFontRenderContext());
                    try {
                        if (fantome) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                        }
                    } catch (Exception localException2) {
                    }
                } else if (barWidth > 0.4D * pt) {
                    // At this density only quarter-start months get their number; other months
                    // keep just the grid line.
                    if ((currentMonth == 1) || (currentMonth == 4) || (currentMonth == 7) || (currentMonth == 10)) {
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(String.valueOf(currentMonth),
                                g2d.getFont(), g2d.getFontRenderContext());
                        try {
                            if (fantome) {
                                layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                            }
                        } catch (Exception localException3) {
                        }
                    }
                } else if ((currentMonth == 1) || (currentMonth == 4) || (currentMonth == 7) || (currentMonth == 10)) {
                    // Narrowest tier: month lines are limited to quarter starts, and the only
                    // labels are 1 and 7.
                    drawGridLine(g2d, gridColor, x, topY, bottomY);
                    g2d.setColor(Color.black);
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(String.valueOf(currentMonth),
                            g2d.getFont(), g2d.getFontRenderContext());
                    try {
                        if ((fantome) && ((currentMonth == 1) || (currentMonth == 7))) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                        }
                    } catch (Exception localException4) {
                    }
                }
            }
            // December to January always gets a divider, whatever the width. The year is printed
            // only at 3·pt or less, because wider bars already show a two-digit year in the month
            // label.
            if ((previousMonth == 12) && (currentMonth == 1)) {
                color = dividerColor;
                drawGridLine(g2d, color, x, topY, bottomY);
                int currentYear = c.get(Calendar.YEAR);
                g2d.setColor(Color.black);
                if (barWidth <= 3.0D * pt) {
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(String.valueOf(currentYear),
                            g2d.getFont(), g2d.getFontRenderContext());
                    try {
                        if (fantome) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + monthRowOffset);
                        }
                    } catch (Exception localException5) {
                    }
                }
            }
            // The mid-year divider needs barWidth ≥ 1.3·pt. Its year label appears only in the
            // band above 1.3·pt and up to 3·pt, the same band where month names sit alone on the
            // first row.
            if ((previousMonth == 6) && (currentMonth == 7)) {
                color = dividerColor;
                if (barWidth >= 1.3D * pt) {
                    drawGridLine(g2d, color, x, topY, bottomY);
                }
                int currentYear = c.get(Calendar.YEAR);
                g2d.setColor(Color.black);
                if ((barWidth <= 3.0D * pt) && (barWidth > 1.3D * pt)) {
                    java.awt.font.TextLayout layout = new java.awt.font.TextLayout(String.valueOf(currentYear),
                            g2d.getFont(), g2d.getFontRenderContext());
                    try {
                        if (fantome) {
                            layout.draw(g2d, (float) (x - layout.getBounds().getWidth() / 2.0D), bottomY + monthRowOffset);
                        }
                    } catch (Exception localException6) {
                    }
                }
            }
            // Updated on every bar, so each test above compares only adjacent bars.
            previousMonth = currentMonth;
        }
    }

    /**
     * Walks sessions from index numBars − 1 down to 0 and steps through each session in 15-minute
     * increments from the opening minute, using quarter to track which quarter-hour each step
     * falls on. Hour ticks, quarter labels, a session-start line and a date label are drawn
     * according to pixels per session (ppsh) and pixels per hour (ppg).
     */
    @SuppressWarnings({"deprecation", "deprecation"})
    public void drawIntradayAxis(Graphics2D g2d, boolean fantome, int topY, int bottomY, List<Date> allBarsData) {
        MarketSchedule ms = ((EquityPanel) ContexteBourse.get("EcranEquity")).getMarketSchedule();
        // Open time is in minutes: an opening at 570 gives openHour 9 and quarter floor(30 / 15) =
        // 2, i.e. a half-hour start.
        int openHour = (int) Math.floor(ms.getOpen(2) / 60.0D);
        int quarter = (int) Math.floor((ms.getOpen(2) - openHour * 60.0D) / 15.0D);
        int duration = ms.getDureeOuverture(2);
        int startMinutes = ms.getOpen(2);
        String hourLabel = "";
        // At least one session is required, since the day start at numBars − 1 is read before the
        // loop.
        int numBars = model.getIntradayCount();

        model.recomputeScale();
        // With barWidth 3, a 510-minute session and 5-minute bars, ppsh = round(3 · 510 / 5) = 306
        // and ppg = 60 · 306 / 510 = 36 pixels per hour.
        int ppsh = computePixelsPerSession(ms);
        double ppg = (double) (60 * ppsh) / ms.getDureeOuverture(2);
        // Only the first entry of allBarsData is passed on; the positioner turns a session index
        // and minute into an x pixel.
        BarPositioner pos = new BarPositioner(model, allBarsData.get(0));
        Calendar c = Calendar.getInstance();
        c.setTime(model.getDayStarts().get(numBars - 1));
        // dateHasChanged flags a session whose month number is greater than the stored one. A year
        // wrap (11 to 0) does not raise it, since 0 is smaller.
        int formerMonth = c.get(Calendar.MONTH);
        boolean dateHasChanged = false;

        for (int i = numBars - 1; i >= 0; i--) {
            c.setTime(model.getDayStarts().get(i));
            int actualMonth = c.get(Calendar.MONTH);
            dateHasChanged = false;
            if (formerMonth < actualMonth) {
                dateHasChanged = true;
                formerMonth = actualMonth;
            }
            String partialText = "";
            int nInterval = 0;
            // Quarter-hour position of the opening time (0 = on the hour)
            quarter = (int) Math.floor((startMinutes - openHour * 60.0D) / 15.0D);
            // Inclusive upper bound, so a 510-minute session gives steps 0, 15, …, 510 with the
            // closing minute as the last step.
            for (int t = 0; t <= duration; t += 15) {
                int xLoc = pos.minuteToX(i, startMinutes + t);
                // Hours above 24 wrap to the next day; exactly 24 stays 24 and is skipped by the
                // hour < 24 tests below.
                int hour = (int) Math.floor((startMinutes + t) / 60.0D);
                if (hour > 24) {
                    hour -= 24;
                }
                // quarter 0 means the step falls on the hour. nInterval counts these hour steps
                // within the session.
                if (quarter == 0) {
                    g2d.setColor(Color.BLACK);
                    g2d.setFont(FontFactory.getHourFont());
                    // Labels need a session wider than 150 px. Below 25 px per hour only
                    // odd-numbered hour steps (the 2nd, 4th, …) get a label and line; with ppg 36
                    // every hour is marked.
                    if ((ppsh > 150) && ((nInterval % 2 == 1) || (ppg > 25.0D)) && (hour < 24)) {
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(String.valueOf(hour), g2d.getFont(), g2d.getFontRenderContext());
                        g2d.drawString(String.valueOf(hour), (float) (xLoc - layout.getBounds().getWidth() / 2.0D),
                                bottomY + dayRowOffset);
                    }
                    if (((nInterval % 2 == 1) || (ppg > 25.0D)) && (hour < 24)) {
                        g2d.setColor(gridColor);
                        g2d.drawLine(xLoc, topY, xLoc, bottomY);
                    }
                    nInterval++;
                } else if ((fantome) && (ppg > 50.0D)) {
                    g2d.setColor(textColor);
                    g2d.setFont(FontFactory.getQuarterFont());
                    java.awt.font.TextLayout layout;
                    if ((quarter == 2) && (t < duration)) {
                        partialText = "1/2";
                        layout = new java.awt.font.TextLayout(partialText, g2d.getFont(), g2d.getFontRenderContext());
                        layout.draw(g2d, (float) (xLoc - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                        g2d.drawString(partialText, (float) (xLoc - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                    } else if ((quarter == 1) && (ppg > 100.0D) && (t < duration)) {
                        partialText = "1/4";
                        layout = new java.awt.font.TextLayout(partialText, g2d.getFont(), g2d.getFontRenderContext());
                        g2d.drawString(partialText, (float) (xLoc - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                    } else if ((quarter == 3) && (ppg > 100.0D) && (t < duration)) {
                        partialText = "3/4";
                        layout = new java.awt.font.TextLayout(partialText, g2d.getFont(), g2d.getFontRenderContext());
                        g2d.drawString(partialText, (float) (xLoc - layout.getBounds().getWidth() / 2.0D), bottomY + dayRowOffset);
                    }
                    // This colour stays set on g2d and can carry into the session-start line
                    // below.
                    g2d.setColor(bandColor);
                }
                // At the session start, sessions of 54 px or more get a divider and other sessions
                // get the grid colour. When the month changed and ppsh < 54, no colour is set
                // here, so the line keeps whatever colour g2d last had.
                if (t == 0) {
                    if (ppsh >= 54) {
                        g2d.setColor(dividerColor);
                    } else if (!dateHasChanged) {
                        g2d.setColor(gridColor);
                    }
                    g2d.drawLine(xLoc, topY, xLoc, bottomY);

                    g2d.setColor(Color.BLACK);
                    g2d.setFont(FontFactory.getAxisFont());
                    String dumpDate = " ";

                    // Tiers by session width: below 25 px only Mondays get a day number and
                    // month/year, below 35 px every session does, below 54 px day/month and year,
                    // then progressively longer single-line dates up to 270 px and a full date
                    // beyond.
                    if (ppsh < 25) {
                        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                            g2d.setFont(FontFactory.getSmallDateFont());
                            dumpDate = dayFormat.format(model.getDayStarts().get(i));
                            java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                            int labelWidth = (int) layout.getBounds().getWidth();
                            // Centres the label across the session, with integer halving: ppsh 30
                            // and a 10 px label give xLoc + 10.
                            g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + dayRowOffset));

                            dumpDate = monthYearFormat.format(model.getDayStarts().get(i));
                            layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                            labelWidth = (int) layout.getBounds().getWidth();
                            g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + monthRowOffset));
                        }
                    } else if (ppsh < 35) {
                        g2d.setFont(FontFactory.getSmallDateFont());
                        dumpDate = dayFormat.format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + dayRowOffset));

                        dumpDate = monthYearFormat.format(model.getDayStarts().get(i));
                        layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + monthRowOffset));
                    } else if (ppsh < 54) {
                        g2d.setFont(FontFactory.getSmallDateFont());
                        dumpDate = dayMonthFormat.format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + dayRowOffset));

                        dumpDate = yearFormat.format(model.getDayStarts().get(i));
                        layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + monthRowOffset));
                    } else if (ppsh < 65) {
                        dumpDate = fullDateFormat.format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + yearRowOffset));
                    } else if (ppsh < 107) {
                        dumpDate = PriceFormats.getSlashDate().format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + yearRowOffset));
                    } else if (ppsh <= 270) {
                        dumpDate = PriceFormats.getDotDate().format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + monthRowOffset));
                    } else {
                        dumpDate = PriceFormats.getFullDate().format(model.getDayStarts().get(i));
                        java.awt.font.TextLayout layout = new java.awt.font.TextLayout(dumpDate, g2d.getFont(), g2d.getFontRenderContext());
                        int labelWidth = (int) layout.getBounds().getWidth();
                        g2d.drawString(dumpDate, (float) (xLoc + (ppsh - labelWidth) / 2), (float) (bottomY + monthRowOffset));
                    }
                }
                // Advances one quarter per 15-minute step and wraps after three, so the next hour
                // step gets quarter 0 again.
                quarter++;
                if (quarter >= 4) {
                    quarter = 0;
                }
            }
        }
    }

    /**
     * Rounds x to the nearest pixel and leaves g2d's colour set to color, so callers reset it
     * before drawing text.
     */
    private void drawGridLine(Graphics2D g2d, Color color, double xValue, int topY, int bottomY) {
        g2d.setColor(color);
        int x = (int) Math.round(xValue);
        g2d.drawLine(x, topY, x, bottomY);
    }

    /**
     * Bars per session are session minutes divided by minutes per bar. With barWidth 2, a
     * 510-minute session and 15-minute bars, that is 2 · 510 / 15 = 68 px, rounded.
     */
    private int computePixelsPerSession(MarketSchedule ms) {
        Periodicite per = ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity();
        double barWidth = model.getBarWidth() * ms.getDureeOuverture(2) / per.getMinutes();
        return (int) Math.round(barWidth);
    }
}
