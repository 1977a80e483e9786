/*
 * Paints a filled funnel on a 17 by 17 grid; no stroke is set, so only the fill shows.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Funnel, the filter button.
 */
public class FilterIcon extends ScalableIcon {
    private Color color;

    public FilterIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 17;
    }

    @Override
    protected int getNaturalHeight() {
        return 17;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        Path2D p = new Path2D.Double();
        // The top edge spans x 1 to 16 at y 2, and the sides narrow to a neck between x 7 and x 10
        // at y 9. The spout ends on a slant, lower on the right (y 15) than on the left (y 13).
        p.moveTo(1, 2);
        p.lineTo(16, 2);
        p.lineTo(10, 9);
        p.lineTo(10, 15);
        p.lineTo(7, 13);
        p.lineTo(7, 9);
        p.closePath();
        g.fill(p);
    }
}
