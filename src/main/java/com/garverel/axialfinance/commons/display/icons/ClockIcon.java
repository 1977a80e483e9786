/*
 * Paints a clock face with two hands on a 16 by 16 grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * Clock face showing ten past ten.
 */
public class ClockIcon extends ScalableIcon {
    private Color color;

    public ClockIcon(int width, int height) {
        this(width, height, new Color(0x404040));
    }

    public ClockIcon(int width, int height, Color color) {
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
        // The face is a circle 13 units wide centred on (8, 8), the point both hands start from.
        g.draw(new Ellipse2D.Double(1.5, 1.5, 13, 13));
        // The long hand goes 4 units straight up to (8, 4); the short hand goes 3 units right and
        // 1.5 down to (11, 9.5).
        g.draw(new Line2D.Double(8, 8, 8, 4));
        g.draw(new Line2D.Double(8, 8, 11, 9.5));
    }
}
