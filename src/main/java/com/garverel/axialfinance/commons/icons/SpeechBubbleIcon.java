/*
 * Paints two overlapping speech bubbles in one color on a 297 by 297 grid: a front bubble whose
 * tail points down-left and a rear bubble to its lower right whose tail points down-right. The
 * rear outline follows the front one at a fixed offset, which leaves a gap between them. The
 * natural-size overrides report the extent the coordinates are written in.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class SpeechBubbleIcon extends ScalableIcon {

    /**
     * Not final and only assigned in the constructor; it is applied once before both fills.
     */
    private Color color;

    public SpeechBubbleIcon(int desiredWidth, int desiredHeight, Color color) {
        super(desiredWidth, desiredHeight);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 297;
    }

    @Override
    protected int getNaturalHeight() {
        return 297;
    }

    @Override
    protected void paintShape(Graphics2D gr) {
        gr.setPaint(color);
        // java.awt.geom.GeneralPath 1
        java.awt.geom.GeneralPath svgShape = new java.awt.geom.GeneralPath();

        // Front bubble: a rounded body from x 0 to 237.608 and y 23.075 to 181.516, with a corner
        // radius of about 31.5 (237.608 - 206.093). Its tail runs from x 54.443 down to a rounded
        // tip near (64.356, 224.419) and back up to x 111.361.
        svgShape.moveTo(206.093, 181.516);

        // curveTo(x1, y1, x2, y2, x, y) means:
        // "create a cubic bez curve to (x,y), the control points are (x1,y1) and (x2,y2)"
        svgShape.curveTo(223.472, 181.516, 237.608, 167.378, 237.608, 150.001);
        svgShape.lineTo(237.608, 54.593);
        svgShape.curveTo(237.608, 37.214996, 223.472, 23.074999, 206.093, 23.074999);
        svgShape.lineTo(31.51, 23.074999);

        svgShape.curveTo(14.135, 23.075, 0, 37.215, 0, 54.593);

        svgShape.lineTo(0, 150.00099);

        svgShape.curveTo(0, 167.37799, 14.135, 181.51599, 31.51, 181.51599);

        svgShape.lineTo(54.443, 181.51599);
        svgShape.lineTo(54.443, 214.504);

        svgShape.curveTo(54.443, 218.51599, 56.859, 222.131, 60.564, 223.666);
        svgShape.curveTo(61.792, 224.173, 63.079998, 224.419, 64.356, 224.419);

        svgShape.curveTo(66.936005, 224.419, 69.473, 223.412, 71.37, 221.515);
        svgShape.lineTo(111.36101, 181.51599);

        svgShape.lineTo(206.093, 181.51599);
        svgShape.closePath();
        gr.fill(svgShape);

        // java.awt.geom.GeneralPath 2
        java.awt.geom.GeneralPath svgShape2 = new java.awt.geom.GeneralPath();
        // Rear bubble: the edge beside the front bubble runs at x 253.471 and y 197.379, each
        // 15.863 units past the front body's right edge of 237.608 and bottom of 181.516, which
        // leaves an even gap. Its left end at x 99.395 sits near the front tail, and its own tail
        // tips near (242.543, 273.924).
        svgShape2.moveTo(269.415, 105.583);
        svgShape2.lineTo(253.47101, 105.583);
        svgShape2.lineTo(253.47101, 150.001);
        svgShape2.curveTo(253.47101, 176.126, 232.218, 197.379, 206.09302, 197.379);
        svgShape2.lineTo(117.932014, 197.379);
        svgShape2.lineTo(99.39501, 215.92099);
        svgShape2.curveTo(101.62901, 228.90799, 112.96201, 238.823, 126.57601, 238.823);
        svgShape2.lineTo(203.33801, 238.823);
        svgShape2.lineTo(235.52902, 271.01898);
        svgShape2.curveTo(237.42502, 272.916, 239.96303, 273.92398, 242.54303, 273.92398);
        svgShape2.curveTo(243.81903, 273.92398, 245.10703, 273.675, 246.33504, 273.16797);
        svgShape2.curveTo(250.04004, 271.63297, 252.45503, 268.01898, 252.45503, 264.00797);
        svgShape2.lineTo(252.45503, 238.82196);
        svgShape2.lineTo(269.41605, 238.82196);
        svgShape2.curveTo(284.62704, 238.82196, 297.00104, 226.44395, 297.00104, 211.23096);
        svgShape2.lineTo(297.00104, 133.16995);
        svgShape2.curveTo(297, 117.959, 284.626, 105.583, 269.415, 105.583);
        svgShape2.closePath();
        gr.fill(svgShape2);
    }
}
