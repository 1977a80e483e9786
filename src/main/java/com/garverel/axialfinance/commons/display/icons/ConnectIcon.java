/*
 * Paints a plug in one colour: two prong strokes, a filled body and a cable line.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Power plug with its cable, the connection button.
 */
public class ConnectIcon extends ScalableIcon {
    private Color color;

    public ConnectIcon(int width, int height, Color color) {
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
        // The prongs at x 6 and x 10 run from the top down to y 5, where the body begins.
        g.draw(new Line2D.Double(6, 1.5, 6, 5));
        g.draw(new Line2D.Double(10, 1.5, 10, 5));
        Path2D p = new Path2D.Double();
        // The body has a flat top from x 3.5 to 12.5 at y 5 and straight sides down to y 8, then
        // two curves that meet at (8, 11.5).
        p.moveTo(3.5, 5);
        p.lineTo(12.5, 5);
        p.lineTo(12.5, 8);
        p.quadTo(12.5, 11.5, 8, 11.5);
        p.quadTo(3.5, 11.5, 3.5, 8);
        p.closePath();
        g.fill(p);
        // The cable drops from the body's lowest point, (8, 11.5), down to y 15.
        g.draw(new Line2D.Double(8, 11.5, 8, 15));
    }
}
