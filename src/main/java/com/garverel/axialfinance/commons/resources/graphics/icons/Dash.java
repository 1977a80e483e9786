/*
 * Fills one outline: a top bar from x 10 to 16, a diagonal stroke running down-left at 45 degrees,
 * and a bottom bar from x 0 to 6.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Dash extends SmallIcon
{
    public Dash(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        GeneralPath path = new GeneralPath();

        path.moveTo(10.0,1.0);
        path.lineTo(10.0,3.0);
        path.lineTo(11.5859375,3.0);
        path.lineTo(1.5859375,13.0);
        path.lineTo(0.0,13.0);
        path.lineTo(0.0,15.0);
        path.lineTo(6.0,15.0);
        path.lineTo(6.0,13.0);
        path.lineTo(4.4140625,13.0);
        // The stroke's parallel edges sit 14.414062 − 11.5859375 = 2.828 apart horizontally, which
        // is 2·√2, so the stroke is 2 units thick measured square to it.
        path.lineTo(14.414062,3.0);
        path.lineTo(16.0,3.0);
        path.lineTo(16.0,1.0);
        path.closePath();

        g2.fill(path);
    }
}
