/*
 * Draws strategy runs as an equity curve that moves one horizontal step per position, with an
 * optional draw-down arc. updateLayout must run before drawGrid and paint. It sets the shared step
 * width from the longest position list across all runs and hands the runs to the axis panel. paint
 * walks a run's positions in order and lifts the line to the exit price of the bar that matches
 * each close date. When the preference is on, it then finds the report's start and end dates with
 * findIndex, so the arc sits at the same x positions the curve used.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.TradeRecord;
import com.garverel.broker.portfolio.Position2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class EquityLineRenderer
  extends StrategyRenderer
{
  /**
   * Largest number of positions in any run given to updateLayout; it sets both the grid label step
   * and the step width.
   */
  private int barCount;
  /**
   * Horizontal pixels per position, never above maxBarWidth; getOffset hands this value to the
   * owner.
   */
  private double barWidth;
  private int maxBarWidth = 20;
  private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
  
  protected EquityLineRenderer(AxisScale scale, ChartScale owner) {
    super(scale, owner);
  }
  
  public void updateLayout(List<StrategyRun> series)
  {
    // Reset first so a shorter new list of runs does not keep an old maximum; a run with a null
    // position list counts as zero.
    this.barCount = 0;
    for (StrategyRun result : series) {
      List operations = result.getPositions();
      if (operations != null) {
        this.barCount = Math.max(this.barCount, operations.size());
      }
    }
    // Spreads the chart width left after the margins over the longest run: 500 free pixels and 100
    // positions give 5.0 px per position. With no positions at all, the division by zero gives
    // infinity for a positive width, and the cap below turns that into 20.
    this.barWidth = (double) (((EquityPanel) ContexteBourse.get("EcranEquity")).getChartPanel().getWidth() - EquityChartPanel.leftMargin - EquityChartPanel.labelSpacing) / this.barCount;
    
    // Caps the step so a run with few positions does not stretch across the chart: 10 positions
    // over 500 px would give 50, clipped to 20.
    this.barWidth = Math.min(this.barWidth, this.maxBarWidth);
    this.axisPanel.setSeries(series);
  }
  
  @Override
  public double getOffset()
  {
    return this.barWidth;
  }
  
  public void drawGrid(Graphics2D gc, Dimension size) {
    int height = (int)size.getHeight();
    int bottom = height - EquityChartPanel.bottomMargin;
    
    // label step grows with the number of positions
    int div = 10;
    // Picks a step that keeps the labels readable: 300 positions give div 50 and labels 0, 50,
    // ..., 550, while 100 positions keep div 10.
    if (this.barCount > 600) {
      div = 100;
    } else if (this.barCount > 250) {
      div = 50;
    } else if (this.barCount > 120) {
      div = 20;
    }
    // Always draws exactly 12 ticks (0 to 11 times div) whatever the position count, so the ticks
    // can run past the last position or stop short of it.
    for (int i = 0; i <= 11 * div; i += div) {
      int xv = (int)(EquityChartPanel.leftMargin + this.barWidth * i);
      
      gc.setColor(new Color(13421772));
      gc.drawLine(xv, EquityChartPanel.bottomMargin, xv, bottom + 2);
      
      gc.setColor(Color.black);
      TextLayout layout = new TextLayout(String.valueOf(i), gc.getFont(), gc.getFontRenderContext());
      // Centres the position number under its tick, 16 px below the plot bottom.
      layout.draw(gc, (float)(xv - layout.getBounds().getWidth() / 2.0D), bottom + 16);
    }
  }
  
  @Override
  public void paint(Graphics2D gc, Dimension size, StrategyRun result, int idx) {
    int height = (int)size.getHeight();
    int bottom = height - EquityChartPanel.bottomMargin;
    
    this.color = SeriesColors.colorAt(idx);
    this.positionBeans = result.getIndicators();
    TradeRecord report = result.getStats();
    // A run without bars draws nothing, since the bars supply the exit prices the curve is plotted
    // at.
    if (this.positionBeans.isEmpty()) {
      return;
    }
    LicenseStore.isMassiveEnabled();
    
    // The draw-down arc defaults to on in this renderer.
    boolean ddm = this.config.getBoolean("strategy.equit.boxMaxDrawDown", true);
    
    int thick = (int)this.config.getFloat("strategy.equit.thick", 1.0F);
    int dot = this.config.getInt("strategy.equit.dot", 1);
    LineStyle seriesStyle = new LineStyle(this.color, thick, dot);
    seriesStyle.apply(gc);
    
    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    List operations = result.getPositions();
    if ((operations == null) || (operations.isEmpty())) {
      return;
    }
    // The axis maximum is held as min and the axis minimum as max, and every scaleToPixels call
    // for this run receives them in that order.
    double min = this.axisPanel.getMax();
    double max = this.axisPanel.getMin();
    
    int xv = EquityChartPanel.leftMargin;
    // The curve starts at the left margin, at the pixel height of value 0.
    int yv = scaleToPixels(bottom, 0.0D, min, max);
    for (int i = 0; i < operations.size(); i++)
    {
      PositionSummary signal = null;
      Date exitDate = ((Position2)operations.get(i)).getCloseDate();
      boolean closed;
      if (exitDate == null)
      {
        // a position without close date ends on the last bar
        signal = this.positionBeans.get(this.positionBeans.size() - 1);
        closed = false;
      }
      else
      {
        closed = true;
        // May return null if no bar has this date; that position is then skipped.
        signal = StrategyGraphics.findBarByDate(this.positionBeans, exitDate);
      }
      // A skipped position leaves xv and yv unchanged, so the next drawn segment starts from the
      // last drawn point and spans the gap.
      if (signal == null) {
        continue;
      }
      // Position i ends at step i + 1: with barWidth 5, the third position (i = 2) ends 15 px
      // right of the margin.
      int xv2 = (int)(EquityChartPanel.leftMargin + this.barWidth * (i + 1));
      int yv2 = scaleToPixels(bottom, signal.getExitPrice(), min, max);
      
      gc.drawLine(xv, yv, xv2, yv2);
      // Only closed positions get a diamond; an open position ends the line at the last bar's
      // price with no marker.
      if (closed) {
        drawMarker(gc, xv2, yv2);
      }
      xv = xv2;
      yv = yv2;
    }
    if (ddm) {
      gc.setColor(this.color);
      gc.setStroke(dashedStroke);
      
      int startIndex;
      int endIndex;
      try {
        // Maps the report dates to position indexes so the arc's corners line up with the curve's
        // x steps; any exception from the lookup drops the arc for this run.
        startIndex = findIndex(operations, report.getStartDate());
        endIndex = findIndex(operations, report.getEndDate());
      }
      catch (Exception ignored) {
        return;
      }
      
      // findIndex gives -1 for a date before the first position, or for one that falls between two
      // positions where the search cannot settle.
      if ((startIndex < 0) || (endIndex < 0))
      {
        return;
      }
      PositionSummary signal = StrategyGraphics.findBarByDate(this.positionBeans, report.getStartDate());
      if (signal == null) {
        return;
      }
      // Uses startIndex + 1, the same x the loop above gave that position.
      int xv3 = (int)(EquityChartPanel.leftMargin + this.barWidth * (startIndex + 1));
      double startPrice = signal.getExitPrice();
      int yv3 = scaleToPixels(bottom, startPrice, min, max);
      
      signal = StrategyGraphics.findBarByDate(this.positionBeans, report.getEndDate());
      if (signal == null) {
        return;
      }
      int xv4 = (int)(EquityChartPanel.leftMargin + this.barWidth * (endIndex + 1));
      double endPrice = signal.getExitPrice();
      int yv4 = scaleToPixels(bottom, endPrice, min, max);
      // Positive when the curve fell from start to end, for example 1200 - 950 = 250.
      double drawDown = startPrice - endPrice;
      try {
        drawDrawDownBox(gc, xv3, yv3, xv4, yv4, drawDown);
      }
      catch (Exception ignored) {}
      // Restores a plain 1 px stroke for later drawing; the early returns above leave the dashed
      // stroke set.
      gc.setStroke(new BasicStroke(1.0F));
    }
  }
  
  /**
   * Outlines a diamond whose corners lie 3 px from (x, y), marking where a closed position ends.
   */
  private void drawMarker(Graphics2D gc, int x, int y) {
    GeneralPath arrow = new GeneralPath();
    arrow.moveTo(x - 3, y);
    arrow.lineTo(x, y - 3);
    arrow.lineTo(x + 3, y);
    arrow.lineTo(x, y + 3);
    arrow.closePath();
    gc.draw(arrow);
  }
  
  /**
   * Draws a quarter ellipse joining the two draw-down points, labels it with the formatted
   * draw-down, and fills a small square on each point.
   */
  private void drawDrawDownBox(Graphics2D gc, int x1, int y1, int x2, int y2, double drawDown) {
    int xCorner = x1;
    // The frame is centred on (x2, y1) with radii x2 - x1 and y2 - y1, so the arc from 270°
    // sweeping -90° runs from (x2, y2) at the ellipse bottom to (x1, y1) at its left. Points (100,
    // 50) and (160, 90) give a frame at (100, 10), 120 wide and 80 high.
    int yCorner = y1 - (y2 - y1);
    int wBox = 2 * (x2 - x1);
    int hBox = 2 * (y2 - y1);
    gc.draw(new Arc2D.Double(xCorner, yCorner, wBox, hBox, 270.0D, -90.0D, 
      0));
    
    TextLayout layout = new TextLayout(PriceFormats.getPercentTwoDecimals().format(drawDown), gc.getFont(), gc.getFontRenderContext());
    
    // The label starts at the arc's midpoint, 225° on the same ellipse.
    Point2D startText = new Arc2D.Double(xCorner, yCorner, wBox, hBox, 270.0D, -45.0D, 
      0).getEndPoint();
    
    layout.draw(gc, (float)startText.getX(), (float)startText.getY());
    
    // Each filled square spans 2 px on every side of its point, first the start point and then the
    // end point.
    GeneralPath point = new GeneralPath();
    point.moveTo(x1 - 2, y1 - 2);
    point.lineTo(x1 + 2, y1 - 2);
    point.lineTo(x1 + 2, y1 + 2);
    point.lineTo(x1 - 2, y1 + 2);
    point.closePath();
    gc.fill(point);
    
    point = new GeneralPath();
    point.moveTo(x2 - 2, y2 - 2);
    point.lineTo(x2 + 2, y2 - 2);
    point.lineTo(x2 + 2, y2 + 2);
    point.lineTo(x2 - 2, y2 + 2);
    point.closePath();
    gc.fill(point);
  }
  
  // Binary search over the positions, dated by close date or else by open date.
  private int findIndex(List<Position2> operations, Date target) {
    // Returns the last index for any target not before the last date. Otherwise it probes from
    // index 0, jumping forward half the distance to upperBound while the probed date is earlier,
    // and back half the distance to lowerBound while it is later. With five positions dated d0..d4
    // and target d3, it probes 0, 2 and 3 and returns 3.
    int lowerBound = 0;int upperBound = operations.size() - 1;
    int idx = 0;
    if (!operations.isEmpty())
    {
      Date lastDate = operations.get(upperBound).getCloseDate();
      if (lastDate == null) {
        lastDate = operations.get(upperBound).getOpenDate();
      }
      // A target on or after the last date maps to the last index, even when no position carries
      // that date.
      if (!target.before(lastDate))
      {
        return upperBound;
      }
      Date firstDate = operations.get(0).getCloseDate();
      if (firstDate == null) {
        firstDate = operations.get(0).getOpenDate();
      }
      Date tempDate = firstDate;
      // The loop ends on an exact Date match (same millisecond); any other exit comes from the
      // step-size checks below.
      while (!tempDate.equals(target)) {
        if (tempDate.before(target))
        {
          lowerBound = idx;
          double interSpace = (upperBound - idx) / 2.0D;
          if (interSpace >= 1.0D)
          {
            idx += (int)Math.floor(interSpace);
            tempDate = operations.get(idx).getCloseDate();
            if (tempDate == null) {
              tempDate = operations.get(idx).getOpenDate();
            }
          }
          else
          {
            // Exits the loop and returns idx when the probed date is still earlier and fewer than
            // two positions remain up to upperBound: a target between d3 and d4 of five positions
            // returns 3.
            break;
          }
        }
        else if (tempDate.after(target))
        {
          upperBound = idx;
          double interSpace = (idx - lowerBound) / 2.0D;
          if (interSpace >= 1.0D)
          {
            idx -= (int)Math.ceil(interSpace);
            tempDate = operations.get(idx).getCloseDate();
            if (tempDate == null) {
              tempDate = operations.get(idx).getOpenDate();
            }
          }
          else
          {
            // The probe overshot and less than 2 positions remain back to lowerBound. A target
            // before the first date returns -1 here at once, and one between d2 and d3 of five
            // positions probes 0, 2 and 3 and then returns -1.
            return -1;
          }
        }
      }
    }
    else
    {
      return -1;
    }
    return idx;
  }
}
