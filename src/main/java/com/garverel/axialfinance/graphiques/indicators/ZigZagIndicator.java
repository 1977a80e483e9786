/*
 * Draws a zigzag through alternating price extremes: calculate turns the percentage threshold into
 * a fraction and rebuilds zigzagPoints with buildZigzag, and paint joins consecutive points with
 * straight segments. buildZigzag walks the bars once, holding the running extreme of the current
 * trend as a candidate pivot and confirming it only when price moves back by at least the
 * threshold, which flips the trend. paint draws only what the last calculate stored and returns
 * early while the list is empty.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation in Java of the ZigZag indicator.
 */
public class ZigZagIndicator extends BaseIndicator
{
   /** Internal list of zizgzag points */
   private List<ZigzagPoint> zigzagPoints = new ArrayList<ZigzagPoint>();

   /**
   * Public constructor.
   */
   public ZigZagIndicator()
   {
      super();
      code = "ZZ";
      seriesData = new List[] { ticks };
      lineStyles = this.getLineStyles();
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public int getPrecision()
   {
      return 5;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public Parameter[] getParameters()
   {
      Parameter priceParam = new Parameter("param3", ParamType.PRIX);
      priceParam.setKey("Prix");
      // Defaults to the high; calculate reads it back with getInt("Prix") and hands that int to
      // getPrix.
      priceParam.setValue(PriceField.HIGH);
      Parameter thresholdParam = new Parameter("param4", ParamType.DOUBLE);
      thresholdParam.setKey("Seuil (%)");
      thresholdParam.setVisible(true);
      thresholdParam.setStep(0.01); // minimum increment
      thresholdParam.setNumber(1.5); // default value/current
      return new Parameter[] { priceParam, thresholdParam };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public LineStyle[] getLineStyles()
   {
      LineStyle graphStyle = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0);
      return new LineStyle[] { graphStyle };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public ChartType[] getLineTypes(int displayPeriodicityId)
   {
      return (new ChartType[] { ChartType.LINE_UNI });
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public boolean isEditable()
   {
      return true;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public boolean isAvailableFor(Periodicite periodicite)
   {
      return (periodicite != Periodicite.UN_TICK);
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public void calculate(ChartPanel chart, Parametres parameters)
   {
      priceData = chart.getTicks();
      // The threshold is entered in percent: the default 1.5 becomes 0.015.
      double retracementPercent = parameters.getDouble("Seuil (%)") / 100.0;
      zigzagPoints = buildZigzag(retracementPercent, parameters.getInt("Prix"));
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public void paint(ChartPanel chart, Graphics2D g, Parametres parameters,
      GraphIndicatorFormat style)
   {
      // priceScale is refreshed from the chart on every paint, before any point is turned into
      // pixels.
      priceScale  = chart.getRenderer();
      if (zigzagPoints.isEmpty())
         return;
      ZigzagPoint fromPoint = zigzagPoints.get(0);
      int fromX = PointMapper.indexToX(chart, fromPoint.getIndex());
      int fromY = 0 + toPixel(fromPoint.getPrice());
      // ls is built from g before the indicator's style is applied, then applied again once the
      // segments are drawn.
      LineStyle ls = new LineStyle(g);
      style.getLineStyle().apply(g);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Each pass draws from the previous point to point i and moves the start forward, so n
      // points give n - 1 segments.
      for (int i = 1; i < zigzagPoints.size(); i++)
      {
         ZigzagPoint toPoint = zigzagPoints.get(i);
         int toX = PointMapper.indexToX(chart, toPoint.getIndex());
         int toY = 0 + toPixel(toPoint.getPrice());
         g.drawLine(fromX, fromY, toX, toY);
         fromX = toX;
         fromY = toY;
      }
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      ls.apply(g);
   }

   /**
   * Build the list of zigzag points.
   *
   * @param retracementPercent Rebound percentage (in decimal)
   * @param priceField Price type
   *
   * @return List of zigzag points
   */
   private List<ZigzagPoint> buildZigzag(double retracementPercent, int priceField)
   {
      List<ZigzagPoint> result = new ArrayList<ZigzagPoint>();
      // Fewer than three bars give an empty list, since the starting trend uses bars 0 and 1 and
      // the loop begins at bar 2.
      if (priceData.size() < 3)
      {
         return result;
      }
      // 0: Down. 1: Up
      int trend = 0;
      double lastPivotPrice = priceData.getTick(0).getPrix(priceField);
      int lastPivotIndex = 1;
      // The starting trend is up when bar 1's price is at least bar 0's, down otherwise; a tie
      // counts as up.
      if (priceData.getTick(1).getPrix(priceField) >= lastPivotPrice)
         trend = 1;
      // The first point is recorded at once with bar 0's price and index 1, and that price also
      // stays the candidate pivot.
      result.add(new ZigzagPoint(lastPivotIndex, lastPivotPrice));
      for (int i = 2; i < priceData.size(); i++){
         // Get next price
         double nextPrice = priceData.getTick(i).getPrix(priceField);
         if (trend == 1)
         {
            // A price at or above the candidate replaces it, so equal highs move the pivot to the
            // later bar.
            if (nextPrice >= lastPivotPrice){
               lastPivotPrice = nextPrice;
               lastPivotIndex = i;
            }
            else if (nextPrice <= lastPivotPrice * (1 - retracementPercent))
            {
               // Reached only when price drops at least the threshold below the candidate: with
               // 0.015 and candidate 100, 98.4 confirms it (limit 98.5) and becomes the first low
               // candidate, while 98.6 changes nothing.
               result.add(new ZigzagPoint(lastPivotIndex, lastPivotPrice));
               trend = 0;
               lastPivotPrice = nextPrice;
               lastPivotIndex = i;
            }
         }
         else
         {
            if (nextPrice <= lastPivotPrice)
            {
               lastPivotPrice = nextPrice;
               lastPivotIndex = i;
            }
            else if (nextPrice >= lastPivotPrice * (1 + retracementPercent))
            {
               // Mirror of the uptrend case: with 0.015 and candidate low 100, a price of 101.5 or
               // more confirms the low and starts an uptrend.
               result.add(new ZigzagPoint(lastPivotIndex, lastPivotPrice));
               trend = 1;
               lastPivotPrice = nextPrice;
               lastPivotIndex = i;
            }
         }
      }
      // The last candidate is added although no reversal confirmed it, so the line ends at the
      // running extreme of the current trend.
      result.add(new ZigzagPoint(lastPivotIndex, lastPivotPrice));
      return result;
   }

   /**
   * Point du zigzag. <BR>
   * Associe un index dans le grahique et un prix.
   */
   private static class ZigzagPoint {
      private final int index;
      private final double price;

      public ZigzagPoint(int index, double price) {
         this.index = index;
         this.price = price;
      }

      public int getIndex() {
         return index;
      }

      public double getPrice() {
         return price;
      }
   }
}
