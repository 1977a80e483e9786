/*
 * Fills a stepped band: a bottom bar from the left edge, a stroke rising at slope 3, and a top bar
 * along y 3 to 5 out to the right edge at x 19.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterF extends LargeIcon {
    public LetterF(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(10.279297, 3.0);
        shape.lineTo(7.279297, 12.0);
        shape.lineTo(0.0, 12.0);
        shape.lineTo(0.0, 14.0);
        shape.lineTo(8.720703, 14.0);
        // From (8.720703, 14) up to here is 3 across for 9 up, parallel to the outer slanted edge.
        shape.lineTo(11.720703, 5.0);
        shape.lineTo(19.0, 5.0);
        shape.lineTo(19.0, 3.0);
        shape.lineTo(10.279297, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
