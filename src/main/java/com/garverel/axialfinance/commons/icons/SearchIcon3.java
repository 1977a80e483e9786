/*
 * Fills three shapes on a 320-by-320 natural grid, all about 20 units thick, in a darkened version
 * of the caller's color. The first is a hollow outline made of a large rounded head at top left
 * and a long diagonal arm with stepped edges reaching the bottom right. Inside the head sits a
 * small hollow ring, and a rounded bar lies inside the arm. The paint is set once and shared by
 * all three fills, and each hollow shape keeps its opening through the winding direction of its
 * inner subpath.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class SearchIcon3 extends ScalableIcon {

    /**
     * Must not be null: paintShape calls darker() on it.
     */
    private final Color color;

    public SearchIcon3(final int width, final int height, Color color){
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
        return 320;
    }

    /**
     * Return the natural (default) height of the icon.
     *
     * @return The natural height.
     */
    @Override
    protected int getNaturalHeight(){
        return 320;
    }

    /**
     * Paint the icon.
     *
     * @param g The graphics.
     */
    @Override
    protected void paintShape(Graphics2D g){
        GeneralPath path;

        // Color.darker() scales each RGB component by 0.7 and keeps alpha, so a color of (200,
        // 100, 0) paints as (140, 70, 0).
        g.setPaint(color.darker());

        // The outer subpath starts at the bottom right and climbs the arm's lower edge in three
        // steps. It then goes round a near-circle of radius about 103 centered near (103, 103) and
        // returns along the arm's upper side via the corner at (316, 257).
        path = new GeneralPath();
        path.moveTo(261.891, 319.945);
        path.curveTo(259.292, 319.945, 256.78998, 318.933, 254.92099, 317.117);
        path.lineTo(252.40599, 314.673);
        path.lineTo(229.68399, 315.33002);
        path.curveTo(221.105, 315.527, 214.09, 308.846, 213.85199, 300.221);
        path.lineTo(213.512, 288.04102);
        path.lineTo(201.958, 288.37503);
        path.curveTo(201.81299, 288.37903, 201.663, 288.38104, 201.512, 288.38104);
        path.curveTo(193.11699, 288.38104, 186.359, 281.74005, 186.127, 273.26205);
        path.lineTo(185.79, 261.08804);
        path.lineTo(174.23499, 261.42206);
        path.curveTo(174.08098, 261.42606, 173.93999, 261.42807, 173.79799, 261.42807);
        path.curveTo(165.398, 261.42807, 158.63599, 254.78607, 158.40298, 246.30707);
        path.lineTo(157.72598, 221.98706);
        path.curveTo(155.63298, 219.86006, 151.96399, 216.38806, 148.01999, 212.75706);
        path.curveTo(144.122, 214.99806, 139.674, 216.21806, 135.124, 216.21806);
        path.curveTo(128.35199, 216.21806, 121.92799, 213.59807, 117.037994, 208.84106);
        path.curveTo(116.838, 208.64706, 116.645996, 208.44406, 116.463, 208.23407);
        path.curveTo(115.979996, 207.67706, 115.45599, 207.05907, 114.924995, 206.40607);
        path.curveTo(110.988, 206.86107, 107.021996, 207.09106, 103.065994, 207.09106);
        path.curveTo(75.51299, 207.09106, 49.612995, 196.31607, 30.134995, 176.74806);
        // The control points at x −10.047 lie outside the grid, but the curve does not. At t = 0.5
        // its x is (30.135 + 3 × −10.047 + 3 × −10.047 + 30.135) / 8 ≈ 0, so the leftmost point
        // just touches the edge.
        path.curveTo(-10.047005, 136.38606, -10.047005, 70.71206, 30.134995, 30.34906);
        path.curveTo(49.615, 10.78, 75.517, 0.004, 103.071, 0.004);
        path.curveTo(130.625, 0.004, 156.526, 10.78, 176.005, 30.348);
        path.curveTo(199.727, 54.176, 210.289, 87.649, 204.748, 120.715);
        path.curveTo(207.371, 124.795, 208.84601, 129.545, 208.982, 134.523);
        path.curveTo(209.099, 138.79199, 208.235, 142.935, 206.491, 146.681);
        path.lineTo(316.261, 257.12);
        path.curveTo(318.055, 258.926, 319.093, 261.347, 319.164, 263.891);
        path.lineTo(319.938, 291.629);
        path.curveTo(320.339, 306.311, 308.939, 318.592, 294.52298, 319.012);
        path.lineTo(262.17697, 319.942);
        path.curveTo(262.082, 319.944, 261.986, 319.945, 261.891, 319.945);
        path.closePath();
        // This inner subpath follows the outer one about 20 units in and runs the opposite way
        // round. The default non-zero winding rule therefore leaves everything inside it unfilled;
        // the head's inner radius is about 83 (y 20.00 to 187.09).
        path.moveTo(256.344, 294.554);
        path.curveTo(258.943, 294.554, 261.445, 295.567, 263.314, 297.383);
        path.lineTo(265.829, 299.827);
        path.lineTo(293.946, 299.018);
        path.curveTo(297.35303, 298.919, 300.048, 295.851, 299.94702, 292.18);
        path.lineTo(299.28302, 268.408);
        path.lineTo(187.876, 156.323);
        path.curveTo(186.37201, 154.80899, 185.39201, 152.854, 185.07701, 150.744);
        path.lineTo(184.69402, 148.17);
        path.curveTo(184.25102, 145.183, 185.17902, 142.155, 187.22302, 139.93199);
        path.curveTo(188.41202, 138.63799, 189.04002, 136.911, 188.99002, 135.07199);
        path.curveTo(188.94102, 133.284, 188.23802, 131.62599, 187.01202, 130.40298);
        path.curveTo(184.60503, 128.00499, 183.58102, 124.54798, 184.29303, 121.22498);
        path.curveTo(190.28003, 93.29798, 181.88303, 64.60098, 161.83003, 44.456985);
        path.curveTo(146.13303, 28.687984, 125.26503, 20.003986, 103.07004, 20.003986);
        path.curveTo(80.875046, 20.003986, 60.009, 28.688, 44.31, 44.457);
        path.curveTo(11.873001, 77.039, 11.873001, 130.055, 44.31, 162.636);
        path.curveTo(60.007, 178.406, 80.873, 187.089, 103.067, 187.089);
        path.curveTo(108.378, 187.089, 113.709, 186.576, 118.915, 185.567);
        path.curveTo(123.242004, 184.723, 127.607, 186.81801, 129.664, 190.715);
        path.curveTo(130.24, 191.80699, 130.033, 194.808, 134.866, 195.64099);
        path.curveTo(136.483, 195.92, 138.301, 195.54, 139.457, 194.31);
        path.lineTo(140.752, 192.841);
        path.curveTo(142.516, 190.841, 145.003, 189.628, 147.664, 189.472);
        path.curveTo(150.34, 189.318, 152.939, 190.227, 154.925, 192.005);
        path.curveTo(155.125, 192.185, 159.893, 196.45601, 164.752, 200.99501);
        path.curveTo(175.398, 210.94, 177.496, 213.30101, 177.62599, 218.02301);
        path.lineTo(178.273, 241.29501);
        path.lineTo(195.22, 240.80501);
        path.curveTo(197.896, 240.72101, 200.449, 241.71101, 202.377, 243.533);
        path.curveTo(204.30699, 245.356, 205.43199, 247.87201, 205.505, 250.52501);
        path.lineTo(205.996, 268.24902);
        path.lineTo(222.939, 267.75903);
        path.curveTo(225.616, 267.67303, 228.168, 268.66403, 230.095, 270.48703);
        path.curveTo(232.025, 272.30902, 233.15, 274.82404, 233.224, 277.47604);
        path.lineTo(233.719, 295.20505);
        path.lineTo(256.05298, 294.55905);
        path.curveTo(256.151, 294.555, 256.248, 294.554, 256.344, 294.554);
        path.closePath();
        g.fill(path);

        // Ring centered near (84.9, 85.3), with outer radius about 35 (y 50.15–120.43) and inner
        // radius about 15 (y 70.15–100.43). An opposite-running inner subpath cuts out the middle,
        // giving the same 20-unit thickness.
        path = new GeneralPath();
        path.moveTo(84.895, 120.428);
        path.curveTo(75.532, 120.428, 66.731995, 116.769005, 60.115997, 110.123);
        path.curveTo(46.484997, 96.428, 46.485996, 74.149, 60.115997, 60.459);
        path.curveTo(66.731995, 53.813, 75.534, 50.151, 84.897995, 50.151);
        path.curveTo(94.26199, 50.151, 103.063995, 53.812, 109.67999, 60.46);
        path.curveTo(123.30899, 74.15, 123.30699, 96.42799, 109.676994, 110.119);
        path.curveTo(103.062, 116.766, 94.261, 120.428, 84.895, 120.428);
        path.closePath();
        path.moveTo(84.898, 70.152);
        path.curveTo(80.893005, 70.152, 77.126, 71.721, 74.29, 74.57);
        path.curveTo(68.405, 80.481, 68.405, 90.1, 74.291, 96.013);
        path.curveTo(77.125, 98.86, 80.892, 100.428, 84.895004, 100.428);
        path.curveTo(88.9, 100.428, 92.666, 98.859, 95.50201, 96.01);
        path.curveTo(101.38801, 90.097, 101.38901, 80.48, 95.506004, 74.57);
        path.curveTo(92.671, 71.721, 88.903, 70.152, 84.898, 70.152);
        path.closePath();
        g.fill(path);

        // Bar 20 wide with semicircular ends of radius about 10, centered at (183.0, 183.8) and
        // (271.7, 272.9). It lies parallel to the arm, inside its opening; the lower end reaches y
        // 282.91, 10 below its end center.
        path = new GeneralPath();
        path.moveTo(271.669, 282.908);
        path.curveTo(269.103, 282.908, 266.536, 281.927, 264.582, 279.96298);
        path.lineTo(175.884, 190.86298);
        path.curveTo(171.988, 186.94897, 172.002, 180.61798, 175.916, 176.72098);
        path.curveTo(179.828, 172.82597, 186.161, 172.83698, 190.058, 176.75298);
        path.lineTo(278.75598, 265.85297);
        path.curveTo(282.65198, 269.76697, 282.63797, 276.09796, 278.72397, 279.99496);
        path.curveTo(276.773, 281.937, 274.221, 282.908, 271.669, 282.908);
        path.closePath();
        g.fill(path);
    }
}
