/*
 * Draws a strategy run's equity over the price chart, placing each bar at the x of its date
 * through a BarPositioner built from the chart series and the run's first bar. paint reads the
 * display preferences into the fields drawTrades uses, sets the shared y range, and draws the
 * equity line. When the run has entries it then draws the draw-down gauge and the executed-trade
 * labels, as the preferences allow. X comes from the bar index for daily data and from the bar
 * time for intraday data. A run named with the localized word for average is drawn in black.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.axialfinance.trading.strategies.TradeRecord;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class EquityOverlayRenderer
  extends StrategyRenderer
{
  /**
   * Value range passed to scaleToPixels, set on each paint from the axis panel and read by all
   * three drawing helpers; yMin holds the axis maximum and yMax its minimum.
   */
  private double yMin;
  private double yMax;
  private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
  
  protected EquityOverlayRenderer(AxisScale scale, ChartScale owner) {
    super(scale, owner);
  }
  
  @Override
  public void paint(Graphics2D gc, Dimension size, StrategyRun result, int idx) {
    int height = (int)size.getHeight();
    int bottom = height - EquityChartPanel.bottomMargin;
    
    this.color = SeriesColors.colorAt(idx);
    
    this.positionBeans = result.getIndicators();
    if (this.positionBeans.isEmpty()) {
      return;
    }
    // Kept in inherited fields because drawTrades passes them on to drawTradeLabel; active also
    // decides whether trades are drawn at all.
    this.areRetrossectionsShown = this.config.getBoolean("strategy.equit.boxLabel", false);
    this.active = this.config.getBoolean("strategy.equit.arrow", true);
    
    // Unlike the line renderer, the draw-down gauge defaults to off here.
    boolean ddm = this.config.getBoolean("strategy.equit.boxMaxDrawDown", false);
    
    EquityPanel equityPanel = (EquityPanel)ContexteBourse.get("EcranEquity");
    
    this.yMin = this.axisPanel.getMax();
    this.yMax = this.axisPanel.getMin();
    
    // The positioner turns bar indexes and calendar times into x, anchored at the run's first bar
    // date.
    BarPositioner positioner = new BarPositioner(this.series, this.positionBeans.get(0).getDate());
    
    drawEquityLine(result.getStock(), this.positionBeans, gc, equityPanel.getPeriodicity(), positioner, bottom);
    
    List<StrategySignal> trades = result.getEntries();
    // The gauge and trade labels depend on entries; without entries only the equity line, and the
    // average gauge below, can be drawn.
    if ((trades != null) && (!trades.isEmpty()))
    {
      if (ddm) {
        drawDrawDown(result.getStats(), gc, equityPanel.getPeriodicity(), positioner, bottom, false);
      }
      if (this.active) {
        drawTrades(trades, gc, bottom, positioner, equityPanel.getPeriodicity());
      }
    }
    
    // An average run gets a second gauge in black, drawn over the coloured one above when it also
    // has entries.
    boolean averageRun = (result.getStock().getExchange() == null) && (result.getStock().getName().equals(Messages.getLocalizedString("word.average")));
    
    if ((averageRun) && 
      (ddm)) {
      drawDrawDown(result.getStats(), gc, equityPanel.getPeriodicity(), positioner, bottom, true);
    }
  }
  
  private void drawEquityLine(Stock selectedStock, List<PositionSummary> localBars, Graphics2D gc, Periodicite levelit, BarPositioner positioner, int bottom)
  {
    int thick = (int)this.config.getFloat("strategy.equit.thick", 1.0F);
    int dot = this.config.getInt("strategy.equit.dot", 1);
    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    LineStyle seriesStyle = new LineStyle(this.color, thick, dot);
    // Here the average run is recognised by exchange id 0, while paint tests for a null exchange.
    boolean averageRun = (selectedStock.getExchangeId().intValue() == 0) && (selectedStock.getName().equals(Messages.getLocalizedString("word.average")));
    
    if (averageRun) {
      seriesStyle = new LineStyle(Color.BLACK, 2.0F, LineStyle.DASH0);
    }
    seriesStyle.apply(gc);
    
    Calendar refTime = Calendar.getInstance();
    refTime.setTime(localBars.get(0).getDate());
    
    int xv = 0;
    if (levelit.isDaily()) {
      xv = positioner.indexToX(0);
    } else if (levelit.isIntraday()) {
      xv = positioner.calendarToX(refTime);
    }
    // With the preference off, every pair of neighbouring bars is joined. With it on (the
    // default), the line runs only between bars that open or reverse a position and the last bar,
    // as straight segments over the bars in between.
    if (!this.config.getBoolean("strategy.equit.equpot", true))
    {
      for (int i = 1; i < localBars.size(); i++)
      {
        // Each segment is guarded on its own: a failing bar is skipped and xv keeps the last good
        // x, while the next segment still takes its start y from the bar before it.
        try {
          PositionSummary current = localBars.get(i);
          PositionSummary previous = localBars.get(i - 1);
          refTime.setTime(localBars.get(i).getDate());
          
          int xv2 = 0;
          if (levelit.isDaily()) {
            xv2 = positioner.indexToX(i);
          } else if (levelit.isIntraday()) {
            xv2 = positioner.calendarToX(refTime);
          }
          int yv2 = scaleToPixels(bottom, current.getExitPrice(), this.yMin, this.yMax);
          
          gc.drawLine(xv, scaleToPixels(bottom, previous.getExitPrice(), this.yMin, this.yMax), xv2, yv2);
          
          xv = xv2;
        }
        catch (Exception ignored) {}
      }
    }
    else
    {
      // One try covers the whole line, so a single failing bar stops everything after it.
      try {
        PositionSummary previous = localBars.get(0);
        
        // In this branch every periodicity that is not intraday uses the bar index.
        xv = levelit.isIntraday() ? positioner.calendarToX(refTime) : positioner.indexToX(0);
        int yv = scaleToPixels(bottom, previous.getExitPrice(), this.yMin, this.yMax);
        for (int i = 1; i < localBars.size(); i++)
        {
          PositionSummary current = localBars.get(i);
          
          // Bars 0..9 with a position opened at 3 and reversed at 7 give the segments 0→3, 3→7 and
          // 7→9.
          if ((current.isOpen()) || (current.isReversed()) || 
            (i == localBars.size() - 1))
          {
            refTime.setTime(current.getDate());
            int xv2 = levelit.isIntraday() ? positioner.calendarToX(refTime) : positioner.indexToX(i);
            int yv2 = scaleToPixels(bottom, current.getExitPrice(), this.yMin, this.yMax);
            
            gc.drawLine(xv, yv, xv2, yv2);
            
            xv = xv2;
            yv = yv2;
          }
        }
      }
      catch (Exception ignored) {}
    }
    // Resets the stroke so the series dash style does not carry into later drawing.
    gc.setStroke(new BasicStroke(1.0F));
  }
  
  private void drawTrades(List<StrategySignal> trades, Graphics2D gc, int bottom, BarPositioner positioner, Periodicite levelit) {
    Calendar refTime = Calendar.getInstance();
    for (StrategySignal t : trades) {
      // Trades whose date matches no bar are skipped, as are trades not in the EXECUTED state;
      // each label is anchored at its bar's exit price, passed as both y arguments.
      int idx = StrategyGraphics.indexOfDate(this.positionBeans, t.getDate());
      if (idx >= 0) {
        PositionSummary b = this.positionBeans.get(idx);
        if (t.getState() == StrategySignal.SignalState.EXECUTED) {
          int x = 0;
          if (levelit.isDaily()) {
            x = positioner.indexToX(idx);
          } else if (levelit.isIntraday()) {
            refTime.setTime(t.getDate());
            x = positioner.calendarToX(refTime);
          }
          StrategyGraphics.drawTradeLabel(t, gc, x, 
            scaleToPixels(bottom, b.getExitPrice(), this.yMin, this.yMax), 
            scaleToPixels(bottom, b.getExitPrice(), this.yMin, this.yMax), 
            this.active, this.areRetrossectionsShown);
        }
      }
    }
  }
  
  private void drawDrawDown(TradeRecord report, Graphics2D gc, Periodicite levelit, BarPositioner positioner, int bottom, boolean average) {
    // An average run's gauge uses black instead of the series colour, with the same 2 px dashes.
    LineStyle lineStyle = new LineStyle(this.color, 2.0F, this.dashIntervals);
    if (average) {
      lineStyle = new LineStyle(Color.BLACK, 2.0F, this.dashIntervals);
    }
    lineStyle.apply(gc);
    
    Calendar refTime = Calendar.getInstance();
    
    int startIndex = StrategyGraphics.indexOfDate(this.positionBeans, report.getStartDate());
    // Returns before drawing when either report date has no bar, which leaves the dashed style
    // applied.
    if (startIndex < 0) {
      return;
    }
    double startPrice = this.positionBeans.get(startIndex).getExitPrice();
    
    int xv = 0;
    if (levelit.isDaily()) {
      xv = positioner.indexToX(startIndex);
    } else if (levelit.isIntraday()) {
      refTime.setTime(report.getStartDate());
      xv = positioner.calendarToX(refTime);
    }
    int yv = scaleToPixels(bottom, startPrice, this.yMin, this.yMax);
    
    int endIndex = StrategyGraphics.indexOfDate(this.positionBeans, report.getEndDate());
    if (endIndex < 0) {
      return;
    }
    double endPrice = this.positionBeans.get(endIndex).getExitPrice();
    
    int xv2 = 0;
    if (levelit.isDaily()) {
      xv2 = positioner.indexToX(endIndex);
    } else if (levelit.isIntraday()) {
      refTime.setTime(report.getEndDate());
      xv2 = positioner.calendarToX(refTime);
    }
    int yv2 = scaleToPixels(bottom, endPrice, this.yMin, this.yMax);
    
    // Positive when equity fell from start to end, for example start 1200 and end 950 give 250.
    double drawDown = startPrice - endPrice;
    try {
      StrategyGraphics.drawDdmGauge(gc, xv, yv, xv2, yv2, drawDown);
    }
    catch (Exception ignored) {}
    gc.setStroke(new BasicStroke(1.0F));
  }
}
