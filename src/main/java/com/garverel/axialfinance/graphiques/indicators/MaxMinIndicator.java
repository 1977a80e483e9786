package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

/**
 * Indicator drawing lines at the highest high and the lowest low over a given number of recent bars, labelled with
 * the variation of the last close relative to each.
 */
public class MaxMinIndicator extends BaseIndicator
{
   /** index of the bar with the highest high */
   private int maxIndex;

   /** index of the bar with the lowest low */
   private int minIndex;

   /** initialized flag */
   private boolean ready;

   /**
    * Default constructor.
    */
   public MaxMinIndicator()
   {
      this.code = "MHL";
      this.color = GraphColorPalette.getDefaultContrastColor();
   }

   /**
    * Returns the accuracy in decimal digits, starting from 0.
    *
    * @return the accuracy
    */
   @Override()
   public int getPrecision()
   {
      return 6;
   }

   /**
    * Returns the parameter list.
    *
    * @return parameters required to plot the indicator
    */
   @Override()
   public Parameter[] getParameters()
   {
      Parameter param = new Parameter("param1", ParamType.INT);
      param.setKey("Periode");
      param.setMinimum(1.0);
      param.setNumber(10.0);
      return new Parameter[] {param};
   }

   /**
    * Returns the line styles.
    *
    * @return the allowed styles
    */
   @Override()
   public LineStyle[] getLineStyles()
   {
      return new LineStyle[] {new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI,
         getDefaultColor(), getLineWidth(), LineStyle.DASH3)};
   }

   @Override()
   public ChartType[] getLineTypes(int index)
   {
      return new ChartType[] {ChartType.LINE_UNI};
   }

   /**
    * Calculates the value at each tick.
    *
    * @param chart chart containing data
    * @param p parameters
    */
   @Override()
   public void calculate(ChartPanel chart, Parametres p)
   {
      this.priceData = chart.getTicks();
      // Set before the computation so that only a failure clears it; paint draws nothing while it
      // is false.
      ready = true;

      int period = p.getInt("Periode");

      try
      {
         computeExtremes(period);
      }
      catch (Exception ex)
      {
         // insufficient data ?
         ready = false;
      }
   }

   /**
    * Paints the indicator.
    *
    * @param chart chart
    * @param g graphics
    * @param p parameters
    * @param format display style
    */
   @Override()
   public void paint(ChartPanel chart, Graphics2D g, Parametres p, GraphIndicatorFormat format)
   {
      if (!ready)
      {
         return;
      }

      this.priceScale = chart.getRenderer();


      int top = 0;

      LineStyle init = new LineStyle(g);
      format.getLineStyle().apply(g);

      try
      {
         TimeScale timeScale = chart.getScale();
         // The lines extend two bar spacings past the last bar, and the percentage labels are
         // right-aligned to that end.
         int crosshairRight = timeScale.getBarPosition(priceData.getTickCount() - 1) +
            (int) (2 * chart.getScale().getBarSpacing());
         Tick max = priceData.getTick(this.maxIndex);

         int maxBarRight = timeScale.getBarPosition(this.maxIndex);
         int maxHigh = top + toPixel(max.getHigh());
         drawMaxLine(g, maxBarRight, maxHigh, crosshairRight);

         Tick min = priceData.getTick(this.minIndex);
         int minBarRight = timeScale.getBarPosition(this.minIndex);
         int minLow = top + toPixel(min.getLow());
         drawMinLine(g, minBarRight, minLow, crosshairRight);
         g.setStroke(new BasicStroke());
         drawLabels(g, crosshairRight, maxHigh, minLow);
      }
      finally
      {
         // Restores the stroke and other style captured before drawing, even if drawing throws.
         init.apply(g);
      }
   }

   /**
    * Draws the max line.
    *
    * @param g graphics
    * @param x start x
    * @param y position
    * @param endX end x
    */
   private void drawMaxLine(Graphics2D g, int x, int y, int endX)
   {
      g.drawLine(x, y, endX, y);
      g.setFont(FontFactory.getFont());

      try
      {
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
         TextLayout tl = new TextLayout("Max", g.getFont(), g.getFontRenderContext());
         tl.draw(g, x, y - 2);
         // Text antialiasing is switched off afterwards instead of being restored to its previous
         // value.
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Draws the min line.
    *
    * @param g graphics
    * @param x start x
    * @param y position
    * @param endX end x
    */
   private void drawMinLine(Graphics2D g, int x, int y, int endX)
   {
      g.drawLine(x, y, endX, y);
      g.setFont(FontFactory.getFont());

      try
      {
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
         TextLayout tl = new TextLayout("Min", g.getFont(), g.getFontRenderContext());
         tl.draw(g, x, (float) (y + tl.getBounds().getHeight() + 2.0d));
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Draws the line labels.
    *
    * @param g graphics
    * @param endX end x
    * @param maxHigh max high position
    * @param minLow min low position
    */
   private void drawLabels(Graphics2D g, int endX, int maxHigh, int minLow)
   {
      g.setFont(FontFactory.getFont());

      double max = priceData.getTick(this.maxIndex).getHigh();
      double min = priceData.getTick(this.minIndex).getLow();

      double close = priceData.getTick(priceData.getTickCount() - 1).getClose();

      // Relative distance of the last close from each extreme, e.g. close 95 against max 100 gives
      // -5.00%; a zero max or min divides by zero.
      double maxVar = (close - max) / max;
      double minVar = (close - min) / min;


      try
      {
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
         TextLayout tl = new TextLayout(PriceFormats.getPercentTwoDecimals().format(maxVar), g.getFont(),
            g.getFontRenderContext());
         tl.draw(g, (float) (endX - tl.getBounds().getWidth()), (float) (maxHigh + tl.getBounds().getHeight() + 2.0d));

         tl = new TextLayout(PriceFormats.getPercentTwoDecimals().format(minVar), g.getFont(),
            g.getFontRenderContext());
         tl.draw(g, (float) (endX - tl.getBounds().getWidth()), minLow - 2);
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Calculates the position of the max and min over a given range.
    *
    * @param period period to cover
    */
   private void computeExtremes(int period)
   {
      this.maxIndex = priceData.getTickCount() - 1;
      this.minIndex = priceData.getTickCount() - 1;

      // Double.MIN_VALUE is the smallest positive double, not the most negative, so highs at or
      // below zero never replace the starting index.
      double max = Double.MIN_VALUE;
      double min = Double.MAX_VALUE;

      for (int time = priceData.getTickCount() - period; time < priceData.getTickCount(); time++)
      {
         double high = priceData.getTick(time).getHigh();

         // Using >= and <= means that among equal extremes the most recent bar wins.
         if (high >= max)
         {
            max = high;
            this.maxIndex = time;
         }

         double low = priceData.getTick(time).getLow();

         if (low <= min)
         {
            min = low;
            this.minIndex = time;
         }
      }
   }
}
