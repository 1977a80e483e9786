/*
 * Draws an open padlock in one color on a 160 by 140 natural area. A single contour joins the
 * shackle and the rounded body. A keyhole, wound the opposite way, is left unfilled by the default
 * non-zero rule.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LockIcon2 extends ScalableIcon {

    private Color color;

    public LockIcon2(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        // The width of 160 is the body's right edge. The shackle starts at x 5, so the left margin
        // is 5 units.
        return 160;
    }

    @Override
    protected int getNaturalHeight() {
        return 140;
    }

    @Override
    protected void paintShape(Graphics2D g) {

        g.setPaint(color);
        GeneralPath gp;
        gp = new GeneralPath();
        // The shackle arch has outer radius 40 and inner radius 20, centered at (45, 40). Its left
        // leg stops at y 60, beside the body, and only the right leg (x 65 to 85) meets the body's
        // top edge, so the lock is drawn open.
        gp.moveTo(45.0, 0.0);
        gp.curveTo(43.78096, 0.0, 42.552143, 0.09130975, 41.320312, 0.26171875);
        gp.curveTo(22.204021, 2.0685408, 7.0685487, 17.204023, 5.2617188, 36.320312);
        gp.curveTo(5.0913086, 37.552143, 5.0, 38.78097, 5.0, 40.0);
        gp.lineTo(5.0, 60.0);
        gp.lineTo(25.0, 60.0);
        gp.lineTo(25.0, 40.0);
        gp.curveTo(25.0, 28.9543, 33.9543, 20.0, 45.0, 20.0);
        gp.curveTo(56.04569, 20.0, 65.0, 28.9543, 65.0, 40.0);
        gp.lineTo(65.0, 60.0);
        // Body corners are radius-15 curves whose control points sit at the corners, for example
        // at (50, 60) between (65, 60) and (50, 75).
        gp.curveTo(57.928932, 60.0, 50.0, 67.92893, 50.0, 75.0);
        gp.lineTo(50.0, 125.0);
        gp.curveTo(50.0, 132.07106, 57.929043, 140.0401, 65.0, 140.0);
        gp.lineTo(145.0, 140.0);
        gp.curveTo(152.07108, 140.0, 160.0, 132.07106, 160.0, 125.0);
        gp.lineTo(160.0, 75.0);
        gp.curveTo(160.0, 67.92893, 152.07108, 60.0, 145.0, 60.0);
        gp.lineTo(85.0, 60.0);
        gp.lineTo(85.0, 40.0);
        gp.curveTo(85.0, 17.90861, 67.09139, -2.0E-6, 45.0, 0.0);
        gp.closePath();
        // Keyhole: a round top of radius about 13.5 centered near (105, 96.8) over a stem 13.43
        // wide reaching y 123.44. It winds clockwise against the body, so it is cut out.
        gp.moveTo(104.99805, 83.3418);
        gp.curveTo(112.43406, 83.34179, 118.46484, 89.36889, 118.46484, 96.80664);
        gp.curveTo(118.46484, 101.79276, 115.74644, 106.13862, 111.7168, 108.4668);
        gp.lineTo(111.7168, 123.43555);
        gp.lineTo(98.2832, 123.43555);
        gp.lineTo(98.2832, 108.4668);
        gp.curveTo(94.25356, 106.13776, 91.5332, 101.79276, 91.5332, 96.80664);
        gp.curveTo(91.5332, 89.36889, 97.5629, 83.3418, 104.99805, 83.3418);
        gp.closePath();
        g.fill(gp);
    }
}
