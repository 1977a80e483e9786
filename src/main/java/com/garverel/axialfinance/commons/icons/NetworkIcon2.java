/*
 * Paints a glyph of two vessel outlines on a 512 by 442 grid: a round-bottomed one on the left and
 * a tapered one on the right, each holding a wavy-topped fill. paintShape builds four GeneralPath
 * objects in a fixed order. The first two are filled in the constructor's color, then the last two
 * are filled over them in two fixed ARGB colors. Later fills paint on top of earlier ones, so
 * reordering the fills changes what shows where shapes overlap. The natural-size overrides report
 * the extent the hard-coded coordinates are written in, so they must change together with the path
 * data.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class NetworkIcon2 extends ScalableIcon {
    /**
     * Color for the first two paths only; the last two shapes use fixed colors instead.
     */
    private final Color color;

    public NetworkIcon2(int desiredWidth, int desiredHeight, Color color) {
        super(desiredWidth, desiredHeight);

        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 512;
    }

    @Override
    protected int getNaturalHeight() {
        // 442 rather than 512 because the lowest points of the paths sit at y = 441.906. The
        // rightmost endpoint is near x 507.2, and only a control point reaches about 514.
        return 442;
    }

    @Override
    protected void paintShape(Graphics2D gr) {
        // Used by the first two fills only; it is replaced before the third.
        gr.setPaint(color);
        // java.awt.geom.GeneralPath 1
        java.awt.geom.GeneralPath svgShape = new java.awt.geom.GeneralPath();
        // Outer contour of both vessels. It starts at the lower right of the tapered vessel and
        // climbs its side to the neck and the cap between y 54.371 and 117.91. It then drops to
        // the junction at (295.809, 201.186), goes over the left vessel's neck and cap, and runs
        // around its round bottom and along the shared base at y 441.903 back to the start.
        svgShape.moveTo(507.217, 379.754);
        svgShape.lineTo(411.696, 194.48);
        svgShape.lineTo(411.696, 117.91);
        svgShape.curveTo(427.868, 116.409, 440.572, 102.768, 440.572, 86.212);
        svgShape.curveTo(440.572, 68.655, 426.288, 54.371, 408.731, 54.371);
        svgShape.lineTo(302.234, 54.371);
        svgShape.curveTo(284.677, 54.371, 270.393, 68.655, 270.393, 86.212);
        svgShape.curveTo(270.393, 102.768, 283.096, 116.407, 299.268, 117.909);
        svgShape.lineTo(299.268, 194.479);
        svgShape.lineTo(295.809, 201.186);
        svgShape.curveTo(278.397, 172.167, 251.872, 149.044, 220.598, 135.912);
        svgShape.lineTo(220.598, 62.607);
        svgShape.curveTo(234.194, 58.981, 244.241, 46.565, 244.241, 31.841);
        // 7.10543e-15 is effectively 0, so the left cap's top edge lies on the grid's top edge.
        svgShape.curveTo(244.241, 14.284, 229.958, 7.10543e-15, 212.4, 7.10543e-15);
        svgShape.lineTo(105.904, 7.10543e-15);
        svgShape.curveTo(88.347, 7.10543e-15, 74.063, 14.284, 74.063, 31.841);
        svgShape.curveTo(74.063, 46.567, 84.115, 58.987, 97.716, 62.609);
        svgShape.lineTo(97.716, 135.907);
        svgShape.curveTo(70.152, 147.434, 46.539, 166.36, 29.144, 190.944);
        svgShape.curveTo(10.078, 217.89, 0.0, 249.637, 0.0, 282.755);
        svgShape.curveTo(0.0, 370.51, 71.395, 441.906, 159.151, 441.906);
        svgShape.curveTo(178.181, 441.906, 196.713, 438.585, 214.335, 432.051);
        svgShape.curveTo(221.862, 438.354, 231.423, 441.903, 241.629, 441.903);
        svgShape.lineTo(469.338, 441.903);
        svgShape.curveTo(484.325, 441.903, 497.928, 434.262, 505.729, 421.465);
        svgShape.curveTo(513.53, 408.668, 514.085, 393.074, 507.217, 379.754);
        svgShape.closePath();
        // Each moveTo after a closePath starts another subpath of the same shape. Under
        // GeneralPath's default non-zero winding rule, whether an inner subpath cuts a hole
        // depends on the direction it is traced. This one is the rounded band inside the right
        // cap, from x 288.719 to 422.249 and y 72.697 to 99.729.
        svgShape.moveTo(288.719, 86.213);
        svgShape.curveTo(288.719, 78.761, 294.782, 72.697, 302.235, 72.697);
        svgShape.lineTo(408.733, 72.697);
        svgShape.curveTo(416.187, 72.697, 422.249, 78.76, 422.249, 86.213);
        svgShape.curveTo(422.249, 93.665, 416.186, 99.729, 408.733, 99.729);
        svgShape.lineTo(302.235, 99.729);
        svgShape.curveTo(294.783, 99.728, 288.719, 93.665, 288.719, 86.213);
        svgShape.closePath();
        // Rounded band inside the left cap, from x 92.388 to 225.919 and y 18.326 to 45.358.
        svgShape.moveTo(92.388, 31.842);
        svgShape.curveTo(92.388, 24.39, 98.45, 18.326, 105.904, 18.326);
        svgShape.lineTo(212.403, 18.326);
        svgShape.curveTo(219.855, 18.326, 225.919, 24.389, 225.919, 31.842);
        svgShape.curveTo(225.919, 39.295, 219.857, 45.358, 212.403, 45.358);
        svgShape.lineTo(105.904, 45.358);
        svgShape.curveTo(98.45, 45.357, 92.388, 39.295, 92.388, 31.842);
        svgShape.closePath();
        // Left vessel's wall and upper interior. It is the band inside the outer round outline,
        // closed off underneath by a wavy line that runs from (250.799, 288.493) to (40.325,
        // 273.592). Below that it follows an inner arc that ends near (202.73, 416.699).
        svgShape.moveTo(159.155, 423.582);
        svgShape.curveTo(81.499, 423.58, 18.325, 360.406, 18.325, 282.755);
        svgShape.curveTo(18.325, 253.45, 27.238, 225.363, 44.103, 201.531);
        svgShape.curveTo(60.603, 178.211, 83.416, 160.645, 110.073, 150.728);
        svgShape.curveTo(113.661, 149.393, 116.041, 145.968, 116.041, 142.141);
        svgShape.lineTo(116.041, 63.683);
        svgShape.lineTo(202.273, 63.683);
        svgShape.lineTo(202.273, 142.14);
        svgShape.curveTo(202.273, 145.968, 204.652, 149.392, 208.239, 150.727);
        svgShape.curveTo(241.869, 163.246, 269.865, 188.674, 285.669, 220.858);
        svgShape.lineTo(250.799, 288.493);
        svgShape.curveTo(247.952, 287.282, 245.259, 285.935, 242.485, 284.538);
        svgShape.curveTo(232.289, 279.407, 220.733, 273.592, 198.761, 273.592);
        svgShape.curveTo(176.78, 273.592, 165.225, 279.408, 155.032, 284.542);
        svgShape.curveTo(145.448, 289.366, 137.171, 293.534, 119.543, 293.534);
        svgShape.curveTo(101.915, 293.534, 93.637, 289.367, 84.054, 284.542);
        svgShape.curveTo(73.86, 279.41, 62.305, 273.592, 40.325, 273.592);
        svgShape.curveTo(35.265, 273.592, 31.162, 277.694, 31.162, 282.755);
        svgShape.curveTo(31.162, 353.33, 88.579, 410.747, 159.154, 410.747);
        svgShape.curveTo(172.971, 410.747, 186.411, 408.576, 199.285, 404.299);
        svgShape.curveTo(199.792, 408.537, 200.933, 412.714, 202.73, 416.699);
        svgShape.curveTo(188.73, 421.267, 174.12, 423.582, 159.155, 423.582);
        svgShape.closePath();
        // Region under that wavy line and inside the inner arc, closed by the straight edge to
        // (242.377, 304.823); the third path below is drawn over roughly this same area.
        svgShape.moveTo(203.748, 379.754);
        svgShape.curveTo(203.082, 381.045, 202.508, 382.362, 201.981, 383.692);
        svgShape.curveTo(188.442, 389.482, 174.053, 392.422, 159.15, 392.422);
        svgShape.curveTo(101.928, 392.422, 54.801, 348.368, 49.904, 292.396);
        svgShape.curveTo(61.331, 293.621, 68.154, 297.056, 75.811, 300.911);
        svgShape.curveTo(86.005, 306.043, 97.56, 311.861, 119.54, 311.861);
        svgShape.curveTo(141.521, 311.861, 153.075, 306.045, 163.269, 300.911);
        svgShape.curveTo(172.853, 296.087, 181.13, 291.919, 198.758, 291.919);
        svgShape.curveTo(216.38, 291.919, 224.658, 296.085, 234.243, 300.909);
        svgShape.curveTo(236.853, 302.222, 239.511, 303.555, 242.377, 304.823);
        svgShape.closePath();
        // Inside of the right vessel, from its neck between x 317.593 and 393.371 down slanted
        // sides to a rounded base at y 423.576.
        svgShape.moveTo(490.08, 411.927);
        svgShape.curveTo(485.634, 419.222, 477.88, 423.576, 469.337, 423.576);
        svgShape.lineTo(241.628, 423.576);
        svgShape.curveTo(233.086, 423.576, 225.331, 419.221, 220.885, 411.927);
        svgShape.curveTo(216.439, 404.633, 216.122, 395.744, 220.036, 388.152);
        svgShape.lineTo(316.574, 200.903);
        svgShape.curveTo(317.243, 199.604, 317.593, 198.165, 317.593, 196.704);
        svgShape.lineTo(317.593, 118.054);
        svgShape.lineTo(393.371, 118.054);
        svgShape.lineTo(393.371, 196.704);
        svgShape.curveTo(393.371, 198.165, 393.72, 199.604, 394.39, 200.903);
        svgShape.lineTo(490.929, 388.152);
        svgShape.curveTo(494.844, 395.745, 494.527, 404.633, 490.08, 411.927);
        svgShape.closePath();
        // One fill covers every subpath of the first path in the constructor's color.
        gr.fill(svgShape);
        // java.awt.geom.GeneralPath 2
        java.awt.geom.GeneralPath svgShape2 = new java.awt.geom.GeneralPath();
        // Second path, in the same color, is the right vessel's fluid: a wavy top between about y
        // 265 and 279 over a body reaching y 410.748. The inner subpath that follows is bounded
        // below by the line at y 392.42, and the fourth path is drawn over nearly that same area.
        svgShape2.moveTo(479.581, 394.147);
        svgShape2.curveTo(479.564, 394.113, 479.541, 394.066, 479.522, 394.032);
        svgShape2.lineTo(420.045, 278.669);
        svgShape2.curveTo(419.121, 276.877, 417.631, 275.439, 415.808, 274.58);
        svgShape2.curveTo(414.649, 274.034, 413.526, 273.468, 412.403, 272.903);
        svgShape2.curveTo(405.302, 269.33, 397.256, 265.281, 381.887, 265.281);
        svgShape2.curveTo(366.502, 265.281, 358.454, 269.335, 351.354, 272.911);
        svgShape2.curveTo(345.066, 276.079, 340.099, 278.58, 329.079, 278.58);
        svgShape2.curveTo(318.048, 278.58, 313.08, 276.08, 306.79, 272.915);
        svgShape2.curveTo(306.052, 272.544, 305.313, 272.172, 304.567, 271.804);
        svgShape2.curveTo(300.085, 269.603, 294.666, 271.392, 292.381, 275.828);
        svgShape2.lineTo(231.498, 393.935);
        svgShape2.curveTo(229.553, 397.598, 229.684, 401.728, 231.833, 405.23);
        svgShape2.curveTo(232.84, 406.889, 235.81, 410.748, 241.622, 410.748);
        svgShape2.lineTo(469.334, 410.748);
        svgShape2.curveTo(475.144, 410.748, 478.103, 406.922, 479.132, 405.216);
        svgShape2.curveTo(480.143, 403.547, 482.125, 399.235, 479.581, 394.147);
        svgShape2.closePath();
        svgShape2.moveTo(252.896, 392.422);
        svgShape2.lineTo(252.896, 392.421);
        svgShape2.lineTo(304.577, 292.165);
        svgShape2.curveTo(310.483, 294.731, 317.814, 296.903, 329.082, 296.903);
        svgShape2.curveTo(344.456, 296.903, 352.502, 292.851, 359.6, 289.276);
        svgShape2.curveTo(365.891, 286.107, 370.86, 283.605, 381.89, 283.605);
        svgShape2.curveTo(392.907, 283.605, 397.876, 286.106, 404.165, 289.271);
        svgShape2.curveTo(404.494, 289.436, 404.821, 289.601, 405.15, 289.766);
        svgShape2.lineTo(458.075, 392.423);
        svgShape2.lineTo(252.896, 392.423);
        svgShape2.closePath();
        gr.fill(svgShape2);
        // java.awt.geom.GeneralPath 3
        java.awt.geom.GeneralPath svgShape3 = new java.awt.geom.GeneralPath();
        // Third path, spanning about x 50 to 242 and y 292 to 392, follows the lower-left region
        // traced in the first path; it is filled after the paint is switched, so it lies over the
        // first fill.
        svgShape3.moveTo(145.2687, 391.20602);
        svgShape3.curveTo(138.35141, 390.33777, 126.361336, 387.27548, 119.9891, 384.74957);
        svgShape3.curveTo(83.34534, 370.22433, 57.49335, 338.38818, 51.313095, 300.17664);
        svgShape3.curveTo(50.71721, 296.49237, 50.385597, 293.32205, 50.576183, 293.13147);
        svgShape3.curveTo(51.267918, 292.43973, 60.39604, 294.55746, 65.55342, 296.6062);
        svgShape3.curveTo(68.45963, 297.76068, 73.96554, 300.27155, 77.788765, 302.18594);
        svgShape3.curveTo(92.92941, 309.76727, 101.906265, 311.8427, 119.63306, 311.86032);
        svgShape3.curveTo(137.61128, 311.87823, 144.55612, 310.1849, 163.50986, 301.1623);
        svgShape3.curveTo(179.29955, 293.64587, 182.83183, 292.80435, 198.67633, 292.78433);
        svgShape3.curveTo(214.16855, 292.76474, 218.1183, 293.65353, 232.12312, 300.3105);
        svgShape3.curveTo(237.22673, 302.73642, 241.51143, 304.78995, 241.64467, 304.8739);
        svgShape3.curveTo(241.7779, 304.95792, 232.80544, 322.66617, 221.70583, 344.2257);
        svgShape3.lineTo(201.52473, 383.42487);
        svgShape3.lineTo(197.25212, 385.14755);
        svgShape3.curveTo(191.57393, 387.43698, 179.46542, 390.3773, 171.9912, 391.2817);
        svgShape3.curveTo(164.94676, 392.13412, 152.37903, 392.0985, 145.2687, 391.206);
        svgShape3.closePath();
        // ARGB int with hasalpha true, so the top byte is taken as alpha instead of being forced
        // opaque; this paint stays in effect until the next setPaint.
        gr.setPaint(new Color(-2135772494, true));
        gr.fill(svgShape3);
        // java.awt.geom.GeneralPath 4
        java.awt.geom.GeneralPath svgShape4 = new java.awt.geom.GeneralPath();
        // Fourth path, spanning about x 254 to 458 and y 284 to 392, lies over the inner subpath
        // of the second path.
        svgShape4.moveTo(253.98286, 391.31485);
        svgShape4.curveTo(254.11342, 390.9315, 265.58075, 368.57852, 279.46585, 341.6416);
        svgShape4.lineTo(304.7115, 292.66537);
        svgShape4.lineTo(309.3741, 294.2252);
        svgShape4.curveTo(319.79852, 297.71252, 334.01, 298.08878, 345.3692, 295.17813);
        svgShape4.curveTo(348.50244, 294.37527, 354.75113, 291.98068, 359.2552, 289.85678);
        svgShape4.curveTo(368.50052, 285.4971, 371.05038, 284.7159, 378.1259, 284.0753);
        svgShape4.curveTo(385.10138, 283.44373, 393.31277, 284.76248, 399.5469, 287.51553);
        svgShape4.lineTo(404.7773, 289.82532);
        svgShape4.lineTo(427.69287, 334.33167);
        svgShape4.curveTo(440.29642, 358.81015, 452.19235, 381.80212, 454.12827, 385.42496);
        svgShape4.lineTo(457.6481, 392.0119);
        svgShape4.lineTo(355.6968, 392.0119);
        svgShape4.curveTo(289.51364, 392.0119, 253.82878, 391.76736, 253.98286, 391.31488);
        svgShape4.closePath();
        // Second fixed ARGB color, used only for the last fill.
        gr.setPaint(new Color(1085452978, true));
        gr.fill(svgShape4);
    }
}
