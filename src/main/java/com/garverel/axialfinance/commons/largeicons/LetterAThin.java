/*
 * Fills the same peaked chevron as the flat A but with bare legs ending at y 14 and no side bars,
 * so it spans only x 4.61 to 14.39.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterAThin extends LargeIcon {
    public LetterAThin(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();
        shape.moveTo(8.279297, 3.0);
        shape.lineTo(4.611328, 14.0);
        shape.lineTo(6.720703, 14.0);
        // Notch apex sits at x 9.5, the middle of the 19-wide canvas, so the glyph is symmetric.
        shape.lineTo(9.5, 5.6621094);
        shape.lineTo(12.279297, 14.0);
        shape.lineTo(14.388672, 14.0);
        shape.lineTo(10.720703, 3.0);
        shape.lineTo(8.279297, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
