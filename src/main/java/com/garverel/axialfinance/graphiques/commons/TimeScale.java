/*
 * Draws the date axis for charts whose bars come from an indicator wrapper (PETF, KAGI, RENKO,
 * LINEBREAK). paintExtra fetches the wrapper's first series, computeTicks rebuilds the bars list
 * for the visible range and sets the hasPrimary, hasSecondary and hasTertiary flags, and drawTicks
 * reads both, so it must follow computeTicks. Labels are chosen by priority, year, then month,
 * then day, then hour for intraday data, each kept at least minSpacing pixels from earlier ones.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.renderers.PatternRenderer;

import java.awt.Graphics2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Axe du temps - liste des dates
 */
public class TimeScale extends ChartPainter {

  private DateFormat hourFormat = new SimpleDateFormat("H:mm"); //$NON-NLS-1$

  private List<TimeBar> bars = new ArrayList<TimeBar>();

  // specific place for primary, secondary, tertiary labels
  private boolean hasPrimary;
  /**
   * With hasPrimary, records whether any visible tick got that label level; computeTicks resets
   * them and drawTicks uses them to choose tick length and format.
   */
  private boolean hasSecondary;
  private boolean hasTertiary;

  private static int baseSpacing = 40;
  /**
   * Minimum pixel gap between labels of one level, scaled by the chart font ratio so larger fonts
   * get wider gaps.
   */
  private double minSpacing = baseSpacing;

  public TimeScale(ChartPanel chart) {
    super(chart);
    // With a font ratio of 1.5 this gives 40 * (1 + 0.5 * 0.66) = 53.2 pixels.
    minSpacing = baseSpacing * (1f + (chart.getFontRatio() - 1) * 0.66);
  }

  @Override
  public void paint(Graphics2D g, int x, int y, boolean performDraw) {
    // done in paintExtra
  }

  @Override
  public void refresh() {
    super.refresh();
    // Recomputed on refresh with half the font-ratio excess: a ratio of 1.5 gives 40 * 1.25 = 50
    // pixels.
    minSpacing = baseSpacing * (1f + (chart.getFontRatio() - 1) / 2);
  }

  @Override
  public void paintExtra(Graphics2D g2d, int x, int y, ChartType typeGraphe) {
    // Only these four types get a wrapper; any other type is logged and no axis is drawn.
    IndicatorWrapper wrapper = null;
    if (ChartType.PETF == typeGraphe) {
      wrapper = chart.getPanes().getPetf();
    } else if (ChartType.KAGI == typeGraphe) {
      wrapper = chart.getPanes().getKagi();
    } else if (ChartType.RENKO == typeGraphe) {
      wrapper = chart.getPanes().getRenko();
    } else if (ChartType.LINEBREAK == typeGraphe) {
      wrapper = chart.getPanes().getLineBreak();
    }
    if (wrapper != null) {
      // The local list shadows the field; drawTicks receives the field once computeTicks has
      // filled it.
      List<PriceBar> bars = wrapper.getSeriesLists()[0];
      computeTicks(bars);
      drawTicks(g2d, this.bars, y);
    } else {
      logger.warning("Tracé échelle temps non implémenté pour le typeGraphe " + typeGraphe);
    }
  }

  /**
   * Draws at most one label per tick, the first matching level in year, month, day, hour order;
   * each draw uses either a long tick (y+10, text at y+rowHeight) or a short one (y+2, text at
   * y+labelWidth).
   */
  private void drawTicks(Graphics2D g, List<TimeBar> bars, int y) {
    for (TimeBar bar : bars) {
      // draw label
      if (bar.isYearChanged() && bar.isPrimary()) {
        drawLabel(g, bar.getDate(), bar.getX(), y, y + 10, y + rowHeight, yearFormat);
      } else if (bar.isMonthChanged() && bar.isSecondary()) {
        if (hasPrimary) {
          drawLabel(g, bar.getDate(), bar.getX(), y, y + 2, y + labelWidth, monthFormat);
        } else {
          drawLabel(g, bar.getDate(), bar.getX(), y, y + 10, y + rowHeight, monthFormat);
        }
      } else if (bar.isDayChanged() && bar.isTertiary()) {
        // Daily day labels show only without year labels; intraday ones are short under month
        // labels, otherwise long with day and month.
        if (chart.getPeriodicite().isDaily() && !hasPrimary) {
          drawLabel(g, bar.getDate(), bar.getX(), y, y + 2, y + labelWidth, dayFormat);
        } else if (chart.getPeriodicite().isIntraday()) {
          if (hasSecondary) {
            drawLabel(g, bar.getDate(), bar.getX(), y, y + 2, y + labelWidth, dayFormat);
          } else {
            drawLabel(g, bar.getDate(), bar.getX(), y, y + 10, y + rowHeight, dayMonthFormat);
          }
        }
      } else if (chart.getPeriodicite().isIntraday() && bar.isHourChanged()) {
        // The condition reduces to !hasSecondary || !hasTertiary: hours are hidden only when both
        // month and day labels are present.
        if (bar.isHourly() && (!hasSecondary || (hasSecondary && !hasTertiary))) {
          drawLabel(g, bar.getDate(), bar.getX(), y, y + 2, y + labelWidth, hourFormat);
        }
      }

    }
  }

  /**
   * Draws a vertical tick from y to y1, then the text centred on x with its baseline at y2.
   */
  private void drawLabel(Graphics2D g, Date date, double x, int y, int y1, int y2, DateFormat fmt) {
    g.drawLine((int) x, y, (int) x, y1);
    g.setFont(font);
    String label = fmt.format(date);
    g.drawString(label, (float) (x - g.getFontMetrics().stringWidth(label) / 2), y2);
  }

  private void computeTicks(List<PriceBar> bars){
    // Cleared before the bounds lookup, so a failed lookup leaves no stale ticks to draw.
    this.bars.clear();

    int first, last;
    try {
      first = PatternRenderer.indexOfDate(chart, bars, chart.getScale().getFirstVisibleIndex());
      last = PatternRenderer.indexOfDate(chart, bars, chart.getScale().getLastVisibleIndex());
    } catch (Exception e) {
      // pas de graduation si les bornes ne sont pas trouvées
      return;
    }

    double spacing = PatternRenderer.computeSpacing(chart, first, last);

    Calendar prevCal = Calendar.getInstance();
    // The bar before the range seeds the comparison; at index 0 the epoch is used, which makes the
    // first bar a year change for any later year.
    if (first > 0) {
      prevCal.setTime(bars.get(first - 1).getEndDate());
    } else {
      prevCal.setTime(new Date(0L));
    }

    int lastPrimary = 0;
    int lastSecondary = 0;
    int lastTertiary = 0;
    int lastHourly = 0;

    hasPrimary = false;
    hasSecondary = false;
    hasTertiary = false;

    for (int i = first; i <= last; i++) {
      PriceBar bar = bars.get(i);
      Calendar cal = Calendar.getInstance();
      cal.setTime(bar.getEndDate());
      // Centre of slot i: with spacing 12 and i = first + 2, x = round(2.5 * 12) = 30.
      int x = (int) Math.round((i - first + 0.5) * spacing);

      TimeBar t = new TimeBar(i, x, cal.getTime());
      t.setYearChanged(isYearChange(cal, prevCal));
      t.setMonthChanged(isMonthChange(cal, prevCal));
      t.setDayChanged(isDayChange(cal, prevCal));
      t.setHourChanged(isHourChange(cal, prevCal));
      this.bars.add(t);

      // 1st priority : primary
      if (t.isYearChanged() && t.getX() > minSpacing / 4 && t.getX() > lastPrimary + minSpacing) {
        t.setPrimary(true);
        hasPrimary = true;
        lastPrimary = t.getX();
      }

      // 2nd priority : secondary, if not (and if enough space)
      if (t.isMonthChanged() && t.getX() > minSpacing / 4 && t.getX() > lastPrimary + minSpacing
          && t.getX() > lastSecondary + minSpacing) {
        // Only a tick not already primary becomes secondary, but lastSecondary still advances, so
        // the next month label keeps its distance from this tick.
        if (!t.isPrimary()) {
          t.setSecondary(true);
          hasSecondary = true;
        }
        lastSecondary = t.getX();
      }

      // 3rd priority : tertiary, if not (and if enough space)
      if (t.isDayChanged() && t.getX() > minSpacing / 4 && t.getX() > lastPrimary + minSpacing
          && t.getX() > lastSecondary + minSpacing && t.getX() > lastTertiary + minSpacing) {
        // Same rule one level down, with lastTertiary advanced even when a higher level took the
        // tick.
        if (!t.isPrimary() && !t.isSecondary()) {
          t.setTertiary(true);
          hasTertiary = true;
        }
        lastTertiary = t.getX();
      }

      // Hour labels exist only for intraday data and need twice minSpacing from the previous hour
      // label, measured against hour ticks alone.
      if (chart.getPeriodicite().isIntraday()) {
        // 4th priority : hourly, if not (and if enough space)
        if (t.isHourChanged() && t.getX() > minSpacing / 4 && t.getX() > lastHourly + 2 * minSpacing) {
          if (!t.isPrimary() && !t.isSecondary() && !t.isTertiary()) {
            t.setHourly(true);
          }
          lastHourly = t.getX();
        }
      }

      prevCal.setTime(bar.getEndDate());
    }
  }

  /**
   * Each change test compares one calendar field with strict greater-than; for example March then
   * April gives a month change.
   */
  private boolean isYearChange(Calendar cal, Calendar cal2) {
    return cal.get(Calendar.YEAR) > cal2.get(Calendar.YEAR);
  }

  private boolean isMonthChange(Calendar cal, Calendar cal2) {
    return cal.get(Calendar.MONTH) > cal2.get(Calendar.MONTH);
  }

  private boolean isDayChange(Calendar cal, Calendar cal2) {
    return cal.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
  }

  private boolean isHourChange(Calendar cal, Calendar cal2) {
    return cal.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Axis position of one visible bar: the *Changed flags say which calendar fields moved since the
   * previous bar, and at most one of primary, secondary, tertiary and hourly is set.
   */
  private static class TimeBar {
    private int index;
    private int x;
    private Date date;
    // chg
    private boolean yearChanged;
    private boolean monthChanged;
    private boolean dayChanged;
    private boolean hourChanged;
    // dsp
    private boolean primary;
    private boolean secondary;
    private boolean tertiary;
    private boolean hourly;

    public TimeBar(int index, int x, Date date) {
      this.index = index;
      this.x = x;
      this.date = date;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int i) {
      index = i;
    }

    public int getX() {
      return x;
    }

    public void setX(int x) {
      this.x = x;
    }

    public Date getDate() {
      return date;
    }

    public void setDate(Date date) {
      this.date = date;
    }

    public boolean isYearChanged() {
      return yearChanged;
    }

    public void setYearChanged(boolean yearChanged) {
      this.yearChanged = yearChanged;
    }

    public boolean isMonthChanged() {
      return monthChanged;
    }

    public void setMonthChanged(boolean monthChanged) {
      this.monthChanged = monthChanged;
    }

    public boolean isDayChanged() {
      return dayChanged;
    }

    public void setDayChanged(boolean dayChanged) {
      this.dayChanged = dayChanged;
    }

    public boolean isHourChanged() {
      return hourChanged;
    }

    public void setHourChanged(boolean hourChanged) {
      this.hourChanged = hourChanged;
    }

    public boolean isPrimary() {
      return primary;
    }

    public void setPrimary(boolean b) {
      primary = b;
    }

    public boolean isSecondary() {
      return secondary;
    }

    public void setSecondary(boolean secondary) {
      this.secondary = secondary;
    }

    public boolean isTertiary() {
      return tertiary;
    }

    public void setTertiary(boolean tertiary) {
      this.tertiary = tertiary;
    }

    public boolean isHourly() {
      return hourly;
    }

    public void setHourly(boolean hourly) {
      this.hourly = hourly;
    }

  }

}
