/*
 * Fills one slanted bar from the lower left to the upper right with square-cut ends. Each end is
 * 1.109 across by 1.664 down, at right angles to the 12-by-8 long edges, so the bar is 2 units
 * thick.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Stroke2 extends SmallIcon
{
    public Stroke2(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        GeneralPath path = new GeneralPath();

        path.moveTo(13.445312, 3.1679688);
        path.lineTo(1.4453125, 11.167969);
        path.lineTo(2.5546875, 12.832031);
        path.lineTo(14.554688, 4.8320312);
        path.lineTo(13.445312, 3.1679688);
        path.closePath();

        g2.fill(path);
    }
}
