/*
 * Fills one closed outline in the inherited colour: a peaked chevron whose slanted legs run out
 * into flat bars along y 12 to 14 that reach both edges, x 0 and x 19.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterAFlat extends LargeIcon {
    public LetterAFlat(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();
        shape.moveTo(8.279297, 3.0);
        shape.lineTo(5.279297, 12.0);
        shape.lineTo(0.0, 12.0);
        shape.lineTo(0.0, 14.0);
        shape.lineTo(6.720703, 14.0);
        // Inner notch apex: rising from (6.720703, 14) by 8.338 at the legs' slope of 3 up for 1
        // across gives x 6.72 + 2.78 = 9.5, the canvas centre.
        shape.lineTo(9.5, 5.6621094);
        shape.lineTo(12.279297, 14.0);
        shape.lineTo(19.0, 14.0);
        shape.lineTo(19.0, 12.0);
        shape.lineTo(13.720703, 12.0);
        shape.lineTo(10.720703, 3.0);
        shape.lineTo(8.279297, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
