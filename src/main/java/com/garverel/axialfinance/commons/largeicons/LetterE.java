/*
 * Fills one stroke slanting down from the top right into a bottom bar along y 12 to 14 that
 * reaches the left edge at x 0.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterE extends LargeIcon {
    public LetterE(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(15.279297, 3.0);
        shape.lineTo(12.279297, 12.0);
        shape.lineTo(0.0, 12.0);
        shape.lineTo(0.0, 14.0);
        shape.lineTo(13.720703, 14.0);
        // Outer edge climbs back to the top, 11 up for 3.67 across, parallel to the inner edge at
        // the same 3-to-1 slope.
        shape.lineTo(17.388672, 3.0);
        shape.lineTo(15.279297, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
