package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.StrokeLinePainter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Paints the time axis under a chart: tick marks, time labels, day labels and vertical grid lines.
 * The drawing mode follows the chart's periodicity: tick by tick, seconds, or a scale picked from
 * the number of trading days shown.
 */
public class TimeAxis extends ChartPainter {

  private double stepWidth;

  private DateFormat hourMinuteFormat = new SimpleDateFormat("H:mm");

  private DateFormat hourFormat = new SimpleDateFormat("H");

  /**
   * The scale codes run from finest to coarsest. chooseScale returns them and drawScaledTicks
   * compares against them.
   */
  private static int SCALE_QUARTER_HOUR = 0;

  private static int SCALE_DAY = 1;

  private static int SCALE_WEEK = 2;

  private static int SCALE_MONTH = 3;

  private static int SCALE_YEAR = 4;

  private final StrokeLinePainter barPainter = StrokeLinePainter.createVertical(dashedStroke);

  /** The class constructor.
   * @param chart The chart containing the axis.
   */
  public TimeAxis(ChartPanel chart) {
    super(chart);
  }

  @Override
  public void paint(Graphics2D g, int top, int y, boolean enabled) {

    if (chart.getPeriodicite().isTickByTick()) {

      drawTickByTick(g, top, y, enabled);

    } else if (chart.getPeriodicite().isSecond()) {

      drawSecondTicks(g, top, y, enabled);

    } else {

      drawScaledTicks(g, top, y, enabled);

    }

  }

  private void drawScaledTicks(Graphics2D g, int top, int y, boolean enabled) {

    // the time zone used to display the axis
    TimeZone scaleTimeZone = chart.getScale().getTimeZone();
    TimeZone stockTimeZone = chart.getStock().getCurrentSchedule().getTimeZone();

    // get the list of trading days in the grid's date range

    List list = TradingCalendar.getTradingDaysBetween(chart.getStock(), chart.getStartDate(), chart
        .getEndDate());
    int days = list.size();

    Date startTradingDay = new Date(((Long) list.get(0)).longValue());

    // Each list entry is a trading day start in milliseconds. Removing the stock zone's offset and
    // adding the open time moves it to the session open. For example, an open of 540 minutes adds
    // 540 * 60 * 1000 = 32,400,000 ms. The 1000L keeps the product in long arithmetic.
    long stockOffset = -stockTimeZone.getOffset(((Long) list.get(0)).longValue()) + 60
        * chart.getStock().getCurrentSchedule().getOpen(2) * 1000L;
    Date tickDate = new Date(((Long) list.get(0)).longValue() + stockOffset);
    Date refDate = TradingCalendar.getSessionOpen(chart.getStock(), startTradingDay, true);
    Date refTickDate = new Date(refDate.getTime() + stockOffset);

    // The formats are shared fields, so their zone is set again on every paint to follow the
    // scale's current time zone.
    hourMinuteFormat.setTimeZone(scaleTimeZone);
    hourFormat.setTimeZone(scaleTimeZone);

    defaultDateFormat.setTimeZone(scaleTimeZone);
    dottedDateFormat.setTimeZone(scaleTimeZone);
    longDateFormat.setTimeZone(scaleTimeZone);
    shortDateFormat.setTimeZone(scaleTimeZone);

    // get the abscisse of each trading day's open, and add the appropriate
    // subdivisions

    this.stepWidth = PointMapper.getStepWidth(chart);
    // Picked once for the whole axis, so every day uses the same kind of subdivision.
    int scale = chooseScale(days);

    // turn antialiasing off

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    for (int i = 0; i < days; i++) {

      int x = PointMapper.toX(chart, tickDate, 0, chart.getPeriodicite());

      if (scale == SCALE_QUARTER_HOUR) {

        drawQuarterHourTicks(g, startTradingDay, tickDate, x, top, y, enabled);

      } else if (scale == SCALE_DAY) {

        drawDayTicks(g, tickDate, refTickDate, x, top, y, enabled);

      } else if (scale == SCALE_WEEK) {

        // The week scale draws month ticks and the month scale draws quarter ticks; each scale
        // marks the next coarser unit.
        drawMonthTicks(g, tickDate, refTickDate, x, top, y, enabled);

      } else if (scale == SCALE_MONTH) {

        drawQuarterTicks(g, tickDate, refTickDate, x, top, y, enabled);

      } else if (scale == SCALE_YEAR) {

        drawYearTicks(g, tickDate, refTickDate, x, top, y, enabled);

      }

      // The next day is compared with the day just drawn, so week, month or year changes are found
      // between neighbouring days.
      refTickDate = tickDate;

      // Only move ahead while a next entry exists; the last pass leaves tickDate as it is.
      if (i < list.size() - 1) {

        stockOffset = -stockTimeZone.getOffset(((Long) list.get(i + 1)).longValue()) + 60
            * chart.getStock().getCurrentSchedule().getOpen(2) * 1000L;
        tickDate = new Date(((Long) list.get(i + 1)).longValue() + stockOffset);

      }

    }

  }

  private void drawQuarterHourTicks(Graphics2D g, Date startTradingDay, Date gridDate, int x,
      int top, int y, boolean enabled) {

    // Pixels per hour: the pixel width of one period times the number of periods in an hour. For
    // example, 5-minute periods 10 px wide give 10 * 60 / 5 = 120 px.
    double minutesWidth = chart.getScale().getPixelWidth() * 60.0
        / chart.getPeriodicite().getMinutes();
    // Pixels per minute; 15 of them give the step between quarter-hour marks.
    double tickWidth = chart.getScale().getPixelWidth() / chart.getPeriodicite().getMinutes();

    // half-hour ticks
    boolean showFiveMinutesTicks = minutesWidth >= 75;

    // quarter-hour ticks
    boolean showTenMinutesTicks = minutesWidth >= 150;

    // compute the number of tick marks to draw

    int open = chart.getStock().getCurrentSchedule().getOpen(2);
    // The session length in minutes divided by 15 gives the number of quarter-hour steps. For
    // example, 9:00 to 17:30 is 510 minutes, which gives 34 steps. If the schedule values are
    // ints, this is integer division before the ceil.
    int j = (int) Math.ceil(
        (chart.getStock().getCurrentSchedule().getClose(2) - open) / 15);
    // Rounds up to the next 15-minute boundary (900,000 ms) in epoch time. For example, 9:07
    // becomes 9:15, and an exact quarter stays where it is.
    long quarter = (long) Math.ceil(1.0 * gridDate.getTime() / 900000.0) * 900000L;
    double pixelOffset = x;

    // draw the vertical grid line

    if (chart.isMarked()) {

      drawGridLine(g, chart.getVolumeColor(), pixelOffset, top, y, chart.isPrinting());

    }

    for (int i = 0; i < j; i++) {

      if (enabled) {

        // the position in hours from the start of the trading day

        double tradingDayPosition = (quarter - startTradingDay.getTime()) * 1.0 / (60 * 60 * 1000);

        g.setColor(getBaseColor());

        // Multiplying by 10 or 100 tests for half-hour or quarter-hour positions in hours. The
        // test depends on exact floating-point results.
        if ((showFiveMinutesTicks && (tradingDayPosition * 10 % 5) == 0)
            || (showTenMinutesTicks && (tradingDayPosition * 100 % 25) == 0)) {

          g.drawLine((int) pixelOffset, y, (int) pixelOffset, y + 2);

        }

        // draw the open time tick

        if (i == 0) {

          if (minutesWidth > 20) {

            g.drawLine(x, y + 15, x, y + lineHeight);

          } else {

            g.drawLine(x, y, x, y + lineHeight);

          }

        }

        g.setFont(font);

        // the round hours

        if (tradingDayPosition % 1 == 0) {

          if (chart.isSelected() && minutesWidth > 100) {

            drawGridLine(g, chart.getCursorColor(), pixelOffset, top, y, chart.isAnimated());

          }

          g.setColor(getBaseColor());

          // the short tick above the label

          if (minutesWidth > 10) {

            g.drawLine((int) pixelOffset, y, (int) pixelOffset, y + 2);

          }

          // the hour and minutes label

          if (minutesWidth > 40) {

            drawCenteredText(g, hourMinuteFormat.format(new Date(quarter)), getBaseColor(),
                pixelOffset, y + labelWidth);

            // the hour only label

          } else if (minutesWidth > 20) {

            drawCenteredText(g, hourFormat.format(new Date(quarter)), getBaseColor(), pixelOffset,
                y + labelWidth);

          }

          // the half hour position

        } else if (tradingDayPosition * 10 % 5 == 0) {

          if (minutesWidth > 100) {

            drawCenteredText(g, hourMinuteFormat.format(new Date(quarter)), getBaseColor(),
                pixelOffset, y + labelWidth);

          }

          // the 45 min position

        } else if ((tradingDayPosition - 0.75) % 1 == 0) {

          if (minutesWidth > 200) {

            drawCenteredText(g, hourMinuteFormat.format(new Date(quarter)), getBaseColor(),
                pixelOffset, y + labelWidth);

          }

          // the 15 min position

        } else if ((tradingDayPosition - 0.25) % 1 == 0) {

          if (minutesWidth > 200) {

            drawCenteredText(g, hourMinuteFormat.format(new Date(quarter)), getBaseColor(),
                pixelOffset, y + labelWidth);

          }

        }

      }

      // Moves one quarter hour in both pixels and time, so pixelOffset and quarter stay in step.
      pixelOffset += tickWidth * 15;
      quarter += 900000;

      // don't do anything outside the grid

      if (pixelOffset > chart.getGraphWidth()) {

        break;

      }

    }

    // draw the corresponding day label

    drawFittedLabel(g, gridDate, x, top, y);

  }

  /**
   * Centres the day label on the visible part of its day. The day may start left of the graph, end
   * right of it, or both. The text shrinks to fit the width that is left.
   */
  private void drawFittedLabel(Graphics2D g, Date day, double x, int top, int y) {

    g.setFont(labelFont);
    double rightX = x + stepWidth;

    if (x >= 0 && rightX <= chart.getGraphWidth()) {

      drawCenteredText(g, pickFittingLabel(g, day, stepWidth), getBaseColor(), x + (rightX - x) / 2,
          (y + rowHeight));

    } else if (x >= 0 && rightX > chart.getGraphWidth()) {

      double intervalX = x + (chart.getGraphWidth() - x) / 2;
      drawCenteredText(g, pickFittingLabel(g, day, chart.getGraphWidth() - x), getBaseColor(),
          intervalX, (y + rowHeight));

    } else if (x < 0 && rightX > chart.getGraphWidth()) {

      double intervalX = chart.getGraphWidth() / 2;
      drawCenteredText(g, pickFittingLabel(g, day, chart.getGraphWidth()), getBaseColor(),
          intervalX, (y + rowHeight));

    } else if (x < 0 && rightX <= chart.getGraphWidth()) {

      drawCenteredText(g, pickFittingLabel(g, day, rightX), getBaseColor(), rightX / 2,
          (y + rowHeight));

    }

  }

  private String pickFittingLabel(Graphics2D g, Date date, double spacing) {

    String label = defaultDateFormat.format(date);

    // Tries the formats from longest to shortest and needs 10 px of margin. It returns a single
    // space when none fits, so nothing visible is drawn.
    if (g.getFontMetrics().stringWidth(label) + 10 < spacing) {

      return label;

    }

    label = longDateFormat.format(date);

    if (g.getFontMetrics().stringWidth(label) + 10 < spacing) {

      return label;

    }

    label = shortDateFormat.format(date);

    if (g.getFontMetrics().stringWidth(label) + 10 < spacing) {

      return label;

    }

    return " ";

  }

  private void drawSecondTicks(Graphics2D g, int top, int y, boolean enabled) {

    // When disabled, no ticks or labels are drawn at all, unlike the scaled mode, which still
    // draws grid lines.
    if (!enabled) {

      return;

    }

    // the time zone followed by the stock

    TimeZone timeZone = chart.getStock().getCurrentSchedule().getTimeZone();

    // the shared format follows the scale's current time zone, as in the scaled mode
    hourMinuteFormat.setTimeZone(chart.getScale().getTimeZone());

    // the current (new) date to draw

    Date gridDate = new Date(chart.getStartDate().getTime());

    // the opening and closing time of the stock

    int open = 60 * chart.getStock().getCurrentSchedule().getOpen(2);
    int close = 60 * chart.getStock().getCurrentSchedule().getClose(2);

    // the stock's trading day start

    Date stockDate = TradingCalendar.getFloorTradingDay(chart.getStock(), chart.getStartDate());

    // the offset from the trading day start to the session open

    long offset = -timeZone.getOffset(stockDate.getTime()) + 60
        * chart.getStock().getCurrentSchedule().getOpen(2) * 1000L;

    // the current schedule start and end

    long scheduleStart = stockDate.getTime() + offset;
    // (close - open) is in seconds, so times 1000 gives the session length in milliseconds.
    long scheduleEnd = stockDate.getTime() + offset + (close - open) * 1000;

    double divider = chart.getScale().getPixelWidth();

    // the total number of trading periods in the grid

    double periods = DateHelper.countPeriods(chart.getStock(), chart.getStartDate(), chart
        .getEndDate(), chart.getPeriodicite());

    // the string used to compute the size of other strings

    String stringValue = hourMinuteFormat.format(stockDate);
    int stringWidth = g.getFontMetrics().stringWidth(stringValue);

    // the width in pixels of an offset of 1 minute, 1 hour, 30 minutes and
    // 15 minutes

    double perMinute = divider * 60 / chart.getPeriodicite().getSecondes();
    double perHour = divider * 3600 / chart.getPeriodicite().getSecondes();
    double perHalfHour = divider * 1800 / chart.getPeriodicite().getSecondes();
    double perQuarterHour = divider * 900 / chart.getPeriodicite().getSecondes();

    // the main loop

    g.setColor(getBaseColor());

    // Steps one period at a time; i only counts periods, and gridDate holds the current time.
    for (int i = 0; i <= periods; i++) {

      // the time elapsed from the stock's trading day start

      double elapsedSeconds = (1.0 * (gridDate.getTime() - stockDate.getTime())) / 1000;

      // The session open must be reached exactly. That holds when the period length divides the
      // time from the start date to the open.
      if (gridDate.getTime() == scheduleStart) {

        // every initial tick is long (reaching y + 15 height)

        int x = PointMapper.toX(chart, gridDate, 0, chart.getPeriodicite());
        g.drawLine(x, y, x, y + 3);

        // the schedule start takes priority over the subdivisions

        g.drawLine(x, y + 15, x, y + lineHeight);
        drawTimeLabelAt(g, getBaseColor(), x, y, gridDate);
        g.drawString(dayMonthFormat.format(gridDate), x + 2, y + rowHeight);

      } else if (elapsedSeconds % 3600 == 0 && perHour > 1 * stringWidth && gridDate.getTime() != scheduleEnd) {

        // the 1 hour subdivision, if it has more than 1 x the size of the
        // string value

        int x = PointMapper.toX(chart, gridDate, 0, chart.getPeriodicite());
        g.drawLine(x, y, x, y + 3);

        // an hour long tick height appears from an hour width > 2.5 times the
        // label size

        if (perHour > 2.5 * stringWidth) {

          g.drawLine(x, y + 15, x, y + lineHeight);
          drawTimeLabelAt(g, getBaseColor(), x, y, gridDate);

        }

      } else if (elapsedSeconds % 1800 == 0 && perHalfHour > 1 * stringWidth && gridDate.getTime() != scheduleEnd) {

        // the half hour is displayed only if it is 1 x the width of the label
        // long

        int x = PointMapper.toX(chart, gridDate, 0, chart.getPeriodicite());
        g.drawLine(x, y, x, y + 3);

        if (perHalfHour > 2.5 * stringWidth) {

          drawTimeLabelAt(g, getBaseColor(), x, y, gridDate);

        }

      } else if (elapsedSeconds % 900 == 0 && perQuarterHour > 1 * stringWidth && gridDate.getTime() != scheduleEnd) {

        // same for the quarter hour

        int x = PointMapper.toX(chart, gridDate, 0, chart.getPeriodicite());
        g.drawLine(x, y, x, y + 3);

        if (perQuarterHour > 2.5 * stringWidth) {

          drawTimeLabelAt(g, getBaseColor(), x, y, gridDate);

        }

      } else if (elapsedSeconds % 60 == 0 && perMinute > 1 * stringWidth && gridDate.getTime() != scheduleEnd) {

        // the 1 min label does not appear unless it is 2.5 x the size of the
        // label

        int x = PointMapper.toX(chart, gridDate, 0, chart.getPeriodicite());
        g.drawLine(x, y, x, y + 3);

        if (perMinute > 2.5 * stringWidth) {

          drawTimeLabelAt(g, getBaseColor(), x, y, gridDate);

        }

      }

      // increase the date and manage ticks when schedule comes to its end

      gridDate = new Date(gridDate.getTime() + 1000 * chart.getPeriodicite().getSecondes());

      // After the close, jump to the next trading day's open. The same open offset and session
      // length are reused for every day.
      if (gridDate.getTime() > scheduleEnd) {

        Date nextDay = TradingCalendar.getNextTradingDay(chart.getStock(), new Date(scheduleEnd));
        scheduleStart = nextDay.getTime() + offset;
        gridDate = new Date(scheduleStart);
        scheduleEnd = nextDay.getTime() + offset + (close - open) * 1000;

      }

    }

  }

  private void drawTickByTick(Graphics2D g, int top, int y, boolean enabled) {

    if (!enabled) {

      return;

    }

    // The ticks are indexed from the first tick of the current period; later positions add
    // startIndex.
    int startIndex = chart.getTicks().indexOfPeriod(chart.getPeriodicite());

    // defends against Null Pointer Exceptions when ticks have not been set so
    // far

    Tick tick = chart.getTicks().getTick(startIndex);

    if (tick == null) {

      return;

    }

    // the time zone followed by the stock

    TimeZone timeZone = chart.getStock().getCurrentSchedule().getTimeZone();

    // the opening and closing times of the stock

    int open = 60 * chart.getStock().getCurrentSchedule().getOpen(2);
    int close = 60 * chart.getStock().getCurrentSchedule().getClose(2);

    // the stock start day
    Date stockDate = TradingCalendar.getFloorTradingDay(chart.getStock(), tick.getDate());

    // the offset from the trading day start to the session open

    long offset = -timeZone.getOffset(stockDate.getTime()) + 60
        * chart.getStock().getCurrentSchedule().getOpen(2) * 1000L;

    // the current schedule end

    long scheduleEnd = stockDate.getTime() + offset + (close - open) * 1000;

    // the total number of trading periods
    // on tick by tick, periods are milliseconds

    double periods = chart.getEndDate().getTime() - chart.getStartDate().getTime();

    g.setColor(getBaseColor());

    String fakeDate = hourMinuteFormat.format(stockDate);
    int labelWidth = g.getFontMetrics().stringWidth(fakeDate);

    // the pixel position of the last tick day label

    int last = -3 * labelWidth;

    // With tick data, periods is the span in milliseconds, but i indexes ticks.
    int period = tickStep(periods);

    for (int i = 0; i <= periods; i += period) {

      Tick curTick = chart.getTicks().getTick(i + startIndex);

      if (curTick == null) {

        continue;

      }

      int x = chart.getScale().pixelOf(i + startIndex);

      // increase label spacing to 2.5 X its width

      if (x - last > 2.5 * labelWidth) {

        g.drawLine(x, y, x, y + 3);
        drawTimeLabelAt(g, getBaseColor(), x, y, curTick.getDate());
        last = x;

      }

      // if it can be identified as the start of a new trading day

      if (curTick.getDate().getTime() > scheduleEnd) {

        g.drawLine(x, y + 15, x, y + lineHeight);

        g.drawString(dayMonthFormat.format(curTick.getDate()), x + 2, y + rowHeight);

        // the next schedule end

        scheduleEnd = TradingCalendar.getNextTradingDay(chart.getStock(), new Date(scheduleEnd))
            .getTime()
            + offset + (close - open) * 1000;

      }

    }

  }

  // on tick by tick, reduce the number of ticks to display based on periods
  // count
  private int tickStep(double periods) {

    // One tick in every periods / 1000, at least 1. For example, a one-hour span of 3,600,000 ms
    // draws every 3600th tick.
    return Math.max(1, (int) (periods / 1000));

  }

  private void drawDayTicks(Graphics2D g, Date gridDate, Date stockDate, int x, int top, int y,
      boolean enabled) {

    TimeZone timeZone = chart.getScale().getTimeZone();
    Calendar calendar1 = Calendar.getInstance(timeZone);
    calendar1.setTime(gridDate);
    Calendar calendar2 = Calendar.getInstance(timeZone);

    calendar2.setTime(stockDate);

    // draw each new week in the grid

    if (calendar1.get(Calendar.WEEK_OF_YEAR) != calendar2.get(Calendar.WEEK_OF_YEAR)) {

      if (chart.isMarked()) {

        drawGridLine(g, chart.getVolumeColor(), x, top, y, chart.isPrinting());

      }

    }

    if (enabled) {

      if (calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);

        drawDayLabel(g, getBaseColor(), x, y, calendar1);

        String monthYearLabel = monthSlashYearFormat.format(calendar1.getTime());
        int labelWidth = g.getFontMetrics().stringWidth(monthYearLabel);

        // Month/year labels go on every day when a day is wide enough for the label plus 50 px;
        // otherwise they go only on week changes.
        if (stepWidth > labelWidth + 50 || calendar1.get(Calendar.WEEK_OF_YEAR) != calendar2
            .get(Calendar.WEEK_OF_YEAR)) {

          drawDayWeekLabels(g, getBaseColor(), x, y, calendar1);

        }

      }

    }

  }

  private void drawMonthTicks(Graphics2D g, Date gridDate, Date stockDate, int x, int top, int y,
      boolean enabled) {

    TimeZone timeZone = chart.getScale().getTimeZone();
    Calendar calendar1 = Calendar.getInstance(timeZone);
    calendar1.setTime(gridDate);
    Calendar calendar2 = Calendar.getInstance(timeZone);
    calendar2.setTime(stockDate);

    // draw vertical grid line

    if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {

      if (chart.isMarked()) {

        drawGridLine(g, chart.getVolumeColor(), x, top, y, chart.isPrinting());

      }

    }

    if (enabled) {

      if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);

        drawMonthDayLabels(g, getBaseColor(), x, y, calendar1);

      } else if (calendar1.get(Calendar.WEEK_OF_YEAR) != calendar2.get(Calendar.WEEK_OF_YEAR)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);
        drawCenteredText(g, dayFormat.format(calendar1.getTime()), getBaseColor(), x, y
            + labelWidth);

      }

    }

  }

  private void drawQuarterTicks(Graphics2D g, Date gridDate, Date stockDate, int x, int top, int y,
      boolean enabled) {

    TimeZone timeZone = chart.getScale().getTimeZone();
    Calendar calendar1 = Calendar.getInstance(timeZone);
    calendar1.setTime(gridDate);
    Calendar calendar2 = Calendar.getInstance(timeZone);
    calendar2.setTime(stockDate);

    // Grid lines here appear only when the month changes into a quarter month.
    if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)
        && isQuarterMonth(calendar1)) {

      if (chart.isHighlighted()) {

        drawGridLine(g, chart.getLineColor(), x, top, y, chart.isHovered());

      }

    }

    if (enabled) {

      if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)
          && isQuarterMonth(calendar1)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);
        drawMonthLabels(g, getBaseColor(), x, y, calendar1);

      } else if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);

      }

    }

  }

  private void drawYearTicks(Graphics2D g, Date gridDate, Date stockDate, int x, int top, int y,
      boolean enabled) {

    TimeZone timeZone = chart.getScale().getTimeZone();
    Calendar calendar1 = Calendar.getInstance(timeZone);
    calendar1.setTime(gridDate);
    Calendar calendar2 = Calendar.getInstance(timeZone);
    calendar2.setTime(stockDate);

    // draw vertical grid line

    if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {

      if (chart.isHighlighted()) {

        drawGridLine(g, chart.getLineColor(), x, top, y, chart.isHovered());

      }

    }

    if (enabled) {

      if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);

        drawMonthLabelsAlt(g, getBaseColor(), x, y, calendar1);

      } else if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)
          && isQuarterMonth(calendar1)) {

        g.setColor(getBaseColor());
        g.drawLine(x, y, x, y + 3);

      }

    }

  }

  /**
   * Nothing is drawn outside the graph width or while the title is shown. When highlighted, the
   * dashed bar painter spans from top to y.
   */
  private void drawGridLine(Graphics2D g, Color color, double x, int top, int y, boolean highlighted) {

    int clientWidth = chart.getGraphWidth();

    if (x < 0 || x >= clientWidth || chart.isShowTitle()) {

      return;

    }

    // the vertical grid line, painted with the bar painter when highlighted

    g.setColor(color);

    if (highlighted) {

      barPainter.paint(g, (int) x, top, y - top);

    } else {

      g.drawLine((int) x, top, (int) x, y - 1);

    }

  }

  private void drawCenteredText(Graphics2D g, String text, Color color, double x, int y) {

    g.setColor(color);
    // The label is centred on x; integer division can move it half a pixel to the left.
    g.drawString(text, (int) (x - g.getFontMetrics().stringWidth(text) / 2), y);

  }

  private void drawDayLabel(Graphics2D g, Color color, int x, int y, Calendar date) {

    g.setColor(color);
    g.setFont(font);

    String dayString = dayFormat.format(date.getTime());
    g.drawString(dayString, x - g.getFontMetrics().stringWidth(dayString) / 2, y + labelWidth);

  }

  private void drawDayWeekLabels(Graphics2D g, Color baseColor, int x, int y, Calendar date) {

    drawDayLabel(g, baseColor, x, y, date);

    g.setColor(baseColor);
    g.setFont(labelFont);
    String monthYearLabel = monthSlashYearFormat.format(date.getTime());

    g.drawString(monthYearLabel, x - g.getFontMetrics().stringWidth(monthYearLabel) / 2, y
        + rowHeight);

  }

  private void drawMonthLabelsAlt(Graphics2D g, Color baseColor, int x, int y, Calendar date) {

    // a first line, in the regular font

    g.setColor(baseColor);
    g.setFont(font);
    String monthString = dayMonthFormat.format(date.getTime());

    g.drawString(monthString, x - g.getFontMetrics().stringWidth(monthString) / 2, y + labelWidth);

    // a second line, in the label font

    g.setFont(labelFont);
    String yearString = yearFormat.format(date.getTime());

    g.drawString(yearString, x - g.getFontMetrics().stringWidth(yearString) / 2, y + rowHeight);

  }

  private void drawMonthDayLabels(Graphics2D g, Color baseColor, int x, int y, Calendar date) {

    // a first line, in the regular font

    g.setColor(baseColor);
    g.setFont(font);

    String dayString = dayFormat.format(date.getTime());
    g.drawString(dayString, x - g.getFontMetrics().stringWidth(dayString) / 2, y + labelWidth);

    // a second line, in the label font

    g.setFont(labelFont);

    String monthYearString = monthYearFormat.format(date.getTime());
    g.drawString(monthYearString, x - g.getFontMetrics().stringWidth(monthYearString) / 2, y
        + rowHeight);

  }

  private void drawMonthLabels(Graphics2D g, Color baseColor, int x, int y, Calendar date) {

    // a first line, in the regular font

    g.setColor(baseColor);
    g.setFont(font);

    String monthString = dayMonthFormat.format(date.getTime());
    g.drawString(monthString, x - g.getFontMetrics().stringWidth(monthString) / 2, y + labelWidth);

    // a second line, in the label font

    g.setFont(labelFont);
    String yearString = yearFormat.format(date.getTime());
    g.drawString(yearString, x - g.getFontMetrics().stringWidth(yearString) / 2, y + rowHeight);

  }

  private void drawTimeLabel(Graphics2D g, Color baseColor, int x, int y, Calendar date) {

    g.setColor(baseColor);
    g.setFont(font);
    String timeString = hourMinuteFormat.format(date.getTime());

    g.drawString(timeString, x - g.getFontMetrics().stringWidth(timeString) / 2, y + labelWidth);

  }

  private void drawTimeLabelAt(Graphics2D g, Color baseColor, int x, int y, Date date) {

    g.setColor(baseColor);
    g.setFont(font);
    String timeString = hourMinuteFormat.format(date);

    g.drawString(timeString, x - g.getFontMetrics().stringWidth(timeString) / 2, y + labelWidth);

  }

  /**
   * Aims for 150 pixels per day, then per week of 5, month of 22 and quarter of 66 trading days.
   * For example, 20 days on a 1000 px graph: 3000 is not below 1000, but 3000 / 5 = 600 is, so
   * SCALE_DAY is used. The divisions are integer divisions.
   */
  private int chooseScale(int dayCount) {

    // the fewer pixels available per trading day, the coarser the scale

    int spacing = 150;
    int clientWidth = chart.getGraphWidth();

    if ((spacing * dayCount) < clientWidth) {

      return SCALE_QUARTER_HOUR;

    } else if ((spacing * dayCount / 5) < clientWidth) {

      return SCALE_DAY;

    } else if ((spacing * dayCount / 22) < clientWidth) {

      return SCALE_WEEK;

    } else if ((spacing * dayCount / 66) < clientWidth) {

      return SCALE_MONTH;

    } else {

      return SCALE_YEAR;

    }

  }

  /**
   * Calendar months start at 0, so these are January, April, July and October.
   */
  private boolean isQuarterMonth(Calendar date) {

    return date.get(Calendar.MONTH) == 0 || date.get(Calendar.MONTH) == 3
        || date.get(Calendar.MONTH) == 6 || date.get(Calendar.MONTH) == 9;

  }

}
