/*
 * Paints a half dial and a needle on a 16 by 16 grid, each in its own colour given at
 * construction.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * Dial with its needle, each in its own colour.
 */
public class GaugeIcon extends ScalableIcon {
    private Color dialColor;
    private Color needleColor;

    public GaugeIcon(int width, int height, Color dialColor, Color needleColor) {
        super(width, height);
        this.dialColor = dialColor;
        this.needleColor = needleColor;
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
        g.setPaint(dialColor);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Angles 0 to 180 give the upper half of a circle 13 units wide centred on (8, 9.5);
        // drawing it open leaves out a base line between the ends.
        g.draw(new Arc2D.Double(1.5, 3, 13, 13, 0, 180, Arc2D.OPEN));
        g.setPaint(needleColor);
        // The needle starts at the dial centre and points up and to the right; the dot, 3 units
        // wide at (6.5, 8), is centred on that same point, (8, 9.5).
        g.draw(new Line2D.Double(8, 9.5, 11.5, 5));
        g.fill(new Ellipse2D.Double(6.5, 8, 3, 3));
    }
}
