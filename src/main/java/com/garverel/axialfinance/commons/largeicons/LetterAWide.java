/*
 * Fills an upside-down U, with a flat top bar along y 3 to 5 on two slanted legs that drop to y
 * 14, traced once from the bottom-left foot.
 */
package com.garverel.axialfinance.commons.largeicons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LetterAWide extends LargeIcon {
    public LetterAWide(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        GeneralPath shape = new GeneralPath();

        shape.moveTo(0.6113281, 14.0);
        shape.lineTo(4.279297, 3.0);
        shape.lineTo(14.720703, 3.0);
        shape.lineTo(18.388672, 14.0);
        shape.lineTo(16.279297, 14.0);
        // From (16.279297, 14) to here climbs 9 for 3 across, the same 3-to-1 slope every letter
        // glyph here uses.
        shape.lineTo(13.279297, 5.0);
        shape.lineTo(5.720703, 5.0);
        shape.lineTo(2.7207031, 14.0);
        shape.closePath();

        g2.setPaint(color);
        g2.fill(shape);
    }
}
