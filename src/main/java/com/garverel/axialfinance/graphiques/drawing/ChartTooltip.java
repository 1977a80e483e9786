/*
 * Draws the crosshair and floating information boxes over a price chart at a mouse point. paint
 * chooses a drawer from the chart type. PETF, RENKO/LINEBREAK and KAGI each read a PriceBar list
 * from an indicator's first series, map x to a bar through PatternRenderer spacing, and draw a
 * fixed grid of text. Every other type gets crosshair lines, a box of bar and overlay values built
 * as Object rows, and one box per indicator pane. Rows are measured with TextLayout to size a
 * translucent background before the text is drawn. The two formatter fields are shared between
 * calls and get their time zone reset from the scale before each use.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.graphiques.commons.Coordinate;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.chart.ColorSettingsPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorModel;
import com.garverel.axialfinance.graphiques.chart.IndicatorOverlayPainter;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.renderers.PatternRenderer;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the panel it draws on and the settings read from it once in the constructor; every drawer
 * reads bars, scale, fonts and panes through these two references.
 */
public class ChartTooltip
{
   protected BaseChartPanel chart;
   protected ChartPanel model;
   /**
    * Medium-style date formatter in the default locale. Its time zone is overwritten from the
    * scale in drawBarInfo before each format, so it carries whichever zone was set last.
    */
   protected DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
   /**
    * Hour-minute-second formatter used only for the second header line of intraday bars; like
    * dateFormat, its time zone is reset before each use.
    */
   protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

   /**
    * The settings object is fetched here once and stored in model, so later paints use that same
    * object.
    */
   public ChartTooltip(BaseChartPanel chart)
   {
      this.chart = chart;
      this.model = chart.getSettings();
   }

   /**
    * Entry point for one repaint at mouse position x, y in chart-area pixels. The three pattern
    * drawers receive the available height as their graph height, and every other chart type goes
    * to drawHoverInfo. Text antialiasing is turned on from the window placement setting for all
    * drawing done here.
    */
   public void paint(Graphics2D g2, int x, int y)
   {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
      ChartType type = model.getPanes().getType();
      if (type == ChartType.PETF)
      {
         drawPetfBox(g2, x, y, model.getAvailableHeight());
      }
      else if (type == ChartType.RENKO || type == ChartType.LINEBREAK)
      {
         drawRenkoBox(g2, x, y, model.getAvailableHeight());
      }
      else if (type == ChartType.KAGI)
      {
         drawRangeBox(g2, x, y, model.getAvailableHeight());
      }
      else
      {
         drawHoverInfo(g2, x, y);
      }
      // The hint is set to OFF afterwards rather than restored to its earlier value, so a caller
      // relying on a different previous hint must set it again.
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
   }
   
   /**
    * Handles two separate regions with the same bar index. The first covers the main price area.
    * The second covers the indicator panes below the available height, where the bar box is pinned
    * to the bottom of the price area instead of following the cursor.
    */
   private void drawHoverInfo(Graphics2D g2, int x, int y)
   {
      g2.setStroke(new BasicStroke());
      g2.setColor(GraphColorPalette.getMireColor(model));
      // With indicator panes, the price area ends at the available height; without any, it extends
      // over the full graph height.
      int graphHeight = model.getAvailableHeight();
      if (!model.getPanes().hasIndicators())
      {
         graphHeight = model.getGraphHeight();
      }
      int i = 0;
      boolean beyondGraph = false;
      try
      {
         // Converts the pixel x, minus the scale's horizontal offset, to a bar index. An index at
         // or past the tick count, or an IndexOutOfBoundsException from the mapping, both mark the
         // cursor as past the last bar, which later suppresses every value box.
         i = PointMapper.toIndex(model, x-model.getScale().getXOffset());
         if (i >= model.getTicks().getCount())
         {
            // we're beyond the last data point!!
            beyondGraph = true;
         }
      }
      catch (IndexOutOfBoundsException e)
      {
         beyondGraph = true;
      }

      // Cursor inside the price area, above the font margin at its bottom, and strictly inside the
      // chart width.
      if (y > 0 && y <=graphHeight-model.getFontMargin() && x>0 && x<chart.getChartArea().getWidth())
      {
         // While a drawing is being edited or a selection is active, no crosshair lines and no
         // boxes are drawn, so the tooltip does not cover the editing feedback; only the font is
         // still set.
         if(chart.getChartArea().getCurrentDrawing() == null && chart.getChartArea().getCurrentSelection() == null)
         {
            g2.drawLine(0, y, chart.getChartArea().getWidth(), y);
            drawDateLabel(g2, y);
            // The vertical line is split so it skips the font margin strip. Example: graphHeight
            // 400, margin 15, full graph height 600 gives segments from 12 to 385 and from 400 to
            // 600. Starting at 12 leaves the top strip clear.
            g2.drawLine(x, 12, x, graphHeight - model.getFontMargin());
            g2.drawLine(x, graphHeight, x, model.getGraphHeight());
         }
         g2.setFont(FontFactory.getDefaultFont());

         if (chart.getChartArea().getCurrentDrawing() == null && chart.getChartArea().getCurrentSelection() == null)
         {
            drawBarInfo(g2, x, y, i, beyondGraph);
            if (isLabelShown())
            {
               drawIndicatorBoxes(g2, x, i, beyondGraph);
            }
         }
      }

      // Cursor in the indicator panes, between the bottom of the price area and the full graph
      // height. Here there is no check for an active drawing or selection.
      if (y>model.getAvailableHeight() && y<model.getGraphHeight() && x>0 && x<chart.getChartArea().getWidth())
      {
         g2.drawLine(0, y, chart.getChartArea().getWidth(), y);
         g2.drawLine(x, 12, x, model.getAvailableHeight() - model.getFontMargin());
         g2.drawLine(x, model.getAvailableHeight(), x, model.getGraphHeight());
         // The bar box is drawn at the bottom of the price area, above the font margin, so it
         // stays next to the prices rather than over the hovered pane.
         drawBarInfo(g2, x, model.getAvailableHeight() - model.getFontMargin(), i, beyondGraph);
         // findPaneAt numbers panes so that pane - 1 is the indicator index; boxes are drawn only
         // when that pane holds an indicator, and drawIndicatorBoxes then draws a box for every
         // pane, not only the hovered one.
         int pane = model.findPaneAt(y);
         IndicatorWrapper indicator = model.getPanes().getIndicatorAt(pane - 1);
         if (indicator != null)
         {
            if (isLabelShown())
            {
               drawIndicatorBoxes(g2, x, i, beyondGraph);
            }
         }
      }
   }

   /**
    * Draws the main box: a date header, a time line for intraday periods, then one row per entry
    * from collectBarRows. Any exception ends the call silently, which can leave a partly drawn
    * box. With labels hidden the row list stays empty, and the defaults 30 and 40 only affect the
    * header width.
    */
   private void drawBarInfo(Graphics2D g2, int x, int y, int i, boolean beyondGraph)
   {
      try
      {
         if (beyondGraph)
         {
            // we're beyond the last data point!!
            return;
         }

         if (i >= 0)
         {
            Tick tick = model.getTicks().getTick(i);
            // Both shared formatters get the scale's time zone before formatting, so dates match
            // the chart axis whatever zone another call left behind.
            timeFormat.setTimeZone(model.getScale().getTimeZone());
            dateFormat.setTimeZone(model.getScale().getTimeZone());

            g2.setFont(FontFactory.getScaledFont(model.getFontRatio(), 0.92f));
            String date = dateFormat.format(tick.getDate());
            TextLayout dateLayout = new TextLayout(date, g2.getFont(), g2.getFontRenderContext());

            List<Object[]> msg = new ArrayList<Object[]> ();
            int valueLen = 30;
            int parameterLen = 40;
            if (isLabelShown())
            {
               // The row widths are measured with the scaled font set just above; measuring before
               // that font change would size the box for different text.
               msg = collectBarRows(i);
               valueLen = measureLabelWidth(g2, msg);
               parameterLen = measureValueWidth(g2, msg);
            }

            // Box width is the wider of the date text and the two columns together, plus 20 of
            // padding. Example: date 80 px, labels 50 px, values 60 px gives max(80, 110) + 20 =
            // 130.
            int maxlen = (int) Math.max(dateLayout.getBounds().getWidth(), parameterLen + valueLen) + 20;

            int dh = lineHeight(g2);
            int decal = 0;
            if (model.getPeriodicite().isIntraday())
            {
               decal = dh;
            }
            // One line for the date, one per row, one more for the time when intraday, plus 5.
            // Example: line height 15, six rows, intraday gives (1 + 6) * 15 + 15 + 5 = 125.
            int height = (1 + msg.size()) * dh + decal + 5;

            // pos is the text's left offset from the cursor and decPos is where the value column
            // starts, 10 px after the widest label.
            int pos = 5;
            int decPos = pos + valueLen + 10;
            // By default the box's top sits height + 5 above the cursor so the box ends 5 px above
            // it.
            int top = -height - 5;
            // In the rightmost fifth of the chart the box flips to the left of the cursor so it
            // does not run off the edge; decPos is recomputed from the new pos.
            if (x > (int) (0.8 * chart.getChartArea().getWidth()))
            {
               pos = -1 - maxlen;
               decPos = pos + valueLen + 10;
            }
            // In the top 30% of the price area there is no room above, so the box moves 5 px below
            // the cursor.
            if (y < (int) (0.3* model.getAvailableHeight()))
            {
               top = 5;
            }

            g2.setColor(ColorConfig.getColor("mire.back"));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
            // The background starts 2 px left of the text at 85% opacity; the composite is set
            // back to opaque before any text is drawn.
            g2.fill(new Rectangle2D.Double(x + pos - 2, y + top, maxlen, height));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

            if (tick != null)
            {
               g2.setColor(ColorPalette.getDarkNavy());
               // The date is centred in the box by offsetting it half the spare width, (maxlen -
               // date width) / 2.
               dateLayout.draw(g2, x + pos - 3 + (maxlen - (int) dateLayout.getBounds().getWidth()) / 2, y + top + dh);
               if (model.getPeriodicite().isIntraday())
               {
                  String time = timeFormat.format(tick.getDate());
                  TextLayout timeLayout = new TextLayout(time, g2.getFont(), g2.getFontRenderContext());
                  timeLayout.draw(g2, x + pos - 3 + (maxlen - (int) timeLayout.getBounds().getWidth()) / 2, y + top + 2 * dh);
               }
            }
            for (int cnt = 0; cnt < msg.size(); cnt++)
            {
               Object[] elt = msg.get(cnt);
               g2.setColor((Color) elt[2]);
               TextLayout label = new TextLayout((String) elt[0], g2.getFont(), g2.getFontRenderContext());
               // Rows start on the second line, after the date, and shift down one more line on
               // intraday periods to leave room for the time.
               label.draw(g2, x + pos, y + top + (cnt + 2) * dh + decal);
               g2.setColor((Color) elt[3]);
               TextLayout value = new TextLayout((String) elt[1], g2.getFont(), g2.getFontRenderContext());
               value.draw(g2, x + decPos, y + top + (cnt + 2) * dh + decal);
            }
         }
      }
      catch (Exception e)
      {
         return;
      }
   }

   /**
    * Builds the rows for bar i. Each row is [label, value, label color, value color]: open, high,
    * low, close with change, volume, a blank spacer, then rows from each supported root indicator.
    * The previous bar is read only when i > 0, so the first bar has no change percentage.
    */
   private List<Object[]> collectBarRows(int i)
   {
      Tick tick = model.getTicks().getTick(i);
      Tick lastTick = null;
      if(i>0)
      {
         lastTick = model.getTicks().getTick(i-1);
      }
      List<Object[]> msg  = new ArrayList<Object[]> ();

      if (tick != null)
      {
         Object[] open = {Messages.getLocalizedString("word.openR"), PriceFormats.formatForPrice(model.getStock(), tick.getOpen()).format(tick.getOpen()), Color.BLACK, Color.BLUE};
         msg.add(open);
         Object[] high ={Messages.getLocalizedString("word.+high"), PriceFormats.formatForPrice(model.getStock(), tick.getHigh()).format(tick.getHigh()), Color.BLACK, Color.BLUE};
         msg.add(high);
         Object[] low ={Messages.getLocalizedString("word.+low"), PriceFormats.formatForPrice(model.getStock(), tick.getLow()).format(tick.getLow()), Color.BLACK, Color.BLUE};
         msg.add(low);
         Color closeColor;
         // Close is colored by its direction against the open: below uses the alert color, above
         // uses the adaptive color, equal uses dark navy.
         if (tick.getClose() < tick.getOpen())
         {
            closeColor = GraphColorPalette.getAlertColor();
         }
         else if (tick.getClose() > tick.getOpen())
         {
            closeColor = GraphColorPalette.getAdaptiveColor();
         }
         else
         {
            closeColor = ColorPalette.getDarkNavy();
         }
         
         StringBuilder builder = new StringBuilder();
         builder.append(PriceFormats.formatForPrice(model.getStock(),tick.getClose()).format(tick.getClose()));
         // A previous close of zero is skipped because dividing by it would give an infinite or
         // NaN percentage.
         if(null!=lastTick && lastTick.getClose()!=0)
         {
            // Percentage change from the previous close. Example: 102 after 100 gives 100 * 2 /
            // 100 = 2.0, shown "+2,00%". The sign is written separately and the absolute value is
            // formatted, so a negative value is never signed twice.
            double evol = 100*(tick.getClose()-lastTick.getClose())/lastTick.getClose();
            builder.append(" (");
            builder.append(evol<0?"-":"+");
            builder.append(PriceFormats.getPercentOneDecimal().format(Math.abs(evol)));
            builder.append("%)");
         }
         Object[] close ={Messages.getLocalizedString("word.close"), builder.toString(), Color.BLACK, closeColor};
         msg.add(close);
         Object[] volume ={Messages.getLocalizedString("word.volume"), PriceFormats.getInteger().format(tick.getVolume()), Color.BLACK, Color.BLUE};
         msg.add(volume);
         // The blank row separates bar values from indicator values; it is counted in the box
         // height and measured like any other row.
         Object[] space ={" ", " ", Color.BLACK,Color.BLACK};
         msg.add(space);
      }

      for (IndicatorWrapper iw : model.getPanes().getRootIndicators())
      {
         // Excluded codes add nothing. Each indicator runs in its own try, so a failure drops only
         // the rest of that indicator's rows; rows it added before failing stay in the list.
         if(isSupportedIndicator(iw.getCode()))
         {
            try
            {
               addIndicatorRows(msg, iw, i);
            }
            catch (Exception e)
            {
               // We ignore the Exception for this case cause it is without action
            }
         }
      }
      return msg;
   }

   /**
    * Appends rows for one overlay indicator at bar i, choosing a layout from its code. Label color
    * defaults to the first line style's mono color and value color to black; most branches read
    * series values with getValueOf and skip zero or null values as absent.
    */
   private void addIndicatorRows(List<Object[]> msg, IndicatorWrapper iw, int i)
   {
      Color color = iw.getLineStyles()[0].getColorMono();
      Color valueColor = Color.BLACK;
      String code = iw.getCode();
      if ("SAR".equals(code))
      {
         Number sar0 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[0], i);
         Number sar1 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[1], i);

         // Two series are read and only one value is shown: series 0 unless it is exactly zero, in
         // which case series 1. Example: series 0 = 0 and series 1 = 12.5 shows 12.5.
         if (sar0.doubleValue() == 0)
         {
            String s = PriceFormats.getUpToFiveDecimals().format(sar1.doubleValue());
            Object[] elt = {code, s, color, color};
            msg.add(elt);
         }
         else
         {
            String s = PriceFormats.getUpToFiveDecimals().format(sar0.doubleValue());
            Object[] elt = {code, s, color, color};
            msg.add(elt);
         }
      }
      else if ("CHA".equals(code))
      {
         // For CHA, the first series holds one Tick per bar, read here as the HA
         // open/high/low/close.
         Tick tick = (Tick) iw.getIndicator().getSeries()[0].get(i);
         Tick lastTick = (Tick) (i > 0 ? iw.getIndicator().getSeries()[0].get(i-1) : null);

         if (tick != null)
         {
            // The price format is cloned before its digit counts change, so the extra digit
            // applies only to this copy. Example: a two-decimal price format becomes three
            // decimals for these rows.
            DecimalFormat df = (DecimalFormat) PriceFormats.formatForPrice(model.getStock(), tick.getClose()).clone();
            df.setMaximumFractionDigits(df.getMaximumFractionDigits() + 1);
            df.setMinimumFractionDigits(df.getMinimumFractionDigits() + 1);
            Object[] open ={Messages.getLocalizedString("word.openR") + " HA", df.format(tick.getOpen()), Color.BLACK, Color.BLUE};
            msg.add(open);
            Object[] high ={Messages.getLocalizedString("word.+high") + " HA", df.format(tick.getHigh()), Color.BLACK, Color.BLUE};
            msg.add(high);
            Object[] low ={Messages.getLocalizedString("word.+low") + " HA", df.format(tick.getLow()), Color.BLACK, Color.BLUE};
            msg.add(low);
            Color closeColor;
            if (tick.getClose() < tick.getOpen())
            {
               closeColor = GraphColorPalette.getAlertColor();
            }
            else if (tick.getClose() > tick.getOpen())
            {
               closeColor = GraphColorPalette.getAdaptiveColor();
            }
            else
            {
               closeColor = ColorPalette.getDarkNavy();
            }

            
            StringBuilder builder = new StringBuilder();
            builder.append(df.format(tick.getClose()));
            if(null!=lastTick && lastTick.getClose()!=0)
            {
               double evol = 100*(tick.getClose()-lastTick.getClose())/lastTick.getClose();
               builder.append(" (");
               builder.append(evol<0?"-":"+");
               builder.append(PriceFormats.getPercentOneDecimal().format(Math.abs(evol)));
               builder.append("%)");
            }
            Object[] close ={Messages.getLocalizedString("word.close") + " HA", builder.toString(), Color.BLACK, closeColor};
            msg.add(close);
         }
      }
      else if ("ICH".equals(code))
      {
         // Series 3 and 4 are read at i minus the "Periode Mt" parameter rather than at i.
         // Example: i = 100 and a period of 26 read index 74 for those two rows.
         int mtPeriod = iw.getParamValues().getInt("Periode Mt");
         Number n0 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[0], i);
         Number n1 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[1], i);
         Number n2 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[2], i);
         Number n3 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[3], i - mtPeriod);
         Number n4 = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[4], i - mtPeriod);
         Color color0 = iw.getLineStyles()[0].getColorMono();
         Color color1 = iw.getLineStyles()[1].getColorMono();
         Color color2 = iw.getLineStyles()[2].getColorMono();
         Color color3 = iw.getLineStyles()[3].getColorMono();
         Color color4 = iw.getLineStyles()[4].getColorMono();

         // Each of the five values gets its own row only when non-zero, and each row takes its
         // label color from the line style at the same position.
         if (n0.doubleValue() != 0)
         {
            String s0 = PriceFormats.getUpToFiveDecimals().format(n0.doubleValue());
            Object[] elt0 = {code + "-Kij", s0, color0, valueColor};
            msg.add(elt0);
         }
         if (n1.doubleValue() != 0)
         {
            String s1 = PriceFormats.getUpToFiveDecimals().format(n1.doubleValue());
            Object[] elt1 = {code + "-Ten", s1, color1, valueColor};
            msg.add(elt1);
         }
         if (n2.doubleValue() != 0)
         {
            String s2 = PriceFormats.getUpToFiveDecimals().format(n2.doubleValue());
            Object[] elt2 = {code + "-Chi", s2, color2, valueColor};
            msg.add(elt2);
         }
         if (n3.doubleValue() != 0)
         {
            String s3 = PriceFormats.getUpToFiveDecimals().format(n3.doubleValue());
            Object[] elt3 = {code + "-SkA", s3, color3, valueColor};
            msg.add(elt3);
         }
         if (n4.doubleValue() != 0)
         {
            String s4 = PriceFormats.getUpToFiveDecimals().format(n4.doubleValue());
            Object[] elt4 = {code + "-SkB", s4, color4, valueColor};
            msg.add(elt4);
         }
      }
      else if ("BOL".equals(code) || "ENV".equals(code) || "KBD".equals(code))
      {
         // Series 0 gives the -H row and series 1 the -L row; for BOL, series 2 is inserted
         // between them as -MM. Here absent values are detected by null rather than by zero.
         Number high = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[0], i);
         if (high != null)
         {
            String s = PriceFormats.getUpToFiveDecimals().format(high.doubleValue());
            Object[] elt = {code + "-H", s, color, valueColor};
            msg.add(elt);
         }
         if ("BOL".equals(code))
         {
            Number middle = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[2], i);
            if (middle != null)
            {
               String s = PriceFormats.getUpToFiveDecimals().format(middle.doubleValue());
               Object[] elt = {code + "-MM", s, color, valueColor};
               msg.add(elt);
            }
         }
         Number low = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[1], i);
         if (low != null)
         {
            String s = PriceFormats.getUpToFiveDecimals().format(low.doubleValue());
            Object[] elt = {code + "-L", s, color, valueColor};
            msg.add(elt);
         }
      }
      else if ("ALG".equals(code) || "BMG".equals(code) || "VRH".equals(code) || "PCH".equals(code) || "DCH".equals(code))
      {
         // One row per series with a non-zero value, named code plus the matching line style's
         // name and colored by that style.
         for (int k = 0; k < iw.getIndicator().getSeries().length; k++)
         {
            Number n = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[k], i);
            if (n.doubleValue() != 0)
            {
               LineStyle ls = iw.getLineStyles()[k];
               String name = ls.getName();
               String s = PriceFormats.getUpToFiveDecimals().format(n.doubleValue());
               Object[] elt = {code + "-" + name, s, ls.getColorMono(), valueColor};
               msg.add(elt);
            }
         }
      }
      else if ("DRL".equals(code) || "DRR".equals(code))
      {
         // Series 2 is labelled C and uses line style 0; all other series use line style 1 and are
         // named by position: 0 as H2, 1 as H1, 3 as L1, 4 as L2. Any other position keeps an
         // empty name, giving a label of code plus a dash.
         for (int k = 0; k < iw.getIndicator().getSeries().length; k++)
         {
            Number n = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[k], i);
            if (n.doubleValue() != 0)
            {
               String name = "";
               LineStyle ls;
               if (k == 2)
               {
                  ls = iw.getLineStyles()[0];
                  name = "C";
               }
               else
               {
                  ls = iw.getLineStyles()[1];
                  if (k == 0)
                  {
                     name = "H2";
                  }
                  if (k == 1)
                  {
                     name = "H1";
                  }
                  if (k == 3)
                  {
                     name = "L1";
                  }
                  if (k == 4)
                  {
                     name = "L2";
                  }
               }
               String s = PriceFormats.getUpToFiveDecimals().format(n.doubleValue());
               Object[] elt = {code + "-" + name, s, ls.getColorMono(), valueColor};
               msg.add(elt);
            }
         }
      }
      else if ("CPR".equals(code))
      {
         for (int k = 0; k < iw.getIndicator().getSeries().length; k++)
         {
            Number n = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[k], i);
            // The bar's tick is read again on each pass; a null tick skips that series along with
            // zero values.
            Tick tick = model.getTicks().getTick(i);

            if (n.doubleValue() != 0 && tick != null)
            {
               LineStyle ls = iw.getLineStyles()[k];
               String name = ls.getName();
               // Shown as the fractional distance from the bar's close. Example: a value of 105
               // with a close of 100 gives 105 / 100 - 1 = 0.05, passed to the percent format.
               double var = (n.doubleValue() / tick.getClose()) - 1;
               String s = PriceFormats.getPercent().format(var);
               Object elt[] = {code + "-" + name, s, ls.getColorMono(), valueColor};
               msg.add(elt);
            }
         }
      }
      else
      {
         // Any other code shows only series 0. The four moving-average codes are labelled with
         // their period from indicatorLabel, the rest with the bare code.
         Number n = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[0], i);
         if (n != null)
         {
            if(isMovingAverage(code))
            {
               String s = PriceFormats.getUpToFiveDecimals().format(n.doubleValue());
               Object[] elt = {indicatorLabel(iw), s, color, valueColor};
               msg.add(elt);
            }
            else
            {
               String s = PriceFormats.getUpToFiveDecimals().format(n.doubleValue());
               Object[] elt = {code, s, color, valueColor};
               msg.add(elt);
            }
         }
      }
   }

   /**
    * Draws one box per pane at the pane's top, listing each non-zero series value. Indicators are
    * indexed from 0 while pane tops are looked up with pane + 1. A pane whose indicator is missing
    * or unreadable throws inside the try and gets no box; the others are still drawn.
    */
   protected void drawIndicatorBoxes(Graphics2D g2, int x, int i, boolean beyondGraph)
   {
      if (!beyondGraph)
      {
         IndicatorModel indicatorModel = model.getPanes();
         int graphCount = model.getGraphCount();
         for (int pane = 0; pane < graphCount; pane++)
         {
            IndicatorWrapper iw = indicatorModel.getIndicatorAt(pane);
            List<Object[]> msg = new ArrayList<Object[]> ();
            try
            {
               for (int k = 0; k < iw.getIndicator().getSeries().length; k++)
               {
                  Number n = (Number) iw.getIndicator().getValueOf(iw.getIndicator().getSeries()[k], i);
                  if (n.doubleValue() != 0)
                  {
                     LineStyle ls = iw.getLineStyles()[k];
                     String name = ls.getName();
                     // A blank style name, or one equal to the localized style word, falls back to
                     // the indicator's label; otherwise that word is removed from inside the name.
                     if(StringUtils.isBlank(name) || Messages.getLocalizedString("word.style").equals(name))
                     {
                        name = iw.getIndicator().getLabel();
                     }
                     else
                     {
                        if (name.contains(Messages.getLocalizedString("word.style")))
                        {
                           name = name.replace(Messages.getLocalizedString("word.style"), "");
                        }
                     }
                     // Values use the pane chart's own precision instead of the five-decimal
                     // format used in the bar box.
                     String s = IndicatorOverlayPainter.formatValue(n.doubleValue(),iw.getChart().getPrecision());
                     // Both colors are stored, but the drawing loop below paints every label and
                     // value in black.
                     Object[] elt = {name, s, ls.getColorMono(), ls.getColorMono()};
                     msg.add(elt);
                  }
               }
               int pos = 5;
               g2.setFont(FontFactory.getScaledFont(model.getFontRatio(), 0.92f));
               int valueLen = measureLabelWidth(g2, msg);
               int parameterLen = measureValueWidth(g2, msg);
               // Box width is the widest label plus the widest value plus 20 of padding.
               int maxlen = valueLen + parameterLen + 20;
               int decPos = pos + valueLen + 10;
               if (x > (int) (0.8 * chart.getChartArea().getWidth()))
               {
                  pos = -1 - maxlen;
                  decPos = pos + valueLen + 10;
               }

               int topY = model.getPaneTop(pane + 1);
               // Pane rows get 2 px more spacing than the bar box rows.
               int dh = lineHeight(g2) + 2;
               int height = msg.size() * dh + 5;

               // Final left offset of the box: 5 px right of the cursor, or in the rightmost fifth
               // of the chart, maxlen + 5 to its left.
               if (x > (int) (0.8 * chart.getChartArea().getWidth()))
               {
                  pos = -5 - maxlen;
               }
               else
               {
                  pos = 5;
               }

               g2.setColor(ColorConfig.getColor("mire.back"));
               g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
               // The background starts 5 px below the pane's top edge; text baselines follow one
               // line height apart below that.
               g2.fill(new Rectangle2D.Double(x + pos - 2, topY + 5, maxlen, height));
               g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

               for (int cnt = 0; cnt < msg.size(); cnt++)
               {
                  Object[] elt = msg.get(cnt);
                  g2.setColor(Color.BLACK);
                  TextLayout label = new TextLayout((String) elt[0], g2.getFont(), g2.getFontRenderContext());
                  label.draw(g2, x + pos, topY + 5 + dh * (cnt + 1));
                  TextLayout value = new TextLayout((String) elt[1], g2.getFont(), g2.getFontRenderContext());
                  value.draw(g2, x + decPos, topY + 5 + dh * (cnt + 1));
               }
            }
            catch (Exception e)
            {
               // a pane whose values cannot be read gets no box
            }
         }
      }
   }

   /**
    * Returns the widest column-0 text in pixels, truncated to int, using the font currently set on
    * g; an empty list gives 0.
    */
   protected int measureLabelWidth(Graphics2D g, List<Object[]> msg)
   {
      int valueLen = 0;
      for (Object[] elt : msg)
      {
         valueLen = Math.max((int) new TextLayout((String) elt[0], g.getFont(), g.getFontRenderContext()).getBounds().getWidth(), valueLen);
      }
      return valueLen;
   }

   /**
    * Same measurement as measureLabelWidth for column 1, the value text.
    */
   protected int measureValueWidth(Graphics2D g, List<Object[]> msg)
   {
      int parameterLen = 0;
      for (Object[] elt : msg)
      {
         parameterLen = Math.max((int) new TextLayout((String) elt[1], g.getFont(), g.getFontRenderContext()).getBounds().getWidth(), parameterLen);
      }
      return parameterLen;
   }

   /**
    * Line height comes from the pixel height of the localized "volume" word in the current font
    * plus 4, so it changes with font scaling. If measuring throws, 15 is used.
    */
   protected int lineHeight(Graphics2D g2)
   {
      try
      {
         TextLayout volumeLayout = new TextLayout(Messages.getLocalizedString("word.volume"), g2.getFont(), g2.getFontRenderContext());
         return (int) volumeLayout.getBounds().getHeight() + 4;
      }
      catch (Exception e)
      {
         return 15;
      }
   }

   /**
    * Codes named here produce no rows in the bar box; every other code is treated as supported.
    */
   private boolean isSupportedIndicator(String code)
   {
      return !"Candle".equals(code) && !"CLO".equals(code) && !"BCH".equals(code) && !"FR".equals(code) && !"CRS".equals(code) && !"ZZ".equals(code)
            && !"SR".equals(code) && !"MHL".equals(code) && !"OSR".equals(code) && !"Trend".equals(code) && !"MARK".equals(code) && !"PIV".equals(code)
            && !"SWG".equals(code) && !"EPC".equals(code) && !"TDS".equals(code) && !"TDC".equals(code);
   }

   /**
    * These four codes are labelled with their period rather than the bare code.
    */
   private boolean isMovingAverage(String code)
   {
      return "MM".equals(code) || "MMT3T".equals(code) || "DEMA".equals(code) || "TEMA".equals(code);
   }

   /**
    * Builds code(period) from the "Periode" parameter. Example: code MM with a period of 20 gives
    * "MM(20)".
    */
   private String indicatorLabel(IndicatorWrapper iw)
   {
      int period = iw.getParamValues().getInt("Periode");
      return iw.getCode() + "("+period+")";
   }

   /**
    * Reads the "label.mire" setting through the chart, defaulting to true when the setting is
    * absent; when false only the crosshair, date header and pane boxes are affected as coded in
    * the callers.
    */
   protected boolean isLabelShown()
   {
      return chart.getSettings().getBoolean("label.mire", true);
   }

   /**
    * Draws the change from the last close to the price under the horizontal crosshair line, right-aligned on it.
    * Nothing is drawn without a last tick or a segment.
    */
   private void drawDateLabel(Graphics2D g2, int y)
   {
      Tick lastTick = model.getTicks().getLastTick(model.getPeriodicite());
      if (lastTick != null && model.getStock().getSegment() != null)
      {
         g2.setFont(FontFactory.getFont(model.getFontRatio()));
         // Percentages are left out for the FRX and FUT segment types.
         boolean showPercent = !model.getStock().isType(SegmentType.FRX, SegmentType.FUT);
         // The cursor's y pixel is turned into a price by the renderer and compared with the last
         // close.
         String change = PriceUtils.formatChange(model.getStock(), lastTick.getClose(), model.getRenderer().convert(y), showPercent);
         TextLayout layout = new TextLayout(change, g2.getFont(), g2.getFontRenderContext());
         // The text is right-aligned 2 px from the chart's right edge, with its baseline 2 px
         // above the horizontal line.
         layout.draw(g2, (float)(chart.getChartArea().getWidth() - layout.getBounds().getWidth() - 2), y - 2);
      }
   }
   
   /**
    * For PETF charts, finds the bar under the cursor in the first indicator's bar list and shows a
    * header plus two rows: its first and last points with their dates and prices. Nothing beyond
    * the crosshair is drawn if the visible range cannot be mapped, the index falls outside the
    * list, or the bar has no points.
    */
   private void drawPetfBox(Graphics2D g2, int x, int y, int graphHeight)
   {
      if (y>0 && y<=model.getGraphHeight()-model.getFontMargin() && x>0 && x<chart.getChartArea().getWidth())
      {
         g2.setStroke(new BasicStroke());
         g2.setColor(GraphColorPalette.getMireColor(model));
         g2.drawLine(0, y, chart.getChartArea().getWidth(), y);
         g2.drawLine(x, 12, x, graphHeight-model.getFontMargin());
         List<PriceBar> bars = (List<PriceBar>)model.getPanes().getFirstIndicator().getIndicator().getSeries()[0];
         int firstIndex = 0;
         int lastIndex = 0;
         try
         {
            // The scale's first and last visible indices are mapped to positions in the bar list;
            // if either lookup throws, only the crosshair is drawn.
            firstIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMinIndex());
            lastIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMaxIndex());
         }
         catch (Exception e)
         {
            return;
         }
         double delta = PatternRenderer.computeSpacing(model, firstIndex, lastIndex);
         // Maps x to a bar position. Example: spacing 10, first index 5, x 37 gives 3.7 + 5 - 0.5
         // = 8.2, rounded to 8. Math.round already returns a whole number, so the floor has no
         // further effect.
         int num = (int)Math.floor(Math.round(x/delta + firstIndex - 0.5));
         if(num<0 || num>=bars.size())
         {
            return;
         }
         PriceBar bar = bars.get(num);
         if (bar.getPoints().isEmpty())
         {
            return;
         }
         Coordinate start = bar.getPoints().get(0);
         Coordinate end = bar.getPoints().get(bar.getPoints().size()-1);
         String startDate = PriceFormats.formatForStock(model.getStock()).format(start.getX());
         String startPrice = PriceFormats.formatForStock(model.getStock()).format(start.getY());
         String endDate = PriceFormats.formatForStock(model.getStock()).format(end.getX());
         String endPrice = PriceFormats.formatForStock(model.getStock()).format(end.getY());
         String[] firstColumn = { "", "", "" };
         String[] secondColumn = { "", "", "" };
         // The visible flag only swaps which label goes on which row; the start date and price
         // always stay on the first row and the end values on the second.
         if (bar.isVisible())
         {
            firstColumn[0] = Messages.getLocalizedString("lib.petf.box.down");
            firstColumn[1] = PriceFormats.getDotDate().format(bar.getStartDate());
            firstColumn[2] = "[" + startDate + " - " + startPrice + "]";

            secondColumn[0] = Messages.getLocalizedString("lib.petf.box.up");
            secondColumn[1] = PriceFormats.getDotDate().format(bar.getEndDate());
            secondColumn[2] = "[" + endDate + " - " + endPrice + "]";
         }
         else
         {
            firstColumn[0] = Messages.getLocalizedString("lib.petf.box.up");
            firstColumn[1] = PriceFormats.getDotDate().format(bar.getStartDate());
            firstColumn[2] = "[" + startDate + " - " + startPrice + "]";

            secondColumn[0] = Messages.getLocalizedString("lib.petf.box.down");
            secondColumn[1] = PriceFormats.getDotDate().format(bar.getEndDate());
            secondColumn[2] = "[" + endDate + " - " + endPrice + "]";
         }

         g2.setFont(FontFactory.getScaledFont(model.getFontRatio(), 0.92f));
         // Each column is at least 10 px wide and as wide as its widest cell; columns are
         // separated by 10 px and the box adds 20 px of padding.
         int[] width = new int[] { 10, 10, 10 };
         for (int k = 0; k < firstColumn.length; k++)
         {
            width[k] = Math.max((int)new TextLayout(firstColumn[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
            width[k] = Math.max((int)new TextLayout(secondColumn[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
         }
         int boxWidth = width[0] + width[1] + width[2] + 20;

         g2.setColor(ColorConfig.getColor("mire.back"));
         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
         int h = lineHeight(g2);
         int boxHeight = 3*h+5;
         // The box is drawn from y - top, so by default it ends 5 px above the cursor; in the top
         // tenth of the graph, top becomes -5 and the box starts 5 px below the cursor.
         int top = boxHeight+5;
         if (y<(int)(0.1* graphHeight))
         {
            top = -5;
         }
         int boxX = 5;
         // Past 60% of the graph width the box flips left. The fill is boxWidth + 20 wide from x +
         // boxX, so its right edge lands at x - 3.
         if (x>(int)(0.6*model.getGraphWidth()))
         {
            boxX = -3 - boxWidth - 20;
         }
         g2.fill(new Rectangle2D.Double(x + boxX, y - top, boxWidth + 20, boxHeight));

         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
         g2.setColor(Color.BLACK);
         // The header starts 20 px left of the box's horizontal middle, which only roughly centres
         // it.
         g2.drawString(Messages.getLocalizedString("lib.petf.box.extr"), x+boxX-20+(boxWidth/2) , y-top+h+2);
         int pos = x+boxX+5;
         for (int k=0; k<firstColumn.length; k++)
         {
            new TextLayout(firstColumn[k], g2.getFont(), g2.getFontRenderContext()).draw(g2, pos, y-top+2*h+2);
            new TextLayout(secondColumn[k], g2.getFont(), g2.getFontRenderContext()).draw(g2, pos, y-top+3*h+2);
            pos += width[k]+10;
         }
      }
   }

   /**
    * For RENKO and LINEBREAK charts, draws a two-row box under the bar at the cursor: begin and
    * end, each with a date and a price. RENKO reads bars from the last indicator and LINEBREAK
    * from the "other" indicator; any other type returns after the crosshair.
    */
   private void drawRenkoBox(Graphics2D g2, int x, int y, int graphHeight)
   {
      if (y>0 && y<=model.getGraphHeight()-model.getFontMargin() && x>0 && x<chart.getChartArea().getWidth())
      {
         g2.setStroke(new BasicStroke());
         g2.setColor(GraphColorPalette.getMireColor(model));
         g2.drawLine(0, y, chart.getChartArea().getWidth(), y);
         g2.drawLine(x, 12, x, graphHeight-model.getFontMargin());
         IndicatorWrapper indicator;
         if(ChartType.RENKO == model.getPanes().getType())
         {
            indicator = model.getPanes().getLastIndicator();
         }
         else if(ChartType.LINEBREAK == model.getPanes().getType())
         {
            indicator = model.getPanes().getOtherIndicator();
         }
         else
         {
            return ;
         }
         List<PriceBar> bars = (List<PriceBar>)indicator.getIndicator().getSeries()[0];
         int firstIndex = 0;
         int lastIndex = 0;
         try
         {
            firstIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMinIndex());
            lastIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMaxIndex());
         }
         catch (Exception e)
         {
            return;
         }
         double delta = PatternRenderer.computeSpacing(model, firstIndex, lastIndex);
         // Same position mapping as in drawPetfBox: x divided by the bar spacing, offset by the
         // first visible index.
         int num = (int)Math.floor(Math.round(x/delta + firstIndex - 0.5));
         if(num<0 || num>=bars.size())
         {
            return;
         }
         PriceBar bar = bars.get(num);
         String start = PriceFormats.formatForStock(model.getStock()).format(bar.getOpen());
         String end = PriceFormats.formatForStock(model.getStock()).format(bar.getLow());
         DateFormat format = PriceFormats.getDashDateTime();
         // Daily periods show dates only; other periods use the date-time format.
         if(model.getPeriodicite().isDaily())
         {
            format = PriceFormats.getDotDate();
         }
         String[] firstColumn;
         String[] secondColumn;
         // The visible flag decides which of the two prices goes on the begin row and which on the
         // end row; the dates stay in start and end order.
         if (bar.isVisible())
         {
            firstColumn = new String[] { Messages.getLocalizedString("word.begin"), format.format(bar.getStartDate()), end };
            secondColumn = new String[] { Messages.getLocalizedString("word.end"), format.format(bar.getEndDate()), start };
         }
         else
         {
            firstColumn = new String[] { Messages.getLocalizedString("word.begin"), format.format(bar.getStartDate()), start };
            secondColumn = new String[] { Messages.getLocalizedString("word.end"), format.format(bar.getEndDate()), end };
         }

         g2.setFont(FontFactory.getScaledFont(model.getFontRatio(), 0.92f));
         int[] width = new int[] { 10, 10, 10 };
         for (int k = 0; k < firstColumn.length; k++)
         {
            width[k] = Math.max((int)new TextLayout(firstColumn[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
            width[k] = Math.max((int)new TextLayout(secondColumn[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
         }
         int boxWidth = width[0] + width[1] + width[2] + 20;

         g2.setColor(ColorConfig.getColor("mire.back"));
         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
         int h = lineHeight(g2);
         // Two text rows; the width, placement and flipping rules are the same as in drawPetfBox.
         int boxHeight = 2*h+5;
         int top = boxHeight+5;
         if (y<(int)(0.1* graphHeight))
         {
            top = -5;
         }
         int boxX = 5;
         if (x>(int)(0.6*model.getGraphWidth()))
         {
            boxX = -3 - boxWidth - 20;
         }
         g2.fill(new Rectangle2D.Double(x + boxX, y - top, boxWidth + 20, boxHeight));

         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
         g2.setColor(Color.BLACK);
         int pos = x+boxX+5;
         for (int k=0; k<firstColumn.length; k++)
         {
            new TextLayout(firstColumn[k], g2.getFont(), g2.getFontRenderContext()).draw(g2, pos, y-top+h+2);
            new TextLayout(secondColumn[k], g2.getFont(), g2.getFontRenderContext()).draw(g2, pos, y-top+2*h+2);
            pos += width[k]+10;
         }
      }
   }
   
   /**
    * For KAGI charts, draws a four-row, two-column box for the bar under the cursor: begin and end
    * dates, then Max and Min values. Bars come from the special indicator, and x is reduced by the
    * default line thickness before it is mapped to a bar.
    */
   private void drawRangeBox(Graphics2D g2, int x, int y, int graphHeight)
   {
      if (y>0 && y<=model.getGraphHeight()-model.getFontMargin() && x>0 && x<chart.getChartArea().getWidth())
      {
         g2.setStroke(new BasicStroke());
         g2.setColor(GraphColorPalette.getMireColor(model));
         g2.drawLine(0, y, chart.getChartArea().getWidth(), y);
         g2.drawLine(x, 12, x, graphHeight-model.getFontMargin());
         List<PriceBar> bars = (List<PriceBar>)model.getPanes().getSpecialIndicator().getIndicator().getSeries()[0];
         int firstIndex = 0;
         int lastIndex = 0;
         try
         {
            firstIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMinIndex());
            lastIndex = PatternRenderer.indexOfDate(model, bars, model.getScale().getMaxIndex());
         }
         catch (Exception e)
         {
            return;
         }
         double delta = PatternRenderer.computeSpacing(model, firstIndex, lastIndex);
         // Subtracting the default thickness moves the mapping so the bar changes where the
         // thicker line ends, not where it starts.
         int num = (int)Math.floor(Math.round((x-ColorSettingsPanel.defaultThickness)/delta + firstIndex - 0.5));
         if(num<0 || num>=bars.size())
         {
            return;
         }
         PriceBar bar = bars.get(num);

         List<String[]> rows = new ArrayList<String[]>();
         String[] firstColumn;
         String[] secondColumn;
         if(model.getPeriodicite().isDaily())
         {
            firstColumn = new String[] { Messages.getLocalizedString("word.begin"), PriceFormats.getDotDate().format(bar.getStartDate())};
            secondColumn = new String[] { Messages.getLocalizedString("word.end"), PriceFormats.getDotDate().format(bar.getEndDate())};
         }
         else
         {
            // Non-daily periods append the time from formatTime, separated from the date by two
            // spaces.
            firstColumn = new String[] { Messages.getLocalizedString("word.begin"), PriceFormats.getDotDate().format(bar.getStartDate())+"  "+formatTime(bar.getStartDate())};
            secondColumn = new String[] { Messages.getLocalizedString("word.end"), PriceFormats.getDotDate().format(bar.getEndDate())+"  "+formatTime(bar.getEndDate())};
         }
         rows.add(firstColumn);
         rows.add(secondColumn);
         // Max and Min come from open and low and are printed with two decimals.
         String[] maxColumn = new String[] { "Max", PriceFormats.getPercentOneDecimal().format(bar.getOpen())};
         rows.add(maxColumn);
         String[] minColumn = new String[] { "Min", PriceFormats.getPercentOneDecimal().format(bar.getLow())};
         rows.add(minColumn);

         g2.setFont(FontFactory.getScaledFont(model.getFontRatio(), 0.92f));
         // Two column widths, each at least 10 px and as wide as the widest cell of that column
         // across all four rows.
         int[] width = new int[] { 10, 10};
         for (int k = 0; k < firstColumn.length; k++)
         {
            width[k] = Math.max((int)new TextLayout(rows.get(0)[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
            width[k] = Math.max((int)new TextLayout(rows.get(1)[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
            width[k] = Math.max((int)new TextLayout(rows.get(2)[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
            width[k] = Math.max((int)new TextLayout(rows.get(3)[k], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth(), width[k]);
         }
         int boxWidth = width[0] + width[1] + 20;

         g2.setColor(ColorConfig.getColor("mire.back"));
         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
         int h = lineHeight(g2);
         int boxHeight = 4*h+5;
         int top = boxHeight+5;
         if (y<(int)(0.1* graphHeight))
         {
            top = -5;
         }
         int boxX = 5;
         if (x>(int)(0.6*model.getGraphWidth()))
         {
            boxX = -3 - boxWidth - 20;
         }
         g2.fill(new Rectangle2D.Double(x + boxX, y - top, boxWidth + 20, boxHeight));

         g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
         g2.setColor(Color.BLACK);
         // The value column is aligned 10 px past the widest label, measured again with the font
         // now set. Example: label widths 30, 25, 22 and 20 put values 40 px after the label
         // start.
         double firstColumnPosition = 0;
         for(String[] column : rows)
         {
            firstColumnPosition = Math.max(firstColumnPosition, new TextLayout(column[0], g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth());
         }
         double posY1 = x+boxX+10;
         new TextLayout(rows.get(0)[0], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)posY1, y-top+h+2);
         new TextLayout(rows.get(0)[1], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)(posY1+firstColumnPosition+10), y-top+h+2);

         double posY2 = x+boxX+10;
         new TextLayout(rows.get(1)[0], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)posY2, y-top+2*h+2);
         new TextLayout(rows.get(1)[1], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)(posY2+firstColumnPosition+10), y-top+2*h+2);

         double posY3 = x+boxX+10;
         new TextLayout(rows.get(2)[0], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)posY3, y-top+3*h+2);
         new TextLayout(rows.get(2)[1], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)(posY3+firstColumnPosition+10), y-top+3*h+2);

         double posY4 = x+boxX+10;
         new TextLayout(rows.get(3)[0], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)posY4, y-top+4*h+2);
         new TextLayout(rows.get(3)[1], g2.getFont(), g2.getFontRenderContext()).draw(g2, (float)(posY4+firstColumnPosition+10), y-top+4*h+2);
      }
   }

   /**
    * Splits a date into hour and minute using Calendar.getInstance, which uses the default time
    * zone rather than the scale's zone used in drawBarInfo. The hour is written without padding
    * and the minute goes through the two-digit format.
    */
   private String formatTime(Date date)
   {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);
      return hour+":"+PriceFormats.getTwoDigits().format(minute);
   }
}
