/*
 * Marks indicator values with small filled diamonds at the bar positions from startIndex to
 * endIndex, skipping null entries. With one series every value is drawn in the front color. With
 * two series the first wins at each index, and the second is drawn only where the first is null,
 * in the back color. The DOT_UNI form uses the mono color for both; other forms use the alert and
 * adaptive colors.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * Renderer permettant de dessiner un losange pour les valeurs non nulles
 * d'un indicateur.
 */
public class DotRenderer extends IndicatorBase {

    @Override
    public void draw(Graphics2D g, int width, int height, int startIndex, int endIndex) {
        // Returns when the chart has no ticks, before any series is read.
        if (chart.getTicks().size() == 0) {
            return;
        }

        g.setColor(style.getColorMono());

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color couleurDevant;
        Color couleurDerriere;
        if (style.getForm() == ChartType.DOT_UNI) {
            couleurDevant = style.getColorMono();
            couleurDerriere = style.getColorMono();
        } else {
            couleurDevant = GraphColorPalette.getAlertColor();
            couleurDerriere = GraphColorPalette.getAdaptiveColor();
        }

        TimeScale timeScale = chart.getScale();
        List devantArray;
        List derriereArray;
        // Fewer than two series falls back to the single values list, which is itself checked for
        // null.
        if (seriesArray == null || seriesArray.length < 2) {
            if (values != null) {
                for (int i = this.startIndex; i <= this.endIndex; i++) {
                    int position = timeScale.getBarPosition(i);
                    if (values.get(i) != null) {
                        drawDiamond(g, position, priceToY(getValue(values, i)), couleurDevant);
                    }
                }
            }
        } else {
            devantArray = seriesArray[0];
            derriereArray = seriesArray[1];
            for (int i = this.startIndex; i <= this.endIndex; i++) {
                int position = timeScale.getBarPosition(i);
                // Each index draws at most one diamond, and the first series takes priority.
                if (devantArray.get(i) != null) {
                    drawDiamond(g, position, priceToY(getValue(devantArray, i)), couleurDevant);
                } else if (derriereArray.get(i) != null) {
                    drawDiamond(g, position, priceToY(getValue(derriereArray, i)), couleurDerriere);
                }
            }
        }
    }

    @Override
    public void drawOverlay(Graphics2D g, int width, int height, int xOffset, int yOffset, int i) {
        // Intentionally empty
    }

    /**
     * Rounds the renderer's y for the price to a whole pixel.
     */
    protected int priceToY(double price) {
        return (int) Math.round(chart.getRenderer().toY(price));
    }

    /**
     * The four points lie 2 pixels from the center, so the filled diamond is 4 pixels across and 4
     * tall, centered on (cx, cy).
     */
    private void drawDiamond(Graphics2D g2d, int cx, int cy, Color couleur) {
        g2d.setColor(couleur);
        GeneralPath path = new GeneralPath();
        path.moveTo(cx - 2, cy);
        path.lineTo(cx, cy - 2);
        path.lineTo(cx + 2, cy);
        path.lineTo(cx, cy + 2);
        path.closePath();
        g2d.fill(path);
    }
}
