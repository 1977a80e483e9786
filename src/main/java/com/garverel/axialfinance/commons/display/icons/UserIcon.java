/*
 * Paints a filled head-and-shoulders figure in one colour, with every coordinate inside the 16 by
 * 16 natural size.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Head and shoulders, the account button.
 */
public class UserIcon extends ScalableIcon {
    private Color color;

    public UserIcon(int width, int height, Color color) {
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
        g.fill(new Ellipse2D.Double(5, 1, 6, 6));
        Path2D p = new Path2D.Double();
        p.moveTo(1.5, 15);
        // Two quadratic curves meet at (8, 8.5), which puts the top of the shoulders under the
        // head centre. Together they form a symmetric arch from x 1.5 to 14.5, and closePath joins
        // its two ends along y 15.
        p.quadTo(1.5, 8.5, 8, 8.5);
        p.quadTo(14.5, 8.5, 14.5, 15);
        p.closePath();
        g.fill(p);
    }
}
