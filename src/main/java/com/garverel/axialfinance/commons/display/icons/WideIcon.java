/*
 * Strokes a horizontal double-headed arrow in one colour on a 20 by 20 natural grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Two arrows pointing apart, the widen button.
 */
public class WideIcon extends ScalableIcon {
    private Color color;

    public WideIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 20;
    }

    @Override
    protected int getNaturalHeight() {
        return 20;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        // Round caps make the three strokes that meet at each shaft end look joined.
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The shaft runs from x 2 to 18 along the vertical middle, y 10, which leaves room for
        // half the stroke width at each edge.
        g.draw(new Line2D.Double(2, 10, 18, 10));
        g.draw(new Line2D.Double(2, 10, 5.5, 6.5));
        g.draw(new Line2D.Double(2, 10, 5.5, 13.5));
        g.draw(new Line2D.Double(18, 10, 14.5, 6.5));
        g.draw(new Line2D.Double(18, 10, 14.5, 13.5));
    }
}
