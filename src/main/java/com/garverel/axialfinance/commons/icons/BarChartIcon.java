/*
 * Paints five horizontal bars in a 16 by 16 space: the lower three in one color and the upper two
 * in another, all right-aligned.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class BarChartIcon extends ScalableIcon {

    public BarChartIcon(int width, int height) {
        super(width, height);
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
        g.setPaint(new Color(0x008000));
        // Every bar ends at x + width = 16, for example 9 + 7 and 1 + 15. Bars are 2 units tall
        // with 1-unit gaps, so the rows start at y 13, 10, 7, 4 and 1.
        g.fill(new Rectangle2D.Double(9, 13, 7, 2));

        g.fill(new Rectangle2D.Double(3, 10, 13, 2));
        g.fill(new Rectangle2D.Double(5, 7, 11, 2));

        g.setPaint(new Color(0xff2a2a));
        g.fill(new Rectangle2D.Double(1, 4, 15, 2));
        g.fill(new Rectangle2D.Double(6, 1, 10, 2));
    }
}
