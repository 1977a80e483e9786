/*
 * Fills eight rectangles in one colour inside a 16 by 16 box. There are four rows, 4 units apart,
 * and each row is a 2 by 2 square at x 1 followed by a 10 by 2 bar at x 5.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class GridIcon2 extends ScalableIcon {

    private final Color paintColor;

    public GridIcon2(int width, int height, Color paintColor) {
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
        // Each row ends at x 15 (5 + 10) and the last row ends at y 15 (13 + 2), which leaves a
        // 1-unit margin and 2-unit gaps between pieces.
        g.fill(new Rectangle2D.Double(1, 1, 2, 2));
        g.fill(new Rectangle2D.Double(5, 1, 10, 2));
        g.fill(new Rectangle2D.Double(1, 5, 2, 2));
        g.fill(new Rectangle2D.Double(5, 5, 10, 2));
        g.fill(new Rectangle2D.Double(1, 9, 2, 2));
        g.fill(new Rectangle2D.Double(5, 9, 10, 2));
        g.fill(new Rectangle2D.Double(1, 13, 2, 2));
        g.fill(new Rectangle2D.Double(5, 13, 10, 2));
    }
}
