/*
 * Paints the power symbol, an open ring with a vertical bar through its gap, on a 24 by 20 grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

/**
 * Power symbol, the exit button.
 */
public class PowerIcon extends ScalableIcon {
    private Color color;

    public PowerIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 24;
    }

    @Override
    protected int getNaturalHeight() {
        return 20;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The ring is 12 units wide and centred on (12, 9.5); starting at 125 degrees and sweeping
        // 290 leaves a 70-degree gap at the top, from 55 to 125 degrees.
        g.draw(new Arc2D.Double(6, 3.5, 12, 12, 125, 290, Arc2D.OPEN));
        // The bar sits at the ring's centre x and runs from above the ring down to y 8.5, through
        // that gap.
        g.draw(new Line2D.Double(12, 1.5, 12, 8.5));
    }
}
