/*
 * Paints a right-pointing arrow with three round-capped strokes, the left arrow shape mirrored.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Arrow pointing right, the "next page" button of the help browser.
 */
public class NextIcon extends ScalableIcon {
    private Color color;

    public NextIcon() {
        // The no-argument form gives a 16 by 16 icon in the default colour.
        this(16, 16, new Color(0x404040));
    }

    public NextIcon(int width, int height, Color color) {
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
        // The tip is at (13, 8), and the head strokes start at x 8.5, which is 16 minus the 7.5 of
        // the left arrow, so the two shapes mirror each other about x = 8.
        g.draw(new Line2D.Double(3, 8, 13, 8));
        g.draw(new Line2D.Double(8.5, 3.5, 13, 8));
        g.draw(new Line2D.Double(8.5, 12.5, 13, 8));
    }
}
