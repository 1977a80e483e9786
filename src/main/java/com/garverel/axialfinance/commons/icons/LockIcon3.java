/*
 * Fills a lock shape, a rounded body with an arch on top, in a caller-supplied color inside a 150
 * by 150 box. The shape spans x 20 to 130 and y 5.66 to 150, so it is centred horizontally and
 * rests on the bottom edge.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LockIcon3 extends ScalableIcon {

    private Color color;

    public LockIcon3(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 150;
    }

    @Override
    protected int getNaturalHeight() {
        return 150;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        GeneralPath path = new GeneralPath();
        // The outer outline runs counterclockwise on screen: over the arch from its top, down the
        // left side, along the bottom and back up the right.
        path.moveTo(75.001686, 5.6606197);
        path.curveTo(51.339207, 5.6606197, 32.08884, 24.91271, 32.08884, 48.57347);
        path.lineTo(32.08884, 70.75657);
        path.curveTo(25.186317, 72.19647, 20.000004, 78.31776, 20.000004, 85.64759);
        path.lineTo(20.000004, 134.78189);
        path.curveTo(20.000004, 143.18733, 26.813576, 150.0, 35.21643, 150.0);
        path.lineTo(114.78527, 150.0);
        path.curveTo(123.18812, 150.0, 130.0, 143.18646, 130.0, 134.78189);
        path.lineTo(129.998, 134.78189);
        path.lineTo(129.998, 85.64759);
        path.curveTo(129.998, 78.31776, 124.81247, 72.200775, 117.91253, 70.75657);
        path.lineTo(117.91253, 48.573467);
        path.curveTo(117.91265, 24.910982, 98.66224, 5.6606197, 75.00148, 5.6606197);
        path.closePath();
        // This loop and the next both run clockwise, so GeneralPath's default non-zero winding
        // rule cuts them out of the fill; this first one is the opening under the arch, x 54.5 to
        // 95.5, y 28 to 70.4.
        path.moveTo(75.005486, 28.051104);
        path.curveTo(86.32093, 28.051104, 95.5253, 37.25802, 95.52615, 48.57347);
        path.lineTo(95.52615, 70.43117);
        path.lineTo(54.481087, 70.43117);
        path.lineTo(54.481087, 48.573467);
        path.curveTo(54.481087, 37.256287, 63.6871, 28.051102, 75.005135, 28.051102);
        path.closePath();
        // The second cut-out has a round top of radius about 13.5 centred at (75, 106.8) and
        // narrows into a 13.4-wide slot that ends at y 133.4.
        path.moveTo(74.99879, 93.342636);
        path.curveTo(82.4348, 93.34263, 88.46511, 99.36953, 88.46511, 106.80727);
        path.curveTo(88.46511, 111.79339, 85.74557, 116.137985, 81.71593, 118.46616);
        path.lineTo(81.71593, 133.43642);
        path.lineTo(68.28286, 133.43642);
        path.lineTo(68.28286, 118.466156);
        path.curveTo(64.25322, 116.137115, 61.533684, 111.79337, 61.533684, 106.80726);
        path.curveTo(61.533684, 99.369514, 67.56316, 93.34263, 74.998314, 93.34263);
        path.closePath();
        g.fill(path);
    }
}
