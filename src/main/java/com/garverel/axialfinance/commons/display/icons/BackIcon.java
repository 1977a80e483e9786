/*
 * Paints a left-pointing arrow with three round-capped strokes on a 16 by 16 grid, in one colour
 * set at construction.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Arrow pointing left, the "previous page" button of the help browser.
 */
public class BackIcon extends ScalableIcon {
    private Color color;

    public BackIcon(int width, int height) {
        // Without a colour argument, a fixed default colour is used.
        this(width, height, new Color(0x404040));
    }

    public BackIcon(int width, int height, Color color) {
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
        // The shaft runs from x 13 to the tip at (3, 8); the two head strokes start at x 7.5, 4.5
        // above and below the shaft, and meet at that tip.
        g.draw(new Line2D.Double(13, 8, 3, 8));
        g.draw(new Line2D.Double(7.5, 3.5, 3, 8));
        g.draw(new Line2D.Double(7.5, 12.5, 3, 8));
    }
}
