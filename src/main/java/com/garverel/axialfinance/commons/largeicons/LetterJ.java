/*
 * Fills an L-shaped band: a stroke slanting down from the top left at slope 3 into a bottom bar, y
 * 12 to 14, that runs to the right edge.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterJ extends LargeIcon {
    public LetterJ(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(3.720703, 3.0);
        shape.lineTo(6.720703, 12.0);
        shape.lineTo(19.0, 12.0);
        shape.lineTo(19.0, 14.0);
        shape.lineTo(5.279297, 14.0);
        // closePath draws the short top edge back to (3.720703, 3), so no final lineTo is needed.
        shape.lineTo(1.611328, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
