/*
 * Paints a filled upward triangle, the down triangle flipped top to bottom on the same 20 by 13
 * grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Filled triangle pointing up.
 */
public class TriangleUpIcon extends ScalableIcon {
    private Color color;

    public TriangleUpIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 20;
    }

    @Override
    protected int getNaturalHeight() {
        return 13;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        Path2D p = new Path2D.Double();
        // The tip is at (10, 3) and the base runs from x 16 to 4 at y 10, so both triangles cover
        // the band from y 3 to 10 and line up when swapped.
        p.moveTo(10, 3);
        p.lineTo(16, 10);
        p.lineTo(4, 10);
        p.closePath();
        g.fill(p);
    }
}
