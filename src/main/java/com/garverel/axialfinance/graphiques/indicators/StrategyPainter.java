/*
 * Paints a strategy run over the price chart rather than computing a series. paint fetches the run
 * attached to the chart, builds an equity curve from its position summaries, and draws that curve
 * on its own vertical scale. It also draws an optional title, a dashed max-drawdown gauge, the
 * broker executions as linked markers and one label per strategy signal. computeEquity must run
 * before the scale is read, because it replaces axisScale and the draw methods then receive that
 * scale's max and min. Display options are read under the strategy.graph.main keys of the shared
 * data configuration on every paint.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.AxisScale;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.axialfinance.trading.strategies.TradeRecord;
import com.garverel.axialfinance.trading.strategies.equity.PositionSummary;
import com.garverel.axialfinance.trading.strategies.equity.StrategyGraphics;
import com.garverel.broker.order.Execution;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

/**
 * 
 * Dessine le trac des ngociations d'une stratgie
 * 
 */
public class StrategyPainter extends BaseIndicator {

   /**
    * Held from construction; every display option below is looked up in it when painting.
    */
   private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

   public StrategyPainter() {
      this.code = "Strategy";
   }

   @Override
   public String getLabel() {
      return Messages.getLocalizedString("word.strategy");
   }

   @Override
   public int getPrecision() {
      return -1;
   }

   /**
    * @return the drawingStyle
    */
   @Override
   public GraphIndicatorFormat getDrawingStyle() {
      super.getDrawingStyle();
      plotSettings.setThickness(-1);
      return plotSettings;
   }

   @Override
   public Parameter[] getParameters() {
      // There are no user parameters, since everything painted comes from the strategy run
      // attached to the chart.
      return new Parameter[0];
   }

   /**
    * Left empty because all the work happens in paint, which recomputes the equity curve on each
    * call.
    */
   @Override
   public void calculate(ChartPanel graph, Parametres parameters) {

   }

   @Override
   public void paint(ChartPanel graph, Graphics2D g2d, Parametres parameters, GraphIndicatorFormat drawingStyle) {

      // These inherited fields must be set first, because the date lookups, PointMapper and
      // toPixel calls below read chart and priceData.
      this.chart = graph;
      priceData = graph.getTicks();
      priceScale = graph.getRenderer();
      // This vertical shift is added to every y coordinate; it is zero here, so drawing starts at
      // the top of the available height.
      int offset = 0;
      int height = graph.getAvailableHeight();
      StrategyRun run = (StrategyRun) graph.getPanes().getStrategyRun();
      // Nothing is drawn when no run is attached to the chart.
      if (run == null) {
         return;
      }
      List<StrategySignal> signals = run.getEntries();
      List<PositionSummary> positionSummaries = run.getIndicators();

      // Also returns early when there is no signal list, no position summary or no tick. The
      // get(0) and get(size - 1) calls below rely on the summaries being non-empty.
      if (signals == null || positionSummaries.isEmpty() || priceData.size() == 0) {
         return;
      }
      // Couleur du graph
      Color color = new Color(configuration.getInt("strategy.graph.main.color", new Color(-13369600).getRGB()));
      // Text antialiasing follows the window setting while the labels are drawn and is switched
      // off again at the end of paint.
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
      // affichage de la lgende
      if (configuration.getBoolean("strategy.graph.main.boxLegende", true)) {
         // The title shows the strategy name and the run identifier.
         drawTitle(g2d, color, height, run.getStrategy(), run.getRunId(), graph);
      }
      // computeEquity also rebuilds axisScale from the equity range, so it has to run before
      // axisScale.getMax and axisScale.getMin are read.
      List<Double> equities = computeEquity(positionSummaries, configuration.getBoolean("strategy.graph.main.equpot", true));
      axisScale.setPercent(false);
      double max = axisScale.getMax();
      double min = axisScale.getMin();

      // Trac du jeu de fonds
      drawEquityLine(equities, g2d, color, offset, height, max, min, positionSummaries.get(positionSummaries.size() - 1).getFees() - positionSummaries.get(0).getFees());
      boolean boxMaxDrawdown = configuration.getBoolean("strategy.graph.main.boxMaxDrawDown", true);
      TradeRecord bilan = run.getStats();
      // Trac du maximum drawdown
      if (boxMaxDrawdown) {
         // The gauge is given the equity scale's max and min, so its entry and exit prices are
         // placed on that scale, not on the price scale.
         drawDrawDownBox(bilan, g2d, color, offset, height, max, min);
      }

      // Anotations lies aux dernires transactions excutes
      drawSignalMarkers(run.getBrokerOrders(), g2d, offset);

      // Anotations lies aux entres et sorties de chaque position
      drawTrades(signals, g2d, offset);
      // Restores text antialiasing to off; the early returns above exit before it is ever changed.
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
   }

   /**
    * Joins the non-null equity points into one polyline on the equity scale and writes the total
    * profit next to its last point.
    */
   private void drawEquityLine(List<Double> equities, Graphics2D g2d, Color color, int offset, int height, double max, double min, double variation) {
      Polygon poly = new Polygon();
      // The arrays are sized for every bar, but addPoint packs only non-null points from index 0
      // and drawPolyline uses npoints. Gaps are therefore bridged: [null, 100, null, 120] gives
      // one straight segment from bar 1 to bar 3.
      poly.xpoints = new int[equities.size()];
      poly.ypoints = new int[equities.size()];
      for (int i = 0; i < equities.size(); i++) {
         if (equities.get(i) == null) {
            continue;
         }
         double equity = getValueOf(equities, i);
         int x = PointMapper.toPixelX(chart, i);
         int y = offset + toPixelY(height, equity, max, min);
         poly.addPoint(x, y);
      }
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Thickness is stored as a float option and truncated, so 2.7 gives 2 pixels.
      int thickness = (int) configuration.getFloat("strategy.graph.main.thick", 2F);
      int dotParam = configuration.getInt("strategy.graph.main.dot", 0);
      new LineStyle(color,thickness, dotParam).apply(g2d);
      g2d.setColor(color);
      g2d.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
      // Skips the label when every equity is null, since the last point is read from the arrays.
      if (poly.npoints > 0) {
         g2d.setStroke(new BasicStroke(1F));
         drawTotalProfit(g2d, color, variation, poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1]);
      }
   }

   /**
    * Anotations lies aux entres et sorties de chaque position.
    */
   private void drawTrades(List<StrategySignal> entrees, Graphics2D g2d, int offset) {
      // Read once per call: whether labels are boxed, whether arrows are drawn, and whether PASS
      // signals are shown (off by default).
      boolean boxLabel = configuration.getBoolean("strategy.graph.main.boxLabel", true);
      boolean arrow = configuration.getBoolean("strategy.graph.main.arrow", true);
      boolean boxVoidSignal = configuration.getBoolean("strategy.graph.main.boxVoidSignal", false);
      for (StrategySignal entree : entrees) {
         // A signal is placed by matching its date against the ticks at the chart's periodicity; a
         // negative index means no matching bar, and the signal is skipped.
         int index = StrategyGraphics.indexOfTickDate(priceData.getTickList(chart.getPeriodicite()), entree.getDate());
         if (index >= 0) {
            Tick currentTick = priceData.getTick(index);
            int x = PointMapper.toPixelX(chart, index);
            int yHigh = offset + toPixel(currentTick.getHigh());
            int yLow = offset + toPixel(currentTick.getLow());
            // Each of the four tested states has its own helper; any other state draws nothing.
            if (entree.getState() == StrategySignal.SignalState.EXECUTED) {
               StrategyGraphics.drawTradeLabel(entree, g2d, x, yHigh, yLow, arrow, boxLabel);
               // The diamond at the fill price needs boxOpenClose on and a non-zero last price; a
               // zero last price skips it.
               if (configuration.getBoolean("strategy.graph.main.boxOpenClose", true) && entree.getExecution().getLastPrice() != 0) {
                  StrategyGraphics.drawDiamondMarker(entree, g2d, x, offset, offset + toPixel(entree.getExecution().getLastPrice()));
               }
            } else if (entree.getState() == StrategySignal.SignalState.SIGNAL) {
               StrategyGraphics.drawOrderLabel(entree, g2d, chart, x, yHigh, yLow, arrow, boxLabel);
            } else if (entree.getState() == StrategySignal.SignalState.PASS) {
               if (boxVoidSignal) {
                  StrategyGraphics.drawPositionLabel(entree, g2d, chart, x, yHigh, yLow, arrow, boxLabel);
               }
            } else if (entree.getState() == StrategySignal.SignalState.NO_EXECUTED) {
               StrategyGraphics.drawStatusMarker(entree, g2d, chart, x, yHigh, yLow, arrow, boxLabel);
            }
         }
      }
   }

   /**
    * Trace en pointills le maximum drawdown entre son point haut et son point bas.
    */
   private void drawDrawDownBox(TradeRecord bilan, Graphics2D g2d, Color color, int offset, int height, double max, double min) {
      // Uses a dashed 1.5-pixel stroke with dash length 2, in a darker shade of the curve colour.
      g2d.setColor(color.darker());
      g2d.setStroke(new BasicStroke(1.5F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0F, new float[] { 2.0F }, 0.0F));
      // Peak and trough bars are found from the statistics' start and end dates, using the same
      // date lookup as the trade labels.
      int peakIndex = StrategyGraphics.indexOfTickDate(priceData.getTickList(chart.getPeriodicite()), bilan.getStartDate());
      int troughIndex = StrategyGraphics.indexOfTickDate(priceData.getTickList(chart.getPeriodicite()), bilan.getEndDate());
      int xPeak = PointMapper.toPixelX(chart, peakIndex);
      int yPeak = offset + toPixelY(height, bilan.getEntryPrice(), max, min);
      int xTrough = PointMapper.toPixelX(chart, troughIndex);
      int yTrough = offset + toPixelY(height, bilan.getExitPrice(), max, min);
      // Any exception from the gauge is swallowed so the rest of the strategy still paints; the
      // stroke is restored either way.
      try {
         StrategyGraphics.drawDdmGauge(g2d, xPeak, yPeak, xTrough, yTrough, bilan.getProfit());
      } catch (Exception e) {
      }
      g2d.setStroke(new BasicStroke(1.0F));
   }

   /**
    * Calcule la courbe des passifs au fure et  mesure que la stratgie s'excute.
    * 
    * @param skipEquities
    *           si <code>true</code>, force  nul l'tat des jeux de fonds  chaque priodicit sans changement de passif.
    */
   private List<Double> computeEquity(List<PositionSummary> positionSummaries, boolean skipEquities) {
      // Returns one entry per bar, aligned with priceData, where null marks a bar with no plotted
      // point. As a side effect it replaces axisScale with the padded equity range.
      List<Double> equities = new ArrayList<Double>();
      Map<java.util.Date, PositionSummary> positionSummaryMapByDate = new HashMap<java.util.Date, PositionSummary>();

      // Summaries are keyed by date, so a later summary with the same date overwrites an earlier
      // one. Only ticks whose date equals a key get a value.
      for (PositionSummary summary : positionSummaries) {
         positionSummaryMapByDate.put(summary.getDate(), summary);
      }
      // Starting at the opposite extremes lets the first counted equity set both bounds.
      double max = -Double.MAX_VALUE;
      double min = Double.MAX_VALUE;
      // NaN means no summary has been met yet; the first summary seeds it with its own value, so
      // an open position on that bar plots its own equity.
      double lastEquity = Double.NaN;
      for (int i = 0; i < priceData.size(); i++) {
         Tick tick = priceData.getTick(i);
         PositionSummary summary = positionSummaryMapByDate.get(tick.getDate());
         if (summary != null) {
            // The value plotted for a bar is the summary's getFees.
            double equity = summary.getFees();
            if (Double.isNaN(lastEquity)) {
               lastEquity = equity;
            }
            // With skipEquities, a bar whose summary is neither open nor reversed becomes a gap
            // and does not widen the range. The last bar is the exception and is still plotted.
            if (skipEquities && !summary.isOpen() && !summary.isReversed() && i != priceData.size() - 1) {
               equities.add(null);
            } else {
               max = Math.max(max, equity);
               min = Math.min(min, equity);
               // While a position is open and not reversed, the point repeats the previous
               // summary's value. For example, summaries 100 then 110 plot 100 on the open bar,
               // while the range still takes 110.
               if (summary.isOpen() && !summary.isReversed()) {
                  equities.add(lastEquity);
               } else {
                  equities.add(equity);
               }
            }
            // Updated for every summary, plotted or not, so the next open bar repeats this value.
            lastEquity = equity;
         } else {
            equities.add(null);
         }
      }

      // Pads the range by 10% on each side: min 100 and max 150 give a scale from 95 to 155.
      double variation = Math.abs(max - min) * 0.1;
      axisScale = new AxisScale();
      axisScale.setRange(min - variation, max + variation);
      return equities;
   }

   /**
    * Trace le nom de la stratgie et la priodicit.
    * 
    * @param g2d
    *           le contexte graphique
    * @param color
    *           la couleur utiliser pour le texte
    * @param graphicHeight
    *           la hauteur de la zone de graphique
    * @param strategy
    *           la description de la stratgie excute
    * @param graph
    *           le graphique
    */
   private void drawTitle(Graphics2D g2d, Color color, int graphicHeight, Strategy strategy, String periodicite, ChartPanel graph) {
      // The title is drawn in the darker colour near the bottom of the pane, with shape
      // antialiasing off.
      g2d.setColor(color.darker());
      g2d.setFont(graph.getFont());
      StringBuilder text = new StringBuilder();
      // Any exception, such as one from a null strategy, leaves the title undrawn without stopping
      // the paint.
      try {
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
         text.append(Messages.getLocalizedString("word.strategy")).append(" ").append(strategy.getLibelle()).append(" - ").append(periodicite);
         TextLayout tl = new TextLayout(text.toString(), g2d.getFont(), g2d.getFontRenderContext());
         // Centred horizontally: a graph width of 800 and a text width of 200 give x = 300. The
         // baseline sits 5 pixels above the font margin at the bottom.
         float xt = (float) (graph.getGraphWidth() - tl.getBounds().getWidth()) / 2;
         float yt = graphicHeight - graph.getFontMargin() - 5;
         tl.draw(g2d, xt, yt);
      } catch (Exception e) {
      }
   }

   /**
    * Retourne la coordonne y du pixel associ  une valeur.
    * 
    * @param height
    *           la hauteur de rfrence
    * @param value
    *           la valeur
    * @param max
    *           la valeur maximale
    * @param min
    *           la valeur minimale
    * @return la coordonne y correspondant  la valeur dans la zone de hauteur donne
    */
   private int toPixelY(int height, double value, double max, double min) {
      // Maps value linearly from max at the top to min at the bottom of the height minus the font
      // margin. Height 300, margin 20, max 155, min 95 and value 125 give 280 * 30/60 = 140.
      int res = (int) Math.round((height - chart.getFontMargin()) * ((max - value) / (max - min)));
      // Results of 10000 pixels or more in magnitude fall back to 0 instead of being drawn far off
      // screen.
      if (Math.abs(res) < 10000) {
         return res;
      }
      return 0;
   }

   /**
    * Trace le gain total.
    * 
    * @param g2d
    *           le contexte graphique
    * @param color
    *           la couleur utilise pour le texte
    * @param bestVariation
    *           le gain total
    * @param xp
    *           l'abscisse de la dernire transaction
    * @param yp
    *           l'ordonne de la dernire transaction
    */
   private void drawTotalProfit(Graphics2D g2d, Color color, double bestVariation, int xp, int yp) {
      try {
         g2d.setColor(color.darker());
         g2d.setFont(chart.getFont());
         // gain total
         String msg2 = Messages.getLocalizedString("lib.totnetprof") + " = " + PriceFormats.getPercentOneDecimal().format(bestVariation);
         TextLayout tl = new TextLayout(msg2, g2d.getFont(), g2d.getFontRenderContext());
         // The text ends 10 pixels right of the last point, and its baseline sits 4 pixels above
         // it.
         float x = (float) (xp + 10 - tl.getBounds().getWidth());
         int y = yp - 4;
         tl.draw(g2d, x, y);
      } catch (Exception e) {
      }
   }

   /**
    * Affiche des marqueurs aux prix des ordres excuts et les relie entre eux.
    * 
    * @param brokerOrders
    *           les ordres du courtier
    * @param g2d
    *           le contexte graphique
    * @param offset
    *           le dplacement en ordonnes
    */
   private void drawSignalMarkers(List<Execution> brokerOrders, Graphics2D g2d, int offset) {
      // Executions are drawn as a chain. A count of 1 starts a new polyline at an "ST" marker, a
      // count of 2 adds a step to a new price, and a count of 3 adds a slanted segment and draws
      // the chain. Counts 2 and 3 are ignored until a count of 1 has created the polyline. decal
      // leaves a one-pixel gap between a marker and the line leaving it.
      int decal = 1;
      Polygon poly = null;
      int lastXpoint = 0;
      int lastYpoint = 0;
      g2d.setFont(FontFactory.getMarkerFont());
      TextLayout tl = new TextLayout("ST", g2d.getFont(), g2d.getFontRenderContext());
      // Half the marker text's width and height, used to centre "ST" on the price and to start
      // each segment just right of it.
      int xt = (int) Math.ceil(tl.getBounds().getWidth() / 2);
      int yt = (int) Math.ceil(tl.getBounds().getHeight() / 2);
      for (int i = 0; i < brokerOrders.size(); i++) {
         Execution brokerOrder = brokerOrders.get(i);
         // Bar index of the execution date among the ticks at the chart's periodicity, which gives
         // the execution's x pixel.
         int index = TickResampler.indexOfDate(chart.getTicks().getTickList(chart.getPeriodicite()), brokerOrder.getDate(), false);
         if (brokerOrder.getCount() == 1) {
            poly = new Polygon();
            // Settled and unsettled executions get different palette colours; counts 2 and 3 keep
            // whichever colour the last count-1 execution set.
            if (brokerOrder.isSettled()) {
               g2d.setColor(StrategyGraphics.orderColor(12));
            } else {
               g2d.setColor(StrategyGraphics.orderColor(13));
            }
            lastXpoint = PointMapper.toPixelX(chart, index);
            lastYpoint = offset + toPixel(brokerOrder.getPrice());
            tl.draw(g2d, lastXpoint - xt, lastYpoint + yt);
            // On the last execution the line runs on to the right edge. For example, 200 bars,
            // index 190 and 6-pixel bars give xp = 60 pixels.
            if (i == brokerOrders.size() - 1) {
               int xp = (int) ((priceData.getTickList(chart.getPeriodicite()).size() - index) * chart.getScale().getBarWidth());
               poly.addPoint(lastXpoint + xt + decal, lastYpoint);
               poly.addPoint(lastXpoint + xp, lastYpoint);
               g2d.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
            }
         } else if (brokerOrder.getCount() == 2) {
            int xp = PointMapper.toPixelX(chart, index);
            int yp = offset + toPixel(brokerOrder.getPrice());
            // Adds a step: horizontal at the old price to the new bar, vertical to the new price,
            // then a short stub. The step is drawn here only on the last execution; otherwise it
            // waits for a count of 3.
            if (poly != null) {
               poly.addPoint(lastXpoint + xt + decal, lastYpoint);
               poly.addPoint(xp, lastYpoint);
               poly.addPoint(xp, yp);
               poly.addPoint(xp + xt + decal, yp);
               lastXpoint = xp;
               lastYpoint = yp;
               if (i == brokerOrders.size() - 1) {
                  xp = (int) ((priceData.getTickList(chart.getPeriodicite()).size() - index) * chart.getScale().getBarWidth());
                  poly.addPoint(lastXpoint + xt + decal, lastYpoint);
                  poly.addPoint(lastXpoint + xp, lastYpoint);
                  g2d.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
               }
            }
         } else if (brokerOrder.getCount() == 3) {
            int xp = PointMapper.toPixelX(chart, index);
            int yp = offset + toPixel(brokerOrder.getPrice());
            // A segment from the last point to just right of this execution is added, and the
            // whole polyline is drawn now.
            if (poly != null) {
               poly.addPoint(lastXpoint + xt + decal, lastYpoint);
               poly.addPoint(xp + xt + decal, yp);
               g2d.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
            }
         }
      }
   }
}
