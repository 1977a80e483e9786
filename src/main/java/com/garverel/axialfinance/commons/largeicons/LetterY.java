/*
 * Fills the flat A outline mirrored about y 8.5: side bars along y 3 to 5 from each edge lead into
 * legs that meet in a flat foot at y 14.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterY extends LargeIcon {
    public LetterY(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(8.279297, 14.0);
        shape.lineTo(5.279297, 5.0);
        shape.lineTo(0.0, 5.0);
        shape.lineTo(0.0, 3.0);
        shape.lineTo(6.720703, 3.0);
        // Notch apex at the canvas centre x 9.5, y 17 − 5.6621094 = 11.337891.
        shape.lineTo(9.5, 11.337891);
        shape.lineTo(12.279297, 3.0);
        shape.lineTo(19.0, 3.0);
        shape.lineTo(19.0, 5.0);
        shape.lineTo(13.720703, 5.0);
        shape.lineTo(10.720703, 14.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
