/*
 * Fills three bars with fixed colours on a 16 by 16 grid; the constructor takes no colour, unlike
 * the other icons.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Three vertical bars in red, green and blue, the colours button.
 */
public class ColorBarsIcon extends ScalableIcon {

    public ColorBarsIcon(int width, int height) {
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
        g.setPaint(new Color(0xd03030));
        // Each bar is 4 wide with 1-unit gaps and ends at y 15. Heights 9, 13 and 6 give a medium,
        // tall, short profile.
        g.fill(new Rectangle2D.Double(1, 6, 4, 9));
        g.setPaint(new Color(0x30a030));
        g.fill(new Rectangle2D.Double(6, 2, 4, 13));
        g.setPaint(new Color(0x3060d0));
        g.fill(new Rectangle2D.Double(11, 9, 4, 6));
    }
}
