/*
 * Fills, in one colour, the area between a circle 120 units across and an inner outline. The inner
 * outline follows a smaller circle only at the bottom and otherwise traces an irregular contour.
 * paintShape puts both outlines into one GeneralPath and fills it once. It relies on the two
 * outlines running in opposite directions, so that the space inside the inner outline stays
 * unpainted. The natural-size overrides report the same 120 by 120 box the coordinates use, and
 * the colour is the only state kept between paints.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CircleRingIcon extends ScalableIcon {
    /**
     * Colour set on the Graphics2D before the path is built; stored exactly as passed to the
     * constructor.
     */
    private Color ringColor;

    public CircleRingIcon(int width, int height, Color ringColor) {
        super(width, height);
        this.ringColor = ringColor;
    }

    @Override
    protected int getNaturalWidth() {
        // Equals the outer circle's diameter: centre (60, 60) and radius 60, so the path touches
        // all four sides of the box.
        return 120;
    }

    @Override
    protected int getNaturalHeight() {
        return 120;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // Set before the fill and not restored afterwards, so this paint stays active on the
        // caller's Graphics2D.
        g.setPaint(this.ringColor);
        GeneralPath path = new GeneralPath();

        // Outer outline: four cubic curves, each a quarter circle of radius 60 around (60, 60),
        // running top, left, bottom, right and back to the top. Each control point sits 33.139
        // units from its end point (60 − 26.861). That is 0.5523 of the radius, the usual constant
        // for approximating a quarter circle with one cubic curve.
        path.moveTo(60, 0);
        path.curveTo(26.861065, 0, 1e-6, 26.861063, 1e-6, 60);
        path.curveTo(1e-6, 93.13893, 26.861065, 120, 60, 120);
        path.curveTo(93.13894, 120, 120, 93.13893, 120, 60);
        path.curveTo(120, 26.861063, 93.13894, 0, 60, 0);
        path.closePath();

        // The inner outline starts 6.072 units above the outer circle's lowest point and runs the
        // other way round: bottom, left, top, right. Under GeneralPath's default non-zero winding
        // rule, points inside both outlines get a count of zero and stay unpainted. Where the
        // inner edge is circular, the painted band is therefore about 6 units thick. If both
        // outlines ran the same way, the whole disc would be filled.
        path.moveTo(60, 113.92796);
        // Quarter arc of radius 53.928 from the bottom to the left edge. Its control offset,
        // 29.743 (60 − 30.257), is again about 0.55 of the radius.
        path.curveTo(30.257292, 113.92796, 6.072042, 89.74271, 6.072042, 60);
        // From here until the closing arc, the inner edge stops following a circle and traces an
        // irregular contour. It comes within 5.66 units of the top, passes near the centre at
        // (56.7, 59.28) and dips to y 111.56 close to the bottom. Everything inside the outer
        // circle but outside this contour is painted, so the filled area widens wherever the
        // contour pulls away from the ring.
        path.curveTo(6.072042, 48.16466, 9.982848, 37.15266, 16.466553, 28.301886);
        path.curveTo(18.113207, 27.37564, 19.245283, 25.831902, 21.61235, 26.346483);
        path.curveTo(21.61235, 26.758148, 21.921099, 27.581474, 21.921099, 27.787306);
        path.curveTo(23.053173, 27.581474, 23.67067, 26.552315, 23.979418, 25.317322);
        path.curveTo(25.728989, 27.066895, 23.876501, 29.84562, 23.259007, 31.5952);
        path.curveTo(29.331047, 32.418518, 27.272728, 28.198969, 28.096056, 24.59691);
        path.curveTo(28.816467, 21.406515, 34.373928, 20.068607, 33.447685, 16.054886);
        path.curveTo(31.698114, 15.746138, 30.05146, 16.157803, 28.404804, 16.981129);
        path.curveTo(28.30189, 16.775297, 28.30189, 16.569466, 28.30189, 16.260717);
        path.curveTo(30.257292, 14.92281, 32.212696, 13.687819, 34.271015, 12.452827);
        path.curveTo(37.770157, 12.349912, 38.49057, 15.540305, 34.88851, 16.878212);
        path.curveTo(33.653522, 20.891935, 38.49057, 18.627785, 39.725563, 18.113205);
        path.curveTo(41.166386, 17.392794, 40.960552, 17.18696, 42.81304, 16.878212);
        path.curveTo(44.459698, 16.569466, 45.694687, 17.084044, 47.135513, 16.260717);
        path.curveTo(45.797607, 20.583187, 40.343063, 20.583187, 37.975994, 23.876497);
        path.curveTo(34.579765, 28.816463, 43.32762, 27.272724, 46.106354, 25.008572);
        path.curveTo(47.855927, 23.567749, 48.370506, 21.097765, 50.01716, 19.96569);
        path.curveTo(51.97256, 18.627783, 54.648376, 19.656944, 55.162956, 16.981129);
        path.curveTo(55.265873, 16.363632, 53.413383, 12.761575, 53.31047, 12.349911);
        path.curveTo(52.28131, 9.879928, 50.943405, 10.188676, 53.31047, 7.307029);
        path.curveTo(52.692974, 7.4099445, 52.07548, 7.204113, 51.457985, 7.204113);
        path.curveTo(51.457985, 6.998281, 51.457985, 6.792449, 51.457985, 6.483702);
        path.curveTo(54.33963, 6.072038, 57.22128, 5.660374, 60.308758, 5.660374);
        path.curveTo(63.08749, 5.660374, 65.86622, 5.866206, 68.54204, 6.27787);
        path.curveTo(70.497444, 7.5128613, 71.93826, 9.468264, 73.79075, 11.320751);
        path.curveTo(79.14238, 16.569466, 71.01202, 14.92281, 71.62952, 18.7307);
        path.curveTo(71.93826, 20.891933, 74.61408, 19.75986, 72.76159, 23.05317);
        path.curveTo(71.73243, 24.905657, 69.26244, 25.214405, 69.67411, 27.478556);
        path.curveTo(65.45456, 28.198967, 63.08749, 24.699825, 58.867935, 26.346481);
        path.curveTo(56.809616, 27.169807, 54.545464, 28.4048, 54.030884, 30.360199);
        path.curveTo(53.31047, 33.756428, 56.089203, 33.447678, 58.25044, 35.19725);
        path.curveTo(60.102924, 36.63808, 59.897095, 36.63808, 59.382515, 39.72556);
        path.curveTo(58.97085, 42.504288, 59.07377, 43.63636, 56.397953, 44.66552);
        path.curveTo(55.16296, 45.07718, 53.516304, 44.87135, 52.38423, 45.59176);
        path.curveTo(52.075485, 45.7976, 51.66382, 47.44425, 51.14924, 47.85592);
        path.curveTo(49.708416, 48.88507, 45.385944, 48.473408, 46.51802, 51.66381);
        path.curveTo(48.164677, 51.86964, 49.09092, 50.94339, 50.531742, 50.94339);
        path.curveTo(53.61922, 50.84048, 51.972565, 51.35506, 54.030884, 53.00171);
        path.curveTo(56.295036, 54.751278, 59.588345, 54.95712, 62.367077, 56.089188);
        path.curveTo(63.704983, 56.706688, 64.631226, 57.735847, 66.277885, 57.530006);
        path.curveTo(66.68955, 60.102905, 64.52831, 60.720406, 62.469994, 61.3379);
        path.curveTo(59.382515, 62.26415, 58.456272, 62.05832, 56.7067, 59.279587);
        path.curveTo(54.442547, 55.883358, 53.927967, 56.912518, 49.6055, 56.397938);
        path.curveTo(47.753014, 56.295017, 42.813046, 55.67753, 41.578056, 54.2367);
        path.curveTo(40.137234, 52.384216, 41.886803, 49.811317, 43.430542, 48.782158);
        path.curveTo(45.900524, 47.03259, 46.51802, 47.44425, 47.958843, 44.974266);
        path.curveTo(49.81133, 42.195538, 49.81133, 43.121777, 52.384228, 41.989708);
        path.curveTo(54.545464, 41.063457, 56.295033, 39.62264, 56.192116, 37.049736);
        path.curveTo(54.751293, 36.740986, 54.03088, 35.403088, 54.03088, 34.065178);
        // The only straight segment of the inner outline; every other step is a cubic curve.
        path.lineTo(51.45798, 33.138927);
        path.curveTo(51.663815, 34.271008, 55.06004, 42.813026, 50.222992, 40.44597);
        path.curveTo(48.370506, 39.51972, 50.222992, 31.28645, 45.18011, 32.933098);
        path.curveTo(45.385944, 35.300167, 44.562614, 35.711826, 42.91596, 37.049736);
        path.curveTo(40.548893, 39.108055, 40.445976, 37.049736, 41.166386, 40.137215);
        path.curveTo(41.783882, 42.195534, 43.224705, 41.886784, 42.40138, 44.562603);
        path.curveTo(41.989716, 46.312172, 39.416817, 46.415085, 41.680965, 48.679234);
        path.curveTo(40.54889, 48.885063, 39.416813, 48.782154, 38.49057, 48.370495);
        path.curveTo(35.711838, 51.149223, 37.255577, 51.972546, 36.123505, 55.471695);
        path.curveTo(34.99143, 59.073746, 30.360212, 60.102905, 27.890228, 62.675804);
        path.curveTo(23.670673, 67.1012, 22.538597, 78.524864, 28.507723, 81.81818);
        path.curveTo(33.13894, 84.391075, 37.770157, 81.92109, 42.401375, 83.67067);
        path.curveTo(45.488853, 84.80274, 46.415096, 86.65523, 46.82676, 89.639786);
        path.curveTo(47.238422, 93.03602, 50.222984, 94.99142, 50.737564, 99.108055);
        path.curveTo(51.04631, 102.50427, 50.84048, 104.76843, 53.10463, 107.444244);
        path.curveTo(54.236706, 108.67924, 56.500854, 110.84048, 58.14751, 111.56088);
        path.curveTo(60.926243, 112.692955, 61.74957, 111.45796, 64.11664, 110.32589);
        path.curveTo(64.939964, 110.01714, 66.27787, 109.70839, 67.101204, 109.39964);
        path.curveTo(69.15952, 108.37048, 68.23328, 109.19381, 69.36536, 107.444244);
        path.curveTo(70.49743, 105.79759, 71.01201, 103.842186, 72.452835, 102.19553);
        path.curveTo(74.40824, 100.24013, 75.025734, 99.622635, 76.05489, 97.049736);
        path.curveTo(76.87822, 95.09434, 76.98114, 93.03602, 77.80447, 90.87478);
        path.curveTo(78.62779, 88.81646, 80.68611, 86.96398, 81.81819, 85.21441);
        path.curveTo(83.053185, 83.361916, 83.46484, 80.89194, 84.90567, 79.24528);
        path.curveTo(83.053185, 79.3482, 79.75987, 80.06861, 77.90739, 79.45111);
        path.curveTo(75.84907, 78.7307, 75.43741, 76.46655, 73.99658, 74.81989);
        path.curveTo(71.73243, 71.835335, 67.71871, 67.30703, 67.92454, 63.087482);
        path.curveTo(69.365364, 62.88164, 73.68783, 70.70326, 74.614075, 72.247);
        path.curveTo(77.70155, 76.7753, 79.75987, 75.43739, 83.7736, 73.5849);
        path.curveTo(85.729004, 72.65866, 93.65353, 68.13036, 90.360214, 65.24871);
        path.curveTo(88.19898, 63.39622, 79.55404, 68.23327, 80.480286, 62.88164);
        path.curveTo(83.97943, 62.778732, 88.19898, 62.572903, 91.69813, 61.85248);
        path.curveTo(93.4477, 61.543743, 94.78561, 60.514584, 96.53518, 60.720413);
        path.curveTo(96.843925, 60.720413, 97.56434, 62.36706, 98.18184, 62.572903);
        path.curveTo(99.108086, 62.88164, 100.65182, 62.572903, 101.680984, 62.572903);
        path.curveTo(101.88682, 65.042885, 105.07722, 72.14408, 108.37052, 71.320755);
        path.curveTo(108.576355, 65.86622, 108.37052, 60.823334, 109.70842, 55.574615);
        path.curveTo(111.04633, 55.368786, 112.48715, 55.471706, 113.92798, 55.471706);
        // The contour rejoins the circular part at the right edge. This point lies 54.031 units
        // right of the centre, about 0.1 outside the 53.928 radius, so the closing arc starts
        // almost where a true quarter circle would.
        path.curveTo(114.03089, 56.809605, 114.03089, 58.250435, 114.03089, 59.691257);
        // Final quarter arc back to the starting point (60, 113.928). Because the arc ends exactly
        // there, closePath adds no visible segment.
        path.curveTo(113.92796, 89.74271, 89.74271, 113.92796, 60, 113.92796);
        path.closePath();

        // Both outlines are filled in one call. Filling them one at a time would paint the inner
        // region as well instead of leaving it open.
        g.fill(path);
    }

}
