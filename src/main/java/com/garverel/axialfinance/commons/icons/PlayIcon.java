/*
 * Fills a single right-pointing triangle in the given color within a 16 by 16 space.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class PlayIcon extends ScalableIcon {

    private final Color color;

    public PlayIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight);
        this.color = color;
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
        // The base is the vertical edge at x = 4 from y 2 to 14. The tip (13, 8) sits level with
        // its midpoint, (2 + 14) / 2 = 8, so the triangle is symmetric about y = 8.
        GeneralPath right = new GeneralPath();
        right.moveTo(4.0, 2.0);
        right.lineTo(4.0, 14.0);
        right.lineTo(13.0, 8.0);
        right.closePath();

        g.setPaint(color);
        g.fill(right);
    }    
}
