/*
 * Fills a V: the thin A mirrored about y 8.5, with legs running from y 3 down to a flat foot at y
 * 14 between x 8.28 and 10.72.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterV extends LargeIcon {
    public LetterV(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();
        shape.moveTo(8.279297, 14.0);
        shape.lineTo(4.611328, 3.0);
        shape.lineTo(6.720703, 3.0);
        // Notch apex is the thin A's reflected, y 17 − 5.6621094 = 11.337891, still at the centre
        // x 9.5.
        shape.lineTo(9.5, 11.337891);
        shape.lineTo(12.279297, 3.0);
        shape.lineTo(14.388672, 3.0);
        shape.lineTo(10.720703, 14.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
