/*
 * Paints a ring with a small square and a bar inside it, in one color, on a 16-by-16 natural grid.
 * The constructors pass the size to ScalableIcon and store the color, black by default. paintShape
 * sets that color once, fills the ring, then fills the two rectangles with the same paint.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class AlertCircleIcon extends ScalableIcon {

    private Color color;

    public AlertCircleIcon() {
        this(16, 16, Color.BLACK);
    }

    public AlertCircleIcon(final int width, final int height, Color color) {
        super(width, height);
        this.color = color;
    }

    /**
     * Return the natural (default) width of the icon.
     *
     * @return The natural width.
     */
    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    /**
     * Return the natural (default) height of the icon.
     *
     * @return The natural height.
     */
    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    /**
     * Paint the icon.
     *
     * @param g The graphics.
     */
    @Override
    protected void paintShape(Graphics2D g) {
        {
            Paint paint = color;
            // The outer radius-8 circle and the inner radius-6 circle, both centered on (8, 8),
            // share one path and run in opposite directions. Under GeneralPath's default non-zero
            // winding rule this leaves the inner disc empty and fills a 2-unit ring; reversing
            // either circle would fill a solid disc.
            GeneralPath path = new GeneralPath();
            path.moveTo(8, 0);
            // Each quarter arc is one cubic with control points 0.5523 × radius from its ends: 8 −
            // 4.418278 = 3.581722 here. 8.881784e-16 is effectively 0.
            path.curveTo(3.581722, 0.0, 8.881784e-16, 3.581722, 0.0, 8.0);
            path.curveTo(8.881784e-16, 12.418278, 3.581722, 16.0, 8.0, 16.0);
            path.curveTo(12.418278, 16.0, 16.0, 12.418278, 16.0, 8.0);
            path.curveTo(16.0, 3.581722, 12.418278, 0.0, 8.0, 0.0);
            path.closePath();
            path.moveTo(8, 2);
            path.curveTo(11.313708, 2.0, 14.0, 4.6862917, 14.0, 8.0);
            path.curveTo(14.0, 11.313708, 11.313708, 14.0, 8.0, 14.0);
            path.curveTo(4.6862917, 14.0, 2.0, 11.313708, 2.0, 8.0);
            path.curveTo(2.0, 4.6862917, 4.6862917, 2.0, 8.0, 2.0);
            path.closePath();

            g.setPaint(paint);
            g.fill(path);
        }
        {
            // Both rectangles span x 7–9 on the center line: a 2-by-2 square at y 4–6, a gap of 1,
            // then a bar from y 7 to 12.
            Rectangle2D rect1 = new Rectangle2D.Double(7, 4, 2, 2);

            g.fill(rect1);

            Rectangle2D rect2 = new Rectangle2D.Double(7, 7, 2, 5);

            g.fill(rect2);
        }
    }
}
