/*
 * Fills one vertical bar 2 units wide and the full 16 units tall, centred at x 7 to 9 on the
 * 16-unit canvas.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class Bar extends SmallIcon
{
    public Bar(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2)
    {
        g2.setPaint(color);

        g2.fill(new Rectangle2D.Double(7.0,0.0,2.0,16.0));
    }
}
