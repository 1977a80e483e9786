/*
 * Fills one fixed dark-blue outline drawn in a 160-by-160 natural grid; the no-argument
 * constructor requests a 16-by-16 size from ScalableIcon. Unlike the icons here that take a Color,
 * the fill is fixed inside paintShape. A single path carries both the outer shape and an opening
 * enclosed by it.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icon 'Bag'.
 */
public class BagIcon extends ScalableIcon {

    public BagIcon() {
        this(16, 16);
    }

    /**
     * Width and height go straight to ScalableIcon; the natural grid stays 160 by 160 whatever
     * they are.
     */
    public BagIcon(final int width, final int height){
        super(width, height);
    }

    /**
     * Return the natural (default) width of the icon.
     *
     * @return The natural width.
     */
    @Override
    protected int getNaturalWidth(){
        return 160;
    }

    /**
     * Return the natural (default) height of the icon.
     *
     * @return The natural height.
     */
    @Override
    protected int getNaturalHeight(){
        return 160;
    }

    /**
     * Paint the icon.
     *
     * @param g The graphics.
     */
    @Override
    protected void paintShape(Graphics2D g){
        GeneralPath path;

        // The first subpath is the outer outline, spanning roughly x 20–143 and y 10–150 of the
        // grid. It mixes quadratic curves with a few straight edges and ends within rounding of
        // its start point before closePath.
        path = new GeneralPath();
        path.moveTo(37.409725, 100.79458);
        path.lineTo(45.88918, 48.081627);
        path.quadTo(47.585068, 37.859726, 46.858257, 35.153927);
        path.quadTo(46.212208, 32.347916, 41.44756, 30.644266);
        path.quadTo(34.583244, 28.038685, 35.63308, 21.62494);
        path.quadTo(36.35989, 17.115276, 39.832428, 14.710119);
        path.quadTo(43.304966, 12.304968, 49.11945, 12.304968);
        path.quadTo(51.057606, 12.304968, 58.648735, 12.605596);
        path.lineTo(63.494137, 12.605596);
        path.quadTo(76.89975, 12.505377, 79.24169, 12.40515);
        path.quadTo(81.58363, 12.204703, 95.95833, 10.601286);
        path.quadTo(100.72296, 9.999996, 104.5993, 9.999996);
        path.quadTo(117.8434, 9.999996, 127.13042, 16.714384);
        path.quadTo(143.28175, 28.33929, 139.16316, 53.593407);
        path.quadTo(135.93289, 74.03722, 121.31593, 86.36363);
        path.quadTo(107.587296, 97.88833, 90.709145, 97.88833);
        path.quadTo(86.42904, 97.88833, 80.291534, 97.18683);
        path.quadTo(77.061264, 96.8862, 76.2537, 96.8862);
        path.quadTo(73.91175, 96.8862, 73.34646, 100.19329);
        path.lineTo(73.2657, 100.79457);
        path.lineTo(71.16602, 117.22979);
        path.quadTo(70.60073, 122.0401, 71.40828, 124.44525);
        path.quadTo(72.29661, 126.75019, 75.76914, 129.25557);
        path.quadTo(80.45303, 132.76308, 79.80698, 136.87189);
        path.quadTo(78.83789, 143.1854, 70.51996, 146.59271);
        path.quadTo(62.20201, 150.0, 47.988834, 150.0);
        path.quadTo(18.10886, 150.0, 20.127777, 137.27272);
        path.quadTo(20.612318, 134.2663, 22.146694, 132.66286);
        path.quadTo(23.76183, 131.05943, 29.011013, 128.05298);
        path.quadTo(32.24128, 126.148895, 33.21036, 122.74161);
        path.quadTo(34.2602, 119.3343, 37.409706, 100.79457);
        path.closePath();
        // This subpath lies inside the first and runs the opposite way round. Under GeneralPath's
        // default non-zero winding rule it is therefore cut out as a hole of about x 78–105, y
        // 31–76; tracing it in the same direction as the outer outline would fill it in.
        path.moveTo(84.41012, 35.354355);
        path.lineTo(78.91866, 69.42737);
        path.quadTo(78.272606, 73.33575, 79.48396, 74.13746);
        path.quadTo(81.66439, 75.54047, 85.21769, 75.54047);
        path.quadTo(90.54763, 75.54047, 94.74698, 71.83252);
        path.quadTo(100.88448, 66.52114, 102.903404, 53.994293);
        path.quadTo(105.003075, 40.966377, 99.75389, 35.153923);
        path.quadTo(96.52363, 31.44598, 91.03217, 31.44598);
        path.quadTo(85.056175, 31.44598, 84.410126, 35.35435);
        path.closePath();
        // new Color(0x84) reads the int as 0xRRGGBB, giving red 0, green 0, blue 132, fully
        // opaque.
        g.setPaint(new Color(0x84));
        g.fill(path);
    }
}
