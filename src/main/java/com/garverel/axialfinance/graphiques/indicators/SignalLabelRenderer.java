/*
 * Draws the chart's current signal backtest result as a text label. paint takes the result from
 * the chart's panes and then delegates to the parent overlay's painting. drawBackground writes
 * "Signal : <result label>" at the vertical position it is given.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

public class SignalLabelRenderer extends OrderOverlay {

  @Override
  public void paint(ChartPanel chart, Graphics2D g, Parametres ip, GraphIndicatorFormat plotSet) {
    // The signal backtest result is refreshed from the chart's panes before the parent paints, so
    // each repaint draws the current one.
    result = chart.getPanes().getBackTestResult();
    super.paint(chart, g, ip, plotSet);
  }

  @Override
  protected void drawBackground(Graphics2D g, BackTestResult order, int y) {
    String label = Messages.getLocalizedString("word.signal") + " : " + order.getLabel();
    g.setFont(chart.getFont());
    // Shape antialiasing is turned off, while text antialiasing follows the WindowPlacement
    // setting.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        WindowPlacement.getTextAntialiasingHint());
    TextLayout layout = new TextLayout(label, g.getFont(), g.getFontRenderContext());
    g.setColor(GraphColorPalette.getArrowColor(chart));
    // The text starts 5 pixels from the left. Its baseline sits the font margin plus 3 pixels
    // above y; for example, y = 100 with a margin of 4 gives a baseline at 93.
    layout.draw(g, 5, y - chart.getFontMargin() - 3);
  }
}
