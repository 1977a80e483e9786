/*
 * Strokes a window outline in one colour, with a top strip and a divider that leaves a narrow left
 * pane.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Window split into a side panel and a main area.
 */
public class PanelIcon extends ScalableIcon {
    private Color color;

    public PanelIcon(int width, int height, Color color) {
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
        g.draw(new Rectangle2D.Double(1.5, 2.5, 13, 11));
        g.draw(new Line2D.Double(1.5, 5.5, 14.5, 5.5));
        // The divider runs from the strip line at y 5.5 down to the frame bottom at 13.5. At x 6
        // it leaves 4.5 units on the left and 8.5 on the right.
        g.draw(new Line2D.Double(6, 5.5, 6, 13.5));
    }
}
