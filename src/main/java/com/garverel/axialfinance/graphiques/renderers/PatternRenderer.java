/*
 * Draws price bars as filled, outlined rectangles from each bar's lower to its upper value, from
 * the bar holding the first visible tick's date to the one holding the last. indexOfDate turns the
 * chart's visible tick indexes into bar indexes by matching the tick date against each bar's date
 * span, and computeSpacing then shares the graph width evenly among those bars. Colors depend on
 * the chart form and on whether each bar is rising; forms other than the two pattern ones draw
 * nothing.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Date;
import java.util.List;

public class PatternRenderer extends IndicatorBase {

    @Override
    public void draw(Graphics2D g, int width, int height, int startIndex, int endIndex) {
        if (values.isEmpty()) {
            return;
        }

        int begIndex;
        int finIndex;
        // A failed lookup, such as no tick at a visible index, ends the draw with nothing shown.
        try {
            begIndex = indexOfDate(chart, this.values, chart.getScale().getMinIndex());
            finIndex = indexOfDate(chart, this.values, chart.getScale().getMaxIndex());
        } catch (Exception e) {
            return;
        }

        final double largeurBarre = computeSpacing(chart, begIndex, finIndex);
        // Bars fill 80% of their slot but never exceed 36 pixels: a 100-pixel slot gives 36, a
        // 20-pixel slot gives 16.
        int epaisseurBarre = (int) Math.min(0.8 * largeurBarre, 36);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        PriceBar priceBar;
        int devant, centre;
        Color couleur = style.getColorMono();
        ChartType format = style.getForm();

        for (int i = begIndex; i <= finIndex; i++) {
            priceBar = (PriceBar) values.get(i);
            g.setFont(FontFactory.getLabelFont());
            // Each center sits half a slot into its slot, counted from the first visible bar: with
            // 100-pixel slots the first is at 50, the next at 150.
            centre = (int) Math.round((i - begIndex + .5) * largeurBarre);
            devant = (int) Math.round(chart.getRenderer().toY(priceBar.getLowerValue()));
            int derriere = (int) Math.round(chart.getRenderer().toY(priceBar.getUpperValue()));
            // Two-color form: rising bars take the adaptive color, other bars the alert color.
            if (format == ChartType.PATTERN_BI) {
                if (priceBar.isRising()) {
                    drawBar(g, devant, derriere, centre, epaisseurBarre, GraphColorPalette.getAdaptiveColor());
                } else {
                    drawBar(g, devant, derriere, centre, epaisseurBarre, GraphColorPalette.getAlertColor());
                }

            } else if (format == ChartType.PATTERN_UNI) {
                // Mono form: rising bars are white, the others take the mono color.
                if (priceBar.isRising()) {
                    drawBar(g, devant, derriere, centre, epaisseurBarre, Color.WHITE);
                } else {
                    drawBar(g, devant, derriere, centre, epaisseurBarre, couleur);
                }
            }
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    @Override
    public void drawOverlay(Graphics2D g, int width, int height, int xOffset, int yOffset, int i) {
        // Intentionally empty
    }

    private void drawBar(Graphics2D g, int devant, int derriere, int centre, int epaisseurBarre, Color couleur) {

        g.setColor(couleur);
        // The rectangle starts at the upper value's y, and its height is devant minus derriere, so
        // it only has area when the lower value maps further down the screen.
        g.fillRect(centre - epaisseurBarre / 2, derriere, epaisseurBarre, devant - derriere);
        // The reference test matches the Color.WHITE constant passed from draw; white bars get a
        // black outline, other colors their darker shade.
        if (couleur == Color.WHITE) {
            g.setColor(Color.BLACK);
        } else {
            g.setColor(couleur.darker());
        }
        g.drawRect(centre - epaisseurBarre / 2, derriere, epaisseurBarre, devant - derriere);
    }

    /**
     * The graph width minus 10 pixels is split into one slot per bar: width 410 with indexes 2 to
     * 5 gives 4 bars of 100. When both indexes are equal it returns 20 instead.
     */
    public static double computeSpacing(ChartPanel chartPanel, int begIndex, int finIndex) {

        double largeurBarre = 20;
        int nbbarres = finIndex - begIndex;
        if (nbbarres == 0) {
            return largeurBarre;
        }

        largeurBarre = (double) (chartPanel.getGraphWidth() - 10) / (nbbarres + 1);
        return largeurBarre;
    }

    /**
     * Returns the first bar whose start and end dates include the tick's date, both ends
     * inclusive; a date that no bar covers gives 0, the first bar.
     */
    public static int indexOfDate(ChartPanel chartPanel, List<PriceBar> values, int indexHorizontal) {

        int index;

        Tick tick = chartPanel.getTicks().getTick(indexHorizontal);
        Date date = tick.getDate();

        for (index = 0; index < values.size(); index++) {
            PriceBar priceBar = values.get(index);
            if (!date.after(priceBar.getEndDate()) && !date.before(priceBar.getStartDate())) {
                return index;
            }
        }
        return 0;
    }
}
