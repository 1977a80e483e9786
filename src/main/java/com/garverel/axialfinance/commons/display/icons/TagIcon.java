/*
 * Paints a tag outline with a filled hole, in a fixed default colour or one given at construction.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Label tag with its hole.
 */
public class TagIcon extends ScalableIcon {
    private Color color;

    public TagIcon(int width, int height) {
        this(width, height, new Color(0xd08020));
    }

    public TagIcon(int width, int height, Color color) {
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
        Path2D p = new Path2D.Double();
        // The tag has five corners: a square corner at (1.5, 1.5), then edges to (8, 1.5), the
        // point at (14.5, 8), (8, 14.5) and (1.5, 8), closed by closePath.
        p.moveTo(1.5, 1.5);
        p.lineTo(8, 1.5);
        p.lineTo(14.5, 8);
        p.lineTo(8, 14.5);
        p.lineTo(1.5, 8);
        p.closePath();
        g.draw(p);
        // The hole is 2.5 units wide and centred on (5.25, 5.25) near the square corner; it is
        // filled, not stroked.
        g.fill(new Ellipse2D.Double(4, 4, 2.5, 2.5));
    }
}
