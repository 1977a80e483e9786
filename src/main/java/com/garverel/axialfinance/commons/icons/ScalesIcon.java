/*
 * Fills seven separate shapes in the caller's color on a 60-by-60 natural grid: a small circle at
 * the top, a beam with two inverted-V hangers, two bowls below the hangers, a vertical post, and
 * two rounded bars at the bottom. Neighboring parts are kept about 2.07 units apart. Every part is
 * mirrored about x = 30, the middle of the grid, so edits to one side need matching edits to the
 * other.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Icon 'Scales'.
 */
public class ScalesIcon extends ScalableIcon {

    private Color color;

    public ScalesIcon(final int width, final int height, Color color){
        super(width, height);
        this.color = color;
    }

    /**
     * Return the natural (default) width of the icon.
     *
     * @return The natural width.
     */
    @Override
    protected int getNaturalWidth(){
        return 60;
    }

    /**
     * Return the natural (default) height of the icon.
     *
     * @return The natural height.
     */
    @Override
    protected int getNaturalHeight(){
        return 60;
    }

    /**
     * Paint the icon.
     *
     * @param g The graphics.
     */
    @Override
    protected void paintShape(Graphics2D g){
        // Set once here; every later fill relies on it.
        g.setPaint(color);
        {
            // Circle of diameter 6.20688 centered on (30, 5.17). Its bottom at y 8.28 stays 2.07
            // above the notch cut into the beam below.
            Ellipse2D ellipse = new Ellipse2D.Double(26.896480560302734, 2.068957567214966,
                    6.20688009262085, 6.20688009262085);
            g.fill(ellipse);
        }
        {
            // Lowest bar: x 16.55–43.45, y 56.90–60, flat along the grid's bottom edge. Its two
            // top corners are rounded by cubic quarter-arcs of radius about 2.07 (58.9654 −
            // 56.8964).
            GeneralPath path = new GeneralPath();
            path.moveTo(43.4482, 58.9654);
            path.lineTo(43.4482, 59.9998);
            path.lineTo(16.5517, 59.9998);
            path.lineTo(16.5517, 58.9654);
            path.curveTo(16.5517, 58.4166,
                    16.7697, 57.8904,
                    17.1577, 57.5024);
            path.curveTo(17.5457, 57.1144,
                    18.0719, 56.8964,
                    18.6206, 56.8964);
            path.lineTo(41.3792, 56.8964);
            path.curveTo(41.9279, 56.8964,
                    42.4542, 57.1144,
                    42.8422, 57.5024);
            path.curveTo(43.2302, 57.8904,
                    43.4482, 58.4166,
                    43.4482, 58.9654);
            path.closePath();
            g.fill(path);
        }
        {
            // Same rounded-top bar, narrower (x 19.66–40.34) and higher (y 51.72–54.83), leaving a
            // 2.07 gap above the lowest bar.
            GeneralPath path = new GeneralPath();
            path.moveTo(40.3447, 53.793);
            path.lineTo(40.3447, 54.8274);
            path.lineTo(19.6551, 54.8274);
            path.lineTo(19.6551, 53.793);
            path.curveTo(19.6551, 53.2442,
                    19.8731, 52.718,
                    20.2611, 52.33);
            path.curveTo(20.6491, 51.942,
                    21.1754, 51.724,
                    21.7241, 51.724);
            path.lineTo(38.2758, 51.724);
            path.curveTo(38.8245, 51.724,
                    39.3507, 51.942,
                    39.7387, 52.33);
            path.curveTo(40.1267, 52.718,
                    40.3447, 53.2442,
                    40.3447, 53.793);
            path.closePath();
            g.fill(path);
        }
        {
            // Post 4.14 wide centered on x 30, running from y 14.48 to 49.66. That leaves 2.07
            // below the beam's underside at 12.41 and 2.07 above the middle bar.
            GeneralPath path = new GeneralPath();
            path.moveTo(27.931, 14.4827);
            path.lineTo(32.0689, 14.4827);
            path.lineTo(32.0689, 49.655);
            path.lineTo(27.931, 49.655);
            path.closePath();
            g.fill(path);
        }
        {
            // Left bowl: flat rim at y 36.21 from x 0 to 22.76, rounded underneath down to y
            // 44.48, centered on x 11.38 under the left hanger's apex. 2.22045e-16 is effectively
            // 0.
            GeneralPath path = new GeneralPath();
            path.moveTo(14.4827, 44.4826);
            path.lineTo(8.27584, 44.4826);
            path.curveTo(6.08095, 44.4826,
                    3.97596, 43.6107,
                    2.42394, 42.0587);
            path.curveTo(0.871916, 40.5067,
                    2.22045e-16, 38.4017,
                    0.0, 36.2068);
            path.lineTo(22.7586, 36.2068);
            path.curveTo(22.7586, 38.4017,
                    21.8866, 40.5067,
                    20.3346, 42.0587);
            path.curveTo(18.7826, 43.6107,
                    16.6776, 44.4826,
                    14.4827, 44.4826);
            path.closePath();
            g.fill(path);
        }
        {
            // Right bowl is the left one shifted 37.2413 to the right, ending at x 60; its center
            // 48.62 mirrors 11.38 about x 30.
            GeneralPath path = new GeneralPath();
            path.moveTo(51.724, 44.4826);
            path.lineTo(45.5171, 44.4826);
            path.curveTo(43.3222, 44.4826,
                    41.2172, 43.6107,
                    39.6652, 42.0587);
            path.curveTo(38.1132, 40.5067,
                    37.2413, 38.4017,
                    37.2413, 36.2068);
            path.lineTo(59.9998, 36.2068);
            path.curveTo(59.9998, 38.4017,
                    59.1279, 40.5067,
                    57.5759, 42.0587);
            path.curveTo(56.0239, 43.6107,
                    53.9189, 44.4826,
                    51.724, 44.4826);
            path.closePath();
            g.fill(path);
        }
        {
            // One path holds the beam and both hangers. The top edge dips around the circle
            // between x 26.11 and 33.89, and the underside runs along y 12.41. Each hanger is an
            // inverted V outlined as a filled shape rather than stroked.
            GeneralPath path = new GeneralPath();
            path.moveTo(49.7523, 12.4138);
            path.lineTo(57.8585, 12.4138);
            path.curveTo(58.4696, 12.4132,
                    58.9648, 11.9179,
                    58.9654, 11.3069);
            path.curveTo(58.9712, 10.7243,
                    58.5177, 10.2403,
                    57.9361, 10.2082);
            path.lineTo(33.8865, 8.54791);
            path.curveTo(32.9171, 9.68772,
                    31.4962, 10.3445,
                    29.9999, 10.3445);
            path.curveTo(28.5036, 10.3445,
                    27.0828, 9.68772,
                    26.1134, 8.54791);
            path.lineTo(2.06896, 10.2082);
            path.curveTo(1.48549, 10.2382,
                    1.02928, 10.7226,
                    1.03448, 11.3069);
            path.curveTo(1.03161, 11.5961,
                    1.14665, 11.874,
                    1.3531, 12.0765);
            path.curveTo(1.55807, 12.2929,
                    1.84334, 12.4149,
                    2.14137, 12.4138);
            path.lineTo(10.2476, 12.4138);
            // Hanger legs stop at y 34.14, 2.07 above the bowl rims. The leg ends mirror about x
            // 30: 0.81 with 59.19 and 21.95 with 38.05.
            path.lineTo(0.806894, 34.1378);
            path.lineTo(3.06206, 34.1378);
            path.lineTo(11.3793, 15.0103);
            path.lineTo(19.6965, 34.1378);
            path.lineTo(21.9517, 34.1378);
            path.lineTo(12.511, 12.4138);
            path.lineTo(47.4888, 12.4138);
            path.lineTo(38.0482, 34.1378);
            path.lineTo(40.3033, 34.1378);
            path.lineTo(48.6206, 15.0103);
            path.lineTo(56.9378, 34.1378);
            path.lineTo(59.1929, 34.1378);
            path.closePath();
            g.fill(path);
        }
    }
}
