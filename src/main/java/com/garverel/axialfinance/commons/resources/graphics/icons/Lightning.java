/*
 * Fills one closed zigzag outline of 2-unit-thick strokes. Every long edge runs along one of two
 * perpendicular directions, 3 across for 2 vertically or 2 across for 3 vertically, so the figure
 * lies on a square grid tilted about 33.7 degrees.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Lightning extends SmallIcon
{
    public Lightning(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        GeneralPath path = new GeneralPath();

        path.moveTo(8.369141, 0.052734375);
        path.lineTo(0.61328125, 5.2226562);
        path.lineTo(3.6132812, 9.722656);
        path.lineTo(0.29101562, 11.9375);
        path.lineTo(1.4003906, 13.601562);
        path.lineTo(4.7226562, 11.386719);
        path.lineTo(7.7226562, 15.886719);
        path.lineTo(15.478516, 10.716797);
        // Short end of a stroke, 1.109 across by 1.664 down, is √(1.231 + 2.769) = 2 units long,
        // giving the stroke width.
        path.lineTo(14.369141, 9.052734);
        path.lineTo(8.277344, 13.113281);
        path.lineTo(6.3867188, 10.277344);
        path.lineTo(14.554688, 4.8320312);
        path.lineTo(13.445312, 3.1679688);
        path.lineTo(5.2773438, 8.613281);
        path.lineTo(3.3867188, 5.7773438);
        path.lineTo(9.478516, 1.7167969);
        path.lineTo(8.369141, 0.052734375);
        path.closePath();

        g2.fill(path);
    }
}
