/*
 * Draws an indicator price label when the chart's bottom-margin value lies within gx to gx+width,
 * both ends included.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorOverlayPainter;
import com.garverel.axialfinance.graphiques.chart.PriceAxisPanel;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;

public class PriceLabelPainter {

    public void drawPriceLabel(IndicatorWrapper indicateur, Graphics2D g2d, int gx, int width, ChartPanel cp, int posx) {
        if (cp.getBottomMargin()>=gx && cp.getBottomMargin()<= gx+width) {
            // The bottom-margin value is used as a y pixel: findPaneAt picks the pane there and
            // yToPrice converts it. Volume (code "VOL") is rounded to a whole number before
            // formatting.
            double value = cp.newPaneView(cp.findPaneAt((int) cp.getBottomMargin())).yToPrice(cp.getBottomMargin());
            if ("VOL".equals(indicateur.getCode()))
                value = Math.round(value);
            boolean percentage = indicateur.getChart().isPercent();
            g2d.setFont(FontFactory.getFont(cp.getFontRatio()));
            String text = IndicatorOverlayPainter.formatValue(value, percentage);
            // The text is drawn in black on the "mire.back" colour, in the font scaled by the
            // chart's font ratio.
            GraphicsUtils.drawLabel(g2d, 0, cp.getBottomMargin(), posx, PriceAxisPanel.TEXT_MARGIN, text, Color.BLACK, ColorConfig.getColor("mire.back"));
        }
    }

}
