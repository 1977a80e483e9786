/*
 * Paints a filled five-pointed star from ten points computed in a loop.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Five-pointed star.
 */
public class StarIcon extends ScalableIcon {
    private Color color;

    public StarIcon(int width, int height, Color color) {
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
        Path2D p = new Path2D.Double();
        // Even steps use the outer radius 7.5 and odd steps the inner radius 3.2. Each step turns
        // 36 degrees, starting from straight up, so i = 0 is the top point at (8, 1).
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? 7.5 : 3.2;
            double a = Math.PI / 2 + i * Math.PI / 5;
            double x = 8 + r * Math.cos(a);
            // y is subtracted because screen y grows downward; with the centre at 8.5, the top
            // point lands at y 1 and the two lower points near y 14.6.
            double y = 8.5 - r * Math.sin(a);
            if (i == 0) {
                p.moveTo(x, y);
            } else {
                p.lineTo(x, y);
            }
        }
        p.closePath();
        g.fill(p);
    }
}
