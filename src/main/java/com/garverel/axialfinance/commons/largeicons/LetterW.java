/*
 * Fills the M outline mirrored about y 8.5: a top bar along y 3 to 5 between two legs that slant
 * down at slope 3 into side bars along y 12 to 14 reaching each edge.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterW extends LargeIcon {
    public LetterW(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(6.279297, 3.0);
        shape.lineTo(3.2792969, 12.0);
        shape.lineTo(0.0, 12.0);
        shape.lineTo(0.0, 14.0);
        shape.lineTo(4.720703, 14.0);
        shape.lineTo(7.720703, 5.0);
        shape.lineTo(11.279297, 5.0);
        shape.lineTo(14.279297, 14.0);
        shape.lineTo(19.0, 14.0);
        shape.lineTo(19.0, 12.0);
        shape.lineTo(15.720703, 12.0);
        shape.lineTo(12.720703, 3.0);
        shape.lineTo(6.279297, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
