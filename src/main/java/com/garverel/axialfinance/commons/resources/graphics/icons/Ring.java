/*
 * Fills an elliptical ring centred at (8, 8). The outer ellipse spans x 0 to 16 and y 2 to 14, and
 * the inner one spans x 2 to 14 and y 4 to 12, so the band is 2 units thick all round. Each
 * ellipse is eight cubic Bézier segments in one path, and the fill leaves the inner one open as a
 * hole.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Ring extends SmallIcon
{
    public Ring(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        final GeneralPath path = new GeneralPath();
        // Outer loop starts at the top and runs left, down, right and back up, counter-clockwise
        // as seen on screen.
        path.moveTo(8.0,2.0);
        // The control point (5.873989, 2.0) is level with the start, so the curve leaves the top
        // with a horizontal tangent; likewise the next segment's x ≈ 0 control meets (0, 8)
        // vertically.
        path.curveTo(
                5.873989,  2.0, 
                3.9312668, 2.6057358, 
                2.46875,   3.6503906
        );
        // Joins are smooth: the tangent into (2.46875, 3.6503906) and the one out of it both move
        // −1.46 across and +1.04 down.
        path.curveTo(
                1.0062332, 4.6950455, 
                8.881784e-16, 6.24098, 
                0.0, 8.0
        );
        path.curveTo(
                1.1315348e-15, 9.75902, 
                1.0062332, 11.304955, 
                2.46875, 12.349609
        );
        path.curveTo(
                3.9312668, 13.394264, 
                5.873989, 14.0, 
                8.0, 14.0
        );
        path.curveTo(
                10.126011, 14.0, 
                12.068733, 13.394264, 
                13.53125, 12.349609
        );
        path.curveTo(
                14.993767, 11.304955, 16.0, 9.75902, 
                16.0, 8.0
        );
        path.curveTo(
                16.0, 6.24098, 
                14.993767, 4.6950455, 
                13.53125, 3.6503906
        );
        path.curveTo(
                12.068733, 2.6057358,
                10.126011, 1.9999999, 
                8.0,2.0
        );
        path.closePath();
        // Inner loop starts at the top and runs right first, the reverse of the outer loop, so
        // under GeneralPath's default non-zero winding the two cancel inside. Tracing both loops
        // the same way would fill the whole ellipse.
        path.moveTo(8.0,4.0);
        path.curveTo(
                9.739983, 4.0, 
                11.298156, 4.5123544, 
                12.369141, 5.2773438
        );
        path.curveTo(
                13.440126,6.042333, 
                14.0, 6.9975963, 
                14.0, 8.0
        );
        path.curveTo(
                14.0, 9.002404, 
                13.440126, 9.957667, 
                12.369141, 10.722656
        );
        path.curveTo(
                11.298156, 11.487645, 
                9.739983, 12.0, 
                8.0, 12.0
        );
        path.curveTo(
                6.260018, 12.0, 
                4.701844, 11.487645, 
                3.6308594, 10.722656
        );
        path.curveTo(
                2.5598745, 9.957667, 
                2.0, 9.002404, 
                2.0, 8.0
        );
        path.curveTo(
                2.0, 6.9975963, 
                2.5598745, 6.042333, 
                3.6308594, 5.2773438
        );
        path.curveTo(
                4.701844, 4.5123544, 
                6.260018, 4.0, 
                8.0, 4.0
        );
        path.closePath();

        g2.fill(path);
    }
}
