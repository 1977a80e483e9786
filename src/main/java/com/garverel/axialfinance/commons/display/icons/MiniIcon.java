/*
 * Paints one horizontal bar near the bottom of a 16 by 16 grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Bar at the bottom of the box, the reduce button.
 */
public class MiniIcon extends ScalableIcon {
    private Color color;

    public MiniIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The bar runs from x 3 to x 13 at y 12.5, so it is centred on x 8, and it has round caps
        // at both ends.
        g.draw(new Line2D.Double(3, 12.5, 13, 12.5));
    }
}
