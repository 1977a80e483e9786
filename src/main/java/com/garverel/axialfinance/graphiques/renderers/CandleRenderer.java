/*
 * Draws one candlestick per tick, with a wick from high to low and a body between open and close,
 * colored by whether the tick rose. draw strips the scale from the graphics transform so that
 * drawCandle can scale coordinates itself and round every edge to a whole device pixel, then puts
 * the saved transform back. computeBarWidth picks the candle width once per draw from the bar
 * spacing, and createStyle uses that width to choose the up and down border and fill colors for
 * the mono or two-color form.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * Rendu des graphiques chandeliers.
 */
public class CandleRenderer extends IndicatorBase {

    @Override
    public void draw(Graphics2D g, int width, int height, int startIndex, int endIndex) {
        // With no ticks it returns before touching the transform, so nothing needs restoring.
        if (chart.getTicks().size() == 0) {
            return;
        }

        // Taken before the stroke and hints are changed below, and applied again at the end of
        // draw.
        LineStyle ls = new LineStyle(g);
        AffineTransform savedTransform = g.getTransform();
        // Only the translation is kept, so shapes land in device pixels; drawCandle multiplies by
        // the saved scales itself.
        g.setTransform(new AffineTransform());
        g.translate(savedTransform.getTranslateX(), savedTransform.getTranslateY());

        // The width is in device pixels, so the bar spacing is multiplied by the saved vertical
        // scale.
        int candleWidth = computeBarWidth(savedTransform.getScaleY());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(new BasicStroke(1f));

        CandleStyle style = createStyle(candleWidth);
        // The range comes from the fields this.startIndex and this.endIndex, and isIndexValid
        // screens each index before values.get.
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            if (isIndexValid(i)) {
                Tick tick = (Tick) values.get(i);
                // Rising ticks take the up colors, any other tick the down colors.
                ColorPair colors = tick.isHausse() ? style.upColors : style.downColors;

                // These are unscaled chart y values; drawCandle applies the scale and rounds
                // again.
                int openY = priceToY(tick.getOpen());
                int highY = priceToY(tick.getHigh());
                int lowY = priceToY(tick.getLow());
                int closeY = priceToY(tick.getClose());

                drawCandle(
                    g,
                    colors.borderColor,
                    colors.fillColor,
                    timeScale.getBarPosition(i),
                    candleWidth,
                    lowY,
                    highY,
                    openY,
                    closeY,
                    savedTransform);
            }
        }

        // Restores the scaled transform for whatever is drawn after the candles.
        g.setTransform(savedTransform);
        ls.apply(g);
    }

    private CandleStyle createStyle(int barWidth) {
        CandleStyle format = new CandleStyle();
        if (style.getForm() == ChartType.CANDLE_UNI) {
            Color monoColor = style.getColorMono();
            Color aligned = monoColor;
            // A mono color that matches the background would vanish, so black on a dark background
            // becomes white and white on a light one becomes black.
            if (GraphColorPalette.isBackgroundDark(chart)) {
                if (monoColor.getRGB() == Color.BLACK.getRGB()) {
                    aligned = Color.WHITE;
                }
            } else if (monoColor.getRGB() == Color.WHITE.getRGB()) {
                aligned = Color.BLACK;
            }

            format.upColors.borderColor = aligned;
            // With a body wider than one pixel, up candles are filled with the axis color so only
            // their outline shows the mono color; a one-pixel candle has no body and keeps the
            // mono color.
            format.upColors.fillColor = barWidth > 1 ? chart.getAxisColor() : aligned;
            format.downColors.borderColor = aligned;
            format.downColors.fillColor = aligned;
            // On a light background the up candles are drawn in black around a white body whatever
            // mono color was chosen; one-pixel candles have no body, so they stay black.
            if (!GraphColorPalette.isBackgroundDark(chart)) {
                format.upColors.borderColor = Color.BLACK;
                format.upColors.fillColor = barWidth > 1 ? Color.WHITE : Color.BLACK;
            }
        } else {
            // Any other form: up candles use the adaptive color and down candles the alert color,
            // each bordered with its darker shade, or with black on a dark background once candles
            // are wider than 3 pixels.
            format.upColors.fillColor = GraphColorPalette.getAdaptiveColor();
            format.upColors.borderColor =
                    GraphColorPalette.isBackgroundDark(chart) && barWidth > 3
                            ? Color.BLACK
                            : format.upColors.fillColor.darker();
            format.downColors.fillColor = GraphColorPalette.getAlertColor();
            format.downColors.borderColor =
                    GraphColorPalette.isBackgroundDark(chart) && barWidth > 3
                            ? Color.BLACK
                            : format.downColors.fillColor.darker();
        }

        return format;
    }

    @Override
    public void drawOverlay(Graphics2D g, int width, int height, int xOffset, int yOffset, int i) {
        // Intentionally empty
    }

    protected int priceToY(double price) {
        return (int) Math.round(chart.getRenderer().toY(price));
    }

    private void drawCandle(
            Graphics2D g,
            Color borderColor,
            Color fillColor,
            int barX,
            int barWidth,
            int lowY,
            int highY,
            int openY,
            int closeY,
            AffineTransform td) {
        // Coordinates are scaled here because draw removed the scale from the transform; rounding
        // keeps each edge on a whole pixel.
        int xPx = (int) Math.round(barX * td.getScaleX());
        int openPx = (int) Math.round(openY * td.getScaleY());
        int highPx = (int) Math.round(highY * td.getScaleY());
        int lowPx = (int) Math.round(lowY * td.getScaleY());
        int closePx = (int) Math.round(closeY * td.getScaleY());

        g.setColor(borderColor);
        g.drawLine(xPx, highPx, xPx, lowPx);

        // A one-pixel candle has no rectangle: the open-to-close stretch is drawn over the wick in
        // the fill color.
        if (barWidth == 1) {
            g.setColor(fillColor);
            g.drawLine(xPx, openPx, xPx, closePx);
        } else {
            // With an odd width the body centers on the wick: width 11 gives leftPx = x-5, and
            // drawRect spans x-5 to x+5 because it covers width+1 pixels while fillRect covers
            // width.
            int leftPx = xPx - (barWidth / 2);
            int topPx = Math.min(openPx, closePx);
            // When open equals close the height is 0, so fillRect draws nothing and drawRect
            // leaves a horizontal line.
            int heightPx = Math.abs(closePx - openPx);
            g.setColor(fillColor);
            g.fillRect(leftPx, topPx, barWidth - 1, heightPx);
            g.setColor(borderColor);
            g.drawRect(leftPx, topPx, barWidth - 1, heightPx);
        }
    }

    /**
     * Spacing below 2.5 pixels keeps width 1, and each band above maps to a fixed width, e.g.
     * spacing 15 gives 11. From 21 up the width is 70% of the spacing capped at 19 times the
     * scale: spacing 30 at scale 1 gives min(21, 19) = 19.
     */
    private int computeBarWidth(double scaleY) {
        double spacing = chart.getScale().getBarSpacing() * scaleY;
        int width = 1;
        if (spacing >= 21) {
            width = (int) Math.min(spacing * .7, (int) Math.round(19 * scaleY));
        } else if (spacing >= 13) {
            width = 11;
        } else if (spacing >= 9) {
            width = 9;
        } else if (spacing >= 7) {
            width = 7;
        } else if (spacing >= 5) {
            width = 5;
        } else if (spacing >= 2.5) {
            width = 3;
        }

        return width;
    }

    /**
     * Border and fill color for one direction of candle.
     */
    private static class ColorPair {
        public Color borderColor;
        public Color fillColor;
    }

    /**
     * Holds the two color pairs that draw picks between per tick; only createStyle fills them.
     */
    private static class CandleStyle {
        public ColorPair upColors = new ColorPair();
        public ColorPair downColors = new ColorPair();
    }
}
