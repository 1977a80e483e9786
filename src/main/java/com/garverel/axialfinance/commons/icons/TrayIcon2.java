/*
 * Fills a 16 by 16 outline with its lower-left corner cut off and two rectangular openings in it.
 * It then fills a small solid block inside the lower opening, all in one colour.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class TrayIcon2 extends ScalableIcon {

    private Color paintColor;

    public TrayIcon2(int width, int height, Color paintColor) {
        super(width, height);
        this.paintColor = paintColor;
    }

    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(this.paintColor);

        GeneralPath path = new GeneralPath();
        // The outer outline runs down the left side first, while both inner rectangles run the
        // other way round. Under GeneralPath's default non-zero winding rule, the inner rectangles
        // therefore become holes rather than being filled.
        path.moveTo(1, 1);
        path.lineTo(1, 13.5);
        path.lineTo(2.5, 15);
        path.lineTo(15, 15);
        path.lineTo(15, 1);
        path.lineTo(1, 1);
        path.closePath();

        path.moveTo(3, 2);
        path.lineTo(13, 2);
        path.lineTo(13, 8);
        path.lineTo(3, 8);
        path.lineTo(3, 2);
        path.closePath();

        path.moveTo(4, 9);
        path.lineTo(12, 9);
        path.lineTo(12, 14);
        path.lineTo(4, 14);
        path.lineTo(4, 9);
        path.closePath();

        g.fill(path);
        // Filled after the path so that this 2 by 3 block lands inside the lower opening, which
        // spans x 4 to 12 and y 9 to 14.
        g.fill(new Rectangle2D.Double(5, 10, 2, 3));
    }
}
