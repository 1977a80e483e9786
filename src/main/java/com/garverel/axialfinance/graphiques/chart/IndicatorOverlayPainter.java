package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.icons.CheckboxIcon;
import com.garverel.axialfinance.commons.icons.CloseIcon;
import com.garverel.axialfinance.commons.icons.DimmableMinusIcon;
import com.garverel.axialfinance.commons.icons.LockIcon3;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.drawing.LabelDrawing;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;

import sun.awt.image.MultiResolutionCachedImage;

/**
 * Drawing and hit-testing helpers for indicator panes and graphical objects.
 */
public class IndicatorOverlayPainter {

  /**
   * Draws the label of the indicator's last value on the price axis.
   */
  public static void drawLastValueLabel(IndicatorWrapper lastWrapper, ChartPanel chart, Graphics2D g2d, int paneIndex) {
    List<Double> lastValues = lastWrapper.getIndicator().getValues();
    if (lastValues.isEmpty()) {
      return;
    }
    // Only the most recent value is labelled; a null there means the indicator has no value at the
    // last bar, so nothing is drawn.
    Double finalValue = lastValues.get(lastValues.size() - 1);
    if (finalValue == null) {
      return;
    }
    PriceScale priceScale = chart.newPaneView(paneIndex);
    float y = priceScale.priceToY(finalValue);
    boolean percentage = lastWrapper.getChart().isPercentage();
    g2d.setFont(FontFactory.createFont(chart.getFontRatio()));
    TextLayout tl = new TextLayout(formatValue(finalValue, percentage), g2d.getFont(), g2d.getFontRenderContext());
    int epaisseur = (int) tl.getBounds().getWidth();
    int decalage = (int) (tl.getBounds().getHeight() / 2) + 2;
    int indentation = 0;
    // When the text is wider than the axis spacing less 8 px, the label is pushed left by the
    // excess. For example, 70 px of text with a spacing of 60 gives an indentation of 70 - 60 + 8
    // = 18 px.
    if (epaisseur > chart.getSpacing() - 8) {
      indentation = epaisseur - chart.getSpacing() + 8;
    }
    final int TOP_RIGHT_MARGIN = PriceAxisPanel.textMargin;
    // The outline is an arrow: its tip sits on the value's y at the shifted left edge, and its box
    // is as tall as the text plus 2 px above and below.
    GeneralPath gp = new GeneralPath();
    gp.moveTo(-indentation, y);
    gp.lineTo(PriceAxisPanel.textMargin, y - decalage);
    gp.lineTo((float) PriceAxisPanel.textMargin + (float) tl.getBounds().getWidth() + 3, y - decalage);
    gp.lineTo((float) PriceAxisPanel.textMargin + (float) tl.getBounds().getWidth() + 3, y + decalage);
    gp.lineTo(PriceAxisPanel.textMargin, y + decalage);
    gp.closePath();
    // Clears the label background.
    g2d.setColor(Color.WHITE);
    g2d.fill(gp);
    // Fills with a very light color.
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
    g2d.setColor(Color.GRAY);
    g2d.fill(gp);
    // And now for the borders.
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    g2d.draw(gp);
    g2d.setColor(Color.BLACK);
    tl.draw(g2d, (float) TOP_RIGHT_MARGIN - indentation, (float) (y + (tl.getBounds().getHeight() / 2)));
  }

  /**
   * Returns {@code true} when the click point at ({@code xClic}, {@code yClic})
   * is near the handle drawn at {@code pt}, or near the whole line for
   * vertical and horizontal graphique types.
   */
  public static boolean hitsGraphique(ChartPanel chart, IndicatorWrapper wndGraph, Point pt, ObjetGraphique graphique, int iPane, int xClic, int yClic) {
    if (chart == null) {
      return false;
    }
    Rectangle2D.Double zoneDeClic = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
    int x = (int) pt.getX();
    int y = (int) pt.getY();
    // Type 12 can be hit anywhere along a 10 px-wide vertical band the height of the graph. Types
    // 13 and 33 use a 10 px-high band across the full graph width. Every other type only tests a
    // small box around the handle.
    if (graphique.getType() == 12) {
      zoneDeClic.setRect(x - 5, 0, 10, chart.getGraphHeight());
    } else if (graphique.getType() != 13 && graphique.getType() != 33) {
      zoneDeClic.setRect(x - 3, y - 3, 10, 6);
    } else {
      zoneDeClic.setRect(0, y - 5, chart.getGraphWidth(), 10);
    }
    // The click is widened to a 6x6 square, so a near miss of a few pixels still counts.
    return zoneDeClic.intersects(xClic - 3, yClic - 3, 6, 6);
  }

  /**
   * Returns {@code true} when the click point at ({@code xClic}, {@code yClic})
   * is within a few pixels of the segment joining the two endpoints.
   */
  public static boolean hitsSegment(ChartPanel chart, IndicatorWrapper wndGraph, Point pt1, Point pt2, int iPane, int xClic, int yClic) {
    if (chart == null) {
      return false;
    }
    int x1 = (int) pt1.getX();
    int y1 = (int) pt1.getY();
    int x2 = (int) pt2.getX();
    int y2 = (int) pt2.getY();
    Line2D.Double zoneDeClic = new Line2D.Double(0.0, 0.0, 0.0, 0.0);
    zoneDeClic.setLine(x1, y1, x2, y2);
    // The click is widened to a 4x4 square, which gives about 2 px of tolerance on each side of
    // the segment.
    return zoneDeClic.intersects(xClic - 2, yClic - 2, 4, 4);
  }

  /**
   * Draws the handle of the anchor point {@code ptCapture} of
   * {@code graphique}: a lock icon when it is locked, a square otherwise.
   */
  public static void drawPointMarker(ChartPanel chart, Graphics2D g2d, ObjetGraphique graphique, PointObjet ptCapture, int idxPane, boolean fill) {
    PriceScale yAxis = chart.newPaneView(idxPane);

    int barX = PointMapper.toX(chart, ptCapture, graphique.getPeriodicite());
    int y = yAxis.priceToY(ptCapture.getYValue());
    // Types 12, 13 and 33 get no handle; hitsGraphique treats them as whole lines.
    if (graphique.getType() != 12
            && graphique.getType() != 13
            && graphique.getType() != 33) {
      if (graphique.isLocked()) {
        drawDot(g2d, barX, y);
      } else {
        drawSquare(g2d, barX, y, graphique.getStyle().getColorMono(), fill);
      }
    }
  }

  /**
   * Draws the graphique's line at the price of its first point, in its
   * primary form, with its label.
   */
  public static void drawPrimaryLine(Graphics2D g2d, ObjetGraphique obj, ChartPanel chart, int iPane) {
    if (chart == null) {
      return;
    }
    PriceScale yAxis = chart.newPaneView(iPane);
    // Only the first point's price is used, so the object must have at least one point.
    int y = yAxis.priceToY(obj.getPoint(0).getYValue());
    LabelDrawing lineLabel = new LabelDrawing(g2d, obj, chart, y);
    lineLabel.drawPrimary();
    lineLabel.drawLabel();
  }

  /**
   * Draws the graphique's line at the price of its first point, in its
   * secondary form, with its label.
   */
  public static void drawSecondaryLine(Graphics2D g2d, ObjetGraphique obj, ChartPanel chart, int iPane) {
    if (chart == null) {
      return;
    }
    PriceScale yAxis = chart.newPaneView(iPane);
    int y = yAxis.priceToY(obj.getPoint(0).getYValue());
    LabelDrawing lineLabel = new LabelDrawing(g2d, obj, chart, y);
    lineLabel.drawSecondary();
    lineLabel.drawLabel();
  }

  /**
   * Draws the pane's state icon (only when there is more than one pane)
   * and its close icon in the top-right corner of the pane.
   */
  public static void drawStateIcons(Graphics2D g2d, ChartPanel chart, int iPane, boolean bDrawn, boolean clickingOnGraph) {
    int DISPLAYICON_SIZE = 12;
    Color textColor = chart.getTextColor();
    MultiResolutionCachedImage img = (chart.hasSecondPane() ? new MultiResolutionCachedImage(DISPLAYICON_SIZE, DISPLAYICON_SIZE, (width, height) -> new DimmableMinusIcon(width, height, textColor, clickingOnGraph).getImage())
            : new MultiResolutionCachedImage(DISPLAYICON_SIZE, DISPLAYICON_SIZE, (width, height) -> new CheckboxIcon(width, height, textColor, bDrawn).getImage()));

    int iconTop = chart.getPaneTop(iPane) + 1;
    // The state icon goes two icon widths plus 4 px left of the graph's right edge, which leaves
    // room for the close icon to its right.
    int x = chart.getGraphWidth() - 2 * img.getWidth(null) - 3 - 1;
    // With a single pane the state icon is built but never drawn.
    if (chart.getPanes().getCount() > 1) {
      g2d.drawImage(img, x, iconTop + 1, null);
    }

    // Always draws the "close" symbol
    MultiResolutionCachedImage closeImg = new MultiResolutionCachedImage(DISPLAYICON_SIZE, DISPLAYICON_SIZE, (width, height) -> new CloseIcon(width, height, textColor, bDrawn).getImage());
    g2d.drawImage(closeImg, chart.getGraphWidth() - closeImg.getWidth(null) - 1, iconTop + 1, null);
  }

  // Draws a square handle centered on (x, y).
  public static void drawSquare(Graphics2D dc, int x, int y, Color c, boolean withFill) {
    GeneralPath gp = new GeneralPath();
    gp.moveTo(x - 4, y + 4);
    gp.lineTo(x - 4, y - 4);
    gp.lineTo(x + 4, y - 4);
    gp.lineTo(x + 4, y + 4);
    gp.closePath();

    dc.setColor(c);
    dc.draw(gp);
    if (withFill) {
      dc.fill(gp);
    }
  }

  /**
   * Draws the lock icon centered on (x, y).
   */
  public static void drawDot(Graphics2D dc, int x, int y) {
    MultiResolutionCachedImage img = new MultiResolutionCachedImage(15, 15, (width, height) -> new LockIcon3(width, height, new Color(0x9E9E9E)).getImage());
    dc.drawImage(img, x - img.getWidth(null) / 2, y - img.getHeight(null) / 2, null);
  }

  /**
   * This pattern multiplies by 100 and keeps up to two decimals. For example, 0.1234 formats as
   * "12.34 %". The shared DecimalFormat is not thread-safe, so formatValue should only be called
   * from one thread at a time.
   */
  private static DecimalFormat percentFormat = new DecimalFormat("##0.## %");

  /**
   * Formats the value as a percentage, or with fewer decimals the larger
   * it is, using an M or K suffix for values of a million and more.
   */
  public static String formatValue(double value, boolean isPercentage) {
    if (isPercentage) {
      return percentFormat.format(value);
    }
    double valeurAbsolue = Math.abs(value);
    String suffixe = "";
    // Values from one to ten million are shown in thousands. For example, 2,500,000 becomes "2,500
    // K", and 25,000,000 becomes "25 M".
    if (valeurAbsolue >= 10_000_000.0) {
      value /= 1_000_000.0;
      suffixe = " M";
    } else if (valeurAbsolue >= 1_000_000.0) {
      value /= 1_000.0;
      suffixe = " K";
    }
    // The decimal count comes from the magnitude before scaling, so it is 0 for anything of 10,000
    // and above. For example, 12.5 gives 4 - 2 = 2 decimals, and 0.05 gives 4 - (-1) = 5. A zero
    // value gives log10 = -infinity, which casts to Integer.MIN_VALUE, and the subtraction then
    // overflows to a large positive count.
    int nbDecimalesAvecDecimal = Math.max(0, 4 - (int) Math.ceil(Math.log10(valeurAbsolue)));
    DecimalFormat df = new DecimalFormat();
    // At least one integral digit
    df.setMinimumIntegerDigits(1);
    // Uses grouping separators
    df.setGroupingUsed(true);
    df.setMaximumFractionDigits(nbDecimalesAvecDecimal);

    return df.format(value) + suffixe;
  }

}
