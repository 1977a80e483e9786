/*
 * Fills a U: two legs slanting at slope 3 from y 3 down into a base bar along y 12 to 14; it is
 * the wide A mirrored about y 8.5.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterU extends LargeIcon {
    public LetterU(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(0.6113281, 3.0);
        shape.lineTo(4.279297, 14.0);
        shape.lineTo(14.720703, 14.0);
        shape.lineTo(18.388672, 3.0);
        shape.lineTo(16.279297, 3.0);
        shape.lineTo(13.279297, 12.0);
        shape.lineTo(5.720703, 12.0);
        shape.lineTo(2.7207031, 3.0);
        // Repeats the start point, so the closePath that follows adds no further edge.
        shape.lineTo(0.6113281, 3.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
