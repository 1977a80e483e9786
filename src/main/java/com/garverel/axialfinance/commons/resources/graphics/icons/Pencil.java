/*
 * Fills one seven-point outline: a 2-unit band slanting up to the right from the lower left,
 * ending in a triangular head whose tip is at (15.46, 3.03).
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Pencil extends SmallIcon
{
    public Pencil(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        GeneralPath path = new GeneralPath();

        path.moveTo(15.458984, 3.0273438);
        path.lineTo(10.548828, 3.3417969);
        path.lineTo(11.359375, 4.5585938);
        path.lineTo(0.5410156, 11.771484);
        // Band end from (0.5410156, 11.771484) to here is 1.109 across by 1.664 down, √(1.231 +
        // 2.769) = 2 units, which sets the band's width.
        path.lineTo(1.6503906, 13.435547);
        path.lineTo(12.470703, 6.2226562);
        path.lineTo(13.28125, 7.439453);
        path.closePath();

        g2.fill(path);
    }
}
