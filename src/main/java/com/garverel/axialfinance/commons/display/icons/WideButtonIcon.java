/*
 * Strokes a rounded frame holding a horizontal double-headed arrow, in one colour, on a 24 by 20
 * natural grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Frame with two arrows pointing apart, the full-width button.
 */
public class WideButtonIcon extends ScalableIcon {
    private Color color;

    public WideButtonIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 24;
    }

    @Override
    protected int getNaturalHeight() {
        return 20;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The frame spans x 1 to 23 and y 2 to 18, so the outer half of the 1.5 stroke still stays
        // inside the 24 by 20 box.
        g.draw(new RoundRectangle2D.Double(1, 2, 22, 16, 4, 4));
        g.draw(new Line2D.Double(5, 10, 19, 10));
        // Each arrowhead is two 3-unit diagonals drawn outward from a shaft end at y 10.
        g.draw(new Line2D.Double(5, 10, 8, 7));
        g.draw(new Line2D.Double(5, 10, 8, 13));
        g.draw(new Line2D.Double(19, 10, 16, 7));
        g.draw(new Line2D.Double(19, 10, 16, 13));
    }
}
