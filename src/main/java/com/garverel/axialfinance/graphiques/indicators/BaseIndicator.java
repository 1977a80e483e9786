package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.graphiques.chart.GraphMenuListener;
import com.garverel.axialfinance.graphiques.commons.AxisScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.renderers.SeriesPainter;
import com.garverel.axialfinance.graphiques.renderers.VariationMarker;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Base class implementing common features of indicators.
 *
 */
public abstract class BaseIndicator implements Indicator
{
   /** computed values */
   protected List ticks = new ArrayList();

   /** data arrays */
   protected List[] seriesData;

   /** data arrays */
   protected List extraData = new ArrayList();

   /** chart used for calculations */
   protected ChartPanel chart;

   /** code */
   protected String code;

   /** price data */
   protected ChartSeries priceData;

   /** scale */
   protected AxisDragController priceScale;

   /** indicator drawing style, color, format ... */
   protected GraphIndicatorFormat plotSettings;

   /** line styles */
   protected LineStyle[] lineStyles = new LineStyle[] {new LineStyle(ChartType.LINE_UNI, Color.BLACK, getLineWidth(),
         LineStyle.DASH0)};

   /** maximum value */
   protected double maxValue;

   /** minimum value */
   protected double minValue;

   /** scale */
   protected AxisScale axisScale;

   /** bounding box */
   protected Rectangle bounds = new Rectangle();

   /** label */
   protected String label = "";

   /** painter */
   private SeriesPainter renderer;

   /** custom color */
   protected Color color;

   /** logger */
   protected Logger logger = Logger.getLogger(getClass().getName());

   /** color palette */
   public static final Color[] palette = {
      new Color(0xFFC800), new Color(0xDBC70F), new Color(0xC9C971), new Color(0x6ABF4B), new Color(0x4BBF81),
      new Color(0x0ECFB5), new Color(0x22BBE6), new Color(0x6096DB), new Color(0x4287F5), new Color(0x7B68EE),
      new Color(0xff00ff), new Color(0xe6226a), new Color(0xc9384e), new Color(0xff0000), new Color(0xed5624),
      new Color(0xed9224) };

   /**
    * Returns the indicator code.
    *
    * @return the code string
    */
   @Override()
   public String getCode()
   {
      return code;
   }

   /**
    * Returns the localized label of the indicator.
    *
    * @return the description
    */
   @Override()
   public String getLabel()
   {
      // On the DayByDay platform a mapped code replaces the localized label; otherwise the label
      // key is "indicator." followed by the code.
      if (PlatformInfo.isDayByDay() && IndicatorCodeMapper.getInstance().getCode(this) != null)
      {
         return IndicatorCodeMapper.getInstance().getCode(this);
      }

      return Messages.getLocalizedString("indicator." + getCode());
   }

   /**
    * Returns the title to display in the chart header.
    *
    * @param p indicator parameters
    * @return the title string
    */
   @Override()
   public String getTitle(Parametres p)
   {
      return label;
   }

   /**
    * Returns the line styles to use.
    *
    * @return array of styles
    */
   @Override()
   public LineStyle[] getLineStyles()
   {
      // A fresh array is built on each call, so changes made to the returned styles do not persist
      // between calls.
      return new LineStyle[] {new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI,
         getDefaultColor(), getLineWidth(), LineStyle.DASH0)};
   }

   /**
    * Returns the possible line styles and plot types for a line.
    *
    * @param index line index
    * @return list of line types
    */
   @Override()
   public ChartType[] getLineTypes(int index)
   {
      return new ChartType[] {
         ChartType.LINE_UNI,
         ChartType.LINE_BI,
         ChartType.HISTO_UNI,
         ChartType.HISTO_UNI_VAR_PRICE,
         ChartType.HISTO_BI_VAR_PRICE,
         ChartType.HISTO_BI_SIGN,
         ChartType.HISTO_BI_SIGN_VAR,
         ChartType.DOT_UNI,
         ChartType.MOUNTAIN_UNI };
   }

   /**
    * Returns the color to use for an indicator when first drawn, picked from the palette using the code as seed.
    *
    * @return color to use
    */
   public Color getDefaultColor()
   {
      if (this.color == null)
      {
         // The code bytes seed the generator, so the same code always yields the same palette
         // color across sessions; an empty code makes the BigInteger constructor throw, and a code
         // longer than eight bytes keeps only its low 64 bits.
         Random ran = new Random(new BigInteger(code.getBytes()).longValue());
         // Math.abs of Integer.MIN_VALUE stays negative, which would give a negative index here;
         // the result is cached in color so the palette is consulted only once.
         this.color = palette[Math.abs(ran.nextInt()) % palette.length];
      }

      return this.color;
   }

   /**
    * Returns the line width to use for this indicator.
    *
    * @return line width in pixels
    */
   public float getLineWidth()
   {
      return 1.5f;
   }

   /**
    * Returns the horizontal reference levels to feature on the pane.
    *
    * @return array of levels
    */
   @Override()
   public double[] getLevels()
   {
      return new double[0];
   }

   /**
    * Tells if the indicator must be drawn on top of the candle series.
    *
    * @return <code>true</code> if the indicator must be drawn on top of the candle series
    */
   @Override()
   public boolean isOverlay()
   {
      return false;
   }

   /**
    * Tells if the indicator must be drawn in a separate pane.
    *
    * @return <code>true</code> if the indicator must be drawn in a separate pane
    */
   @Override()
   public boolean isSeparatePane()
   {
      return false;
   }

   /**
    * Tells if this indicator is an oscillator (has bounded, ranged values).
    *
    * @return <code>true</code> if this indicator is an oscillator
    */
   @Override()
   public boolean isOscillator()
   {
      return false;
   }

   /**
    * Tells if the indicator parameters can be edited.
    *
    * @return <code>true</code> if the indicator parameters can be edited
    */
   @Override()
   public boolean isEditable()
   {
      return false;
   }

   /**
    * Tells if this indicator is compatible with the given periodicity.
    *
    * @param periode periodicity
    * @return <code>true</code> if the indicator can be used with the given periodicity
    */
   @Override()
   public boolean isAvailableFor(Periodicite periode)
   {
      return true;
   }

   /**
    * Returns the drawing style of the indicator.
    *
    * @return the drawing style
    */
   @Override()
   public GraphIndicatorFormat getDrawingStyle()
   {
      plotSettings = new GraphIndicatorFormat();
      plotSettings.setThickness(GraphIndicatorFormat.ALIGN_LEFT);

      if (getLineStyles().length > 0)
      {
         // getLineStyles builds a new array on each call, so the white color set below is applied
         // to a temporary style and is not kept.
         LineStyle style = getLineStyles()[0];
         if (!GraphColorPalette.isBackgroundDark(this.chart) && (style.getColorMono().getRGB() == Color.BLACK.getRGB()))
         {
            style.setColorMono(Color.WHITE);
         }
      }

      return plotSettings;
   }

   /**
    * Returns the value of the indicator at the given index.
    *
    * @param index index of a tick
    * @param p parameters
    * @return the requested value or 0 if not available
    * @exception ArithmeticException if the index is invalid
    */
   @Override()
   public double getValueAt(int index, Parametres p) throws ArithmeticException
   {
      return 0.0;
   }

   /**
    * Returns the max value.
    */
   @Override()
   public double getMaxValue()
   {
      return maxValue;
   }

   /**
    * Returns the min value.
    */
   @Override()
   public double getMinValue()
   {
      return minValue;
   }

   /**
    * Returns the values of the indicator.
    *
    * @return the values
    */
   @Override()
   public List getValues()
   {
      return this.ticks;
   }

   /**
    * Returns the underlying chart
    */
   public ChartPanel getChart()
   {
      return chart;
   }

   /**
    * Returns the price data
    */
   public ChartSeries getPriceData()
   {
      return priceData;
   }

   /**
    * Sets the series data.
    *
    * @param series the series
    */
   @Override()
   public void setSeries(List[] series)
   {
      this.seriesData = series;
   }

   /**
    * Returns the series data .
    *
    * @return the series
    */
   @Override()
   public List[] getSeries()
   {
      return seriesData;
   }

   /**
    * Returns the value of the series at the given index.
    *
    * @param s series
    * @param index index in data
    * @return value, 0 if none
    */
   @Override()
   public double getValueOf(List s, int index)
   {
      // Indices past the end, and null slots, both read as 0.0; a negative index is not checked
      // here and reaches List.get.
      if (index < s.size())
      {
         Object obj = s.get(index);

         if (obj != null)
         {
            return ((Number) obj).doubleValue();
         }
         else
         {
            return 0.0;
         }
      }
      else
      {
         return 0.0;
      }
   }

   /**
    * Tells if a series has a value at the given index.
    *
    * @param s values
    * @param index index in data
    * @return <code>true</code> if a value has been computed at the given index
    */
   protected boolean hasValueAt(List s, int index)
   {
      if ((index >= 0) && (index < s.size()))
      {
         return (s.get(index) != null);
      }
      else
      {
         return false;
      }
   }

   /**
    * Tells if a tick has a value at the given index.
    *
    * @return <code>true</code> if a value has been computed at the given index
    */
   protected boolean hasTickAt(int index)
   {
      if ((index >= 0) && (index < ticks.size()))
      {
         return (ticks.get(index) != null);
      }
      else
      {
         return false;
      }
   }

   /**
    * Sets the owning panel; does nothing by default.
    */
   @Override()
   public void setPanel(GraphMenuListener panel)
   {
   }

   /**
    * Calculates an indicator.
    *
    * @param chart chart defining the scale
    * @param p the indicator parameters
    */
   @Override()
   public void calculate(ChartPanel chart, Parametres p)
   {
      // calculate and calculateFrom call each other by default, so a subclass must override at
      // least one of them or the calls recurse until the stack overflows.
      calculateFrom(chart, p, 0);
   }

   /**
    * Calculates an indicator values from the given bar.
    *
    * @param chart chart defining the scale
    * @param p the parameters
    * @param bar starting bar
    */
   @Override()
   public void calculateFrom(ChartPanel chart, Parametres p, int bar)
   {
      calculate(chart, p);
   }

   /**
    * Sets the data.
    *
    * @param chart chart containing the data
    */
   @Override()
   public void setData(ChartPanel chart)
   {
   }

   /**
    * Invalidates and clears all computed data.
    */
   @Override()
   public void invalidate()
   {
   }

   /**
    * Clears all computed data.
    */
   @Override()
   public void reset()
   {
   }

   /**
    * Resizes the computed values to the current tick count.
    */
   protected void resetTicks()
   {
      resize(ticks);
   }

   /**
    * Resizes a series to adjust it to the current tick count.
    *
    * @param values series to resize
    */
   protected void resize(List values)
   {
      // A series longer than the tick count is emptied entirely rather than trimmed, so every
      // value is recomputed after the tick count shrinks.
      if (values.size() > chart.getTicks().getTickCount())
      {
         values.clear();
      }

      // Pads with nulls up to the tick count, so hasValueAt and hasTickAt report false until a
      // value is computed.
      for (int i = values.size(); i < chart.getTicks().getTickCount(); i++)
      {
         values.add(null);
      }
   }

   /**
    * Renders a full data pane.
    *
    * @param chart backing chart
    * @param g graphics
    * @param p parameters
    * @param format the format to use
    */
   @Override()
   public void paint(ChartPanel chart, Graphics2D g, Parametres p, GraphIndicatorFormat format)
   {
      this.chart = chart;
      this.priceData = chart.getTicks();
      this.priceScale = chart.getRenderer();
      this.plotSettings = format;
      // The painter is rebuilt on every call and takes its line styles from the given format, not
      // from getLineStyles.
      this.lineStyles = format.getLineStyles();

      SeriesPainter renderer = new SeriesPainter();
      renderer.setTitle(code);
      renderer.setSeries(seriesData);
      renderer.setSecondaryValues(extraData);
      renderer.setStyles(lineStyles);
      renderer.setChart(chart);
      renderer.setScale(format);
      renderer.setTimeScale(chart.getScale());
      renderer.setIndexRange(chart.getScale().getMinIndex(), chart.getScale().getMaxIndex());
      renderer.setRange(minValue, maxValue);
      renderer.setParameters(p);
      renderer.draw(g, 0, 0, chart.getGraphWidth(), chart.getAvailableHeight());


      // paint variation markers for candle-type indicators
      if ("Candle".equals(code) || "BCH".equals(code) || "CRS".equals(code))
      {
         VariationMarker vm = new VariationMarker();
         vm.setChart(chart);
         vm.draw(g, 0, 0, chart.getGraphWidth(), chart.getAvailableHeight());
      }
   }

   /**
    * Renders a given pane.
    *
    * @param chart backing chart
    * @param g graphics
    * @param p parameters
    * @param subIndex sub-pane index, starting from 0
    * @param format the format to use
    */
   @Override()
   public void paintAt(ChartPanel chart, Graphics2D g, Parametres p, int subIndex, GraphIndicatorFormat format)
   {
      this.chart = chart;
      this.priceData = chart.getTicks();
      this.lineStyles = format.getLineStyles();

      // Unlike paint, the painter is created once and reused, so each setter below overwrites
      // state left over from the previous pane.
      if (this.renderer == null)
      {
         this.renderer = new SeriesPainter();
      }

      renderer.setTitle(code);
      renderer.setSeries(seriesData);
      renderer.setStyles(lineStyles);
      renderer.setChart(chart);
      renderer.setScale(format);
      renderer.setTimeScale(chart.getScale());
      renderer.setParameters(p);

      if (chart.hasCrosshair())
      {
         renderer.setLabel(label);
      }

      // Pane indices are offset by one because index 0 is passed for the price pane; subIndex 0 is
      // the first indicator pane.
      int top = chart.getPaneTop(subIndex + 1);
      int height = chart.getPaneHeight(subIndex + 1);
      int width = chart.getGraphWidth();

      computeScale(seriesData);

      // Volume is pinned to a zero floor whatever the lowest visible volume is.
      if ("VOL".equals(code))
      {
         minValue = 0.0;
      }

      renderer.setIndexRange(chart.getScale().getMinIndex(), chart.getScale().getMaxIndex());
      renderer.setRange(minValue, maxValue);
      renderer.drawOverlay(g, 0, top, width, height, subIndex + 1);
      this.bounds = renderer.getBounds();
   }

   /**
    * Converts a value to a pixel position according to the current scale.
    *
    * @param v value to transform
    * @return corresponding value
    */
   protected int toPixel(double v)
   {
      return (int) Math.round(priceScale.toPosition(v));
   }

   /**
    * Returns the drawing area.
    *
    * @return bounding box
    */
   @Override()
   public Rectangle getBounds()
   {
      return this.bounds;
   }

   /**
    * Calculates the scale boundaries.
    *
    * @param data series of data to vizualize
    */
   protected void computeScale(List[] data)
   {
      // Starts at the extremes so any finite value replaces them; when no visible value exists,
      // the range passed on stays inverted (max below min).
      double maxValue = -Double.MAX_VALUE;
      double minValue = Double.MAX_VALUE;

      for (List aData : data)
      {
         List series = aData;

         for (int t = 0; t < series.size(); t++)
         {
            Number obj = (Number) series.get(t);

            // Only ticks inside the visible index range count, so the scale follows scrolling;
            // infinite values are ignored, while NaN is not filtered.
            if ((obj != null) && (!Double.isInfinite(obj.doubleValue())) &&
                  (t >= chart.getScale().getMinIndex()) && (t <= chart.getScale().getMaxIndex()))
            {
               if (maxValue < obj.doubleValue())
               {
                  maxValue = obj.doubleValue();
               }

               if (minValue > obj.doubleValue())
               {
                  minValue = obj.doubleValue();
               }
            }
         }
      }

      // set symetrical range
      if (plotSettings.isReversed())
      {
         // For a reversed format the range is made symmetric around zero, for example min -3 and
         // max 5 become -5 and 5.
         double d = Math.max(Math.abs(minValue), Math.abs(maxValue));
         minValue = -d;
         maxValue = +d;
      }

      AxisScale scale = new AxisScale();
      scale.setPercent(plotSettings.isVisible());
      // The final bounds are read back from AxisScale, which may adjust the raw minimum and
      // maximum.
      scale.setRange(maxValue, minValue);
      this.maxValue = scale.getMax();
      this.minValue = scale.getMin();
      this.axisScale = scale;
   }

   /**
    * Called when a new tick of trading data is received.
    *
    * @param tt trade capture
    */
   @Override()
   public void onTrade(Trade tt)
   {
   }
}
