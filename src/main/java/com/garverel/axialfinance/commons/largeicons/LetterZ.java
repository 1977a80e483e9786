/*
 * Fills the F outline mirrored about y 8.5: a top bar from the left edge along y 3 to 5, a stroke
 * slanting down at slope 3, and a bottom bar out to the right edge.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterZ extends LargeIcon {
    public LetterZ(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(8.720703, 3.0);
        shape.lineTo(11.720703, 12.0);
        shape.lineTo(19.0, 12.0);
        shape.lineTo(19.0, 14.0);
        shape.lineTo(10.279297, 14.0);
        shape.lineTo(7.279297, 5.0);
        shape.lineTo(0.0, 5.0);
        shape.lineTo(0.0, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
