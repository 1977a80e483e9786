/*
 * Paints a chain-link glyph in one caller-supplied color as two filled cubic-Bezier outlines. The
 * natural-size overrides report the 512 by 512 extent that the hard-coded coordinates are written
 * in, so changing either means changing the other. The second outline is close to the first turned
 * half a turn about the centre (256, 256). For example, the first starts at (35.1483, 476.853) and
 * the second passes through (476.853, 35.1467).
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LinkIcon extends ScalableIcon {
    /**
     * Fill color for both outlines; it is set once in the constructor and applied before either
     * fill.
     */
    private final Color color;

    public LinkIcon(int desiredWidth, int desiredHeight, Color color) {
        super(desiredWidth, desiredHeight);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        // The paths span roughly 0 to 512 on both axes, with control points reaching to about
        // -11.7 and 523.7.
        return 512;
    }

    @Override
    protected int getNaturalHeight() {
        return 512;
    }

    @Override
    protected void paintShape(Graphics2D gr) {
        // Set once here so both fills below use the same color.
        gr.setPaint(color);

        // java.awt.geom.GeneralPath 1
        java.awt.geom.GeneralPath svgShape = new java.awt.geom.GeneralPath();
        // First link, covering the lower-left part of the grid; it is closed and filled before the
        // second path is built.
        svgShape.moveTo(35.1483, 476.853);
        svgShape.curveTo(-11.715698, 429.989, -11.715698, 354.011, 35.1473, 307.147);
        svgShape.lineTo(135.441, 206.853);
        svgShape.curveTo(183.918, 158.37799, 261.158, 162.866, 305.14697, 206.853);
        svgShape.curveTo(312.51297, 214.219, 318.51898, 222.369, 323.45197, 230.97499);
        svgShape.lineTo(305.14697, 249.28);
        svgShape.curveTo(293.13898, 261.286, 279.10196, 257.06, 268.97296, 256.844);
        svgShape.curveTo(267.10495, 254.209, 265.08597, 251.646, 262.71997, 249.28);
        svgShape.curveTo(240.14897, 226.707, 201.45497, 225.692, 177.86697, 249.28);
        svgShape.curveTo(174.36397, 252.783, 79.70127, 347.44598, 77.57527, 349.572);
        svgShape.curveTo(54.17627, 372.97098, 54.17627, 411.026, 77.57527, 434.425);
        svgShape.curveTo(100.97397, 457.82397, 139.02898, 457.82397, 162.42798, 434.425);
        svgShape.lineTo(228.72098, 368.132);
        svgShape.curveTo(239.32797, 370.04898, 264.45398, 381.554, 305.90198, 375.636);
        svgShape.curveTo(305.61798, 375.925, 305.43497, 376.271, 305.14798, 376.559);
        svgShape.lineTo(204.854, 476.853);
        svgShape.curveTo(157.99, 523.71497, 82.01231, 523.71497, 35.1483, 476.853);
        svgShape.closePath();
        gr.fill(svgShape);
        // java.awt.geom.GeneralPath 2
        java.awt.geom.GeneralPath svgShape2 = new java.awt.geom.GeneralPath();
        // Second link, covering the upper-right part. Each link is filled on its own, so where the
        // two overlap the same color is simply painted twice.
        svgShape2.moveTo(199.081, 312.918);
        svgShape2.curveTo(191.715, 305.553, 185.709, 297.402, 180.776, 288.798);
        svgShape2.lineTo(199.081, 270.493);
        svgShape2.curveTo(211.08699, 258.48502, 225.124, 262.711, 235.25299, 262.927);
        svgShape2.curveTo(237.12099, 265.564, 239.13998, 268.127, 241.506, 270.493);
        svgShape2.curveTo(264.079, 293.066, 302.771, 294.08102, 326.359, 270.493);
        svgShape2.curveTo(329.87, 266.98203, 432.37402, 164.47801, 434.42502, 162.427);
        svgShape2.curveTo(457.824, 139.028, 457.824, 100.97301, 434.42502, 77.5737);
        svgShape2.curveTo(411.02603, 54.174698, 372.971, 54.174698, 349.57202, 77.5737);
        svgShape2.lineTo(275.505, 151.64099);
        svgShape2.curveTo(264.898, 149.72398, 239.772, 138.21799, 198.324, 144.137);
        svgShape2.curveTo(198.608, 143.84799, 198.793, 143.5, 199.08, 143.21199);
        svgShape2.lineTo(307.147, 35.1467);
        svgShape2.curveTo(354.011, -11.715298, 429.989, -11.715298, 476.853, 35.1467);
        svgShape2.curveTo(523.71497, 82.0107, 523.71497, 157.988, 476.853, 204.852);
        svgShape2.lineTo(368.787, 312.918);
        svgShape2.curveTo(321.211, 360.494, 244.05598, 357.894, 199.081, 312.918);
        svgShape2.closePath();
        gr.fill(svgShape2);
    }
}
