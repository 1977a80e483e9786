/*
 * Fills a bucket-like outline hanging from the top: side bars along y 3 to 5 from each edge lead
 * into two legs that slant down to a flat base, y 12 to 14, between x 6.28 and 12.72.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterM extends LargeIcon {
    public LetterM(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(6.279297, 14.0);
        shape.lineTo(3.2792969, 5.0);
        shape.lineTo(0.0, 5.0);
        shape.lineTo(0.0, 3.0);
        shape.lineTo(4.720703, 3.0);
        shape.lineTo(7.720703, 12.0);
        shape.lineTo(11.279297, 12.0);
        shape.lineTo(14.279297, 3.0);
        shape.lineTo(19.0, 3.0);
        shape.lineTo(19.0, 5.0);
        shape.lineTo(15.720703, 5.0);
        shape.lineTo(12.720703, 14.0);
        // Closing back to (6.279297, 14) draws the bottom edge of the base.
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
