/*
 * Paints a house outline on a 16 by 16 grid, with the roof, walls and door drawn as separate
 * strokes.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * House outline, the "home page" button of the help browser.
 */
public class HomeIcon extends ScalableIcon {
    private Color color;

    public HomeIcon(int width, int height) {
        this(width, height, new Color(0x404040));
    }

    public HomeIcon(int width, int height, Color color) {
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
        // The roof is two lines, from (1.5, 8) up to the peak at (8, 1.5) and down to (14.5, 8);
        // it is drawn on its own so it overhangs the walls.
        p.moveTo(1.5, 8);
        p.lineTo(8, 1.5);
        p.lineTo(14.5, 8);
        g.draw(p);
        // The walls are an open path down the left side, along the floor at y 14.5 and up the
        // right side, leaving the top open under the roof.
        p = new Path2D.Double();
        p.moveTo(3.5, 6.5);
        p.lineTo(3.5, 14.5);
        p.lineTo(12.5, 14.5);
        p.lineTo(12.5, 6.5);
        g.draw(p);
        // The door is 3 units wide and 4.5 tall, centred on x 8 and standing on the floor line.
        g.draw(new Rectangle2D.Double(6.5, 10, 3, 4.5));
    }
}
