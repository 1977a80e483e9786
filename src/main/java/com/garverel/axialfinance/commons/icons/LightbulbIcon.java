/*
 * Draws a light bulb with nine rays in one color on a 456 by 456 natural area. The bulb is a
 * single path with an outer outline, an inner opening and three slots, filled at once so that the
 * non-zero winding rule cuts the inner contours out. Each ray is then filled as its own rounded
 * bar: one vertical bar above the bulb and four pairs mirrored across the bulb's axis near x
 * 227.94. Every bar is 15 units thick with a 42-unit straight stretch.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LightbulbIcon extends ScalableIcon {

    /**
     * Final, so every subpath uses the color fixed at construction.
     */
    private final Color color;

    public LightbulbIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        // The square 456 space holds every coordinate below. The base reaches y 455.88, and the
        // side rays span x 39.7 to 416.18, which is 188.24 either side of x 227.941.
        return 456;
    }

    @Override
    protected int getNaturalHeight() {
        return 456;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        GeneralPath path;
        path = new GeneralPath();
        // Outer outline of the glass and base. It climbs the right side from (321.218, 257.555),
        // curves over the top and down the left, narrows into the base at x 174.693 to 281.339,
        // and closes back up the right.
        path.moveTo(321.218,257.555);
        path.curveTo(336.73398,237.095,344.935,212.674,344.935,186.931);
        path.curveTo(344.935,155.368,332.556,125.78,310.078,103.617);
        path.curveTo(287.604,81.459,257.81702,69.493,226.25,69.949);
        path.curveTo(195.659,70.381996,166.838,82.657,145.09601,104.513);
        path.curveTo(123.35501,126.368,111.229004,155.254,110.951004,185.84799);
        path.curveTo(110.713005,212.07599,118.962006,236.93599,134.806,257.742);
        path.curveTo(160.52701,291.518,174.693,332.891,174.693,374.24);
        path.lineTo(174.693,419.48398);
        path.curveTo(174.693,439.55298,191.01999,455.87997,211.08899,455.87997);
        path.lineTo(244.943,455.87997);
        path.curveTo(265.012,455.87997,281.339,439.55197,281.339,419.48398);
        path.lineTo(281.339,374.24298);
        path.curveTo(281.34,332.43698,295.03,292.086,321.218,257.555);
        path.closePath();
        // Inner opening of the glass. Its left side runs upward while the outer outline's right
        // side runs upward, so the two wind in opposite directions. Their winding sums to zero,
        // and this area stays unfilled.
        path.moveTo(146.73999,248.655);
        path.curveTo(132.93199,230.523,125.74299,208.85199,125.94999,185.985);
        path.curveTo(126.44899,131.05,171.538,85.725,226.46199,84.948);
        path.curveTo(254.01498,84.577995,279.955,94.983,299.546,114.299995);
        path.curveTo(319.143,133.621,329.935,159.416,329.935,186.932);
        path.curveTo(329.935,209.37401,322.788,230.66101,309.266,248.492);
        path.curveTo(281.673,284.877,266.81598,327.325,266.208,371.422);
        path.lineTo(189.672,371.422);
        path.curveTo(189.045,327.753,173.855,284.261,146.74,248.655);
        path.closePath();
        // First slanted slot in the base. Like the opening, it winds against the outer outline, so
        // it is cut out and shows as a gap across the base, not a filled band.
        path.moveTo(189.693,414.401);
        path.lineTo(189.693,408.329);
        path.lineTo(266.34,417.11002);
        path.lineTo(266.34,419.484);
        path.curveTo(266.34,420.734,266.21,421.952,266.004,423.143);
        path.closePath();
        // Second base slot, a straight band from y 386.422 down to a slanted lower edge. It is cut
        // out by the same opposite winding.
        path.moveTo(189.693,393.231);
        path.lineTo(189.693,386.422);
        path.lineTo(266.34,386.422);
        path.lineTo(266.34,402.012);
        path.closePath();
        // Slot nearest the rounded bottom of the base. It also winds against the outer outline and
        // is left unfilled.
        path.moveTo(211.08899,440.88098);
        path.curveTo(203.03198,440.88098,196.00699,436.40097,192.35799,429.804);
        path.lineTo(256.925,437.201);
        path.curveTo(253.50398,439.522,249.37999,440.87997,244.94398,440.87997);
        path.lineTo(211.08899,440.87997);
        path.closePath();
        // All contours are filled in one call. Filling them one at a time would paint the opening
        // and slots solid, because the winding rule only cancels contours that share a path.
        g.fill(path);

        GeneralPath generalPath;
        generalPath = new GeneralPath();
        // Vertical ray above the bulb, x 220.441 to 235.441, y 0 to 57, with round ends of radius
        // 7.5. Each cubic quarter-arc puts its control points 4.142 from the endpoints, 0.5523 of
        // the radius. For example, 227.941 + 4.142 = 232.083 in the first curve.
        generalPath.moveTo(227.941f, 57f);
        generalPath.curveTo(232.083f, 57f, 235.441f, 53.642f, 235.441f, 49.5f);
        generalPath.lineTo(235.441f, 7.5f);
        generalPath.curveTo(235.441f, 3.3579998f, 232.083f, 0.0f, 227.941f, 0.0f);
        generalPath.curveTo(223.799f, 0.0f, 220.441f, 3.358f, 220.441f, 7.5f);
        generalPath.lineTo(220.441f, 49.5f);
        generalPath.curveTo(220.441f, 53.642f, 223.799f, 57f, 227.941f, 57f);
        generalPath.closePath();
        g.fill(generalPath);


        GeneralPath generalPath2;
        generalPath2 = new GeneralPath();
        // Upper-left ray, tilted 30 degrees from vertical. Its straight side runs from (165.056,
        // 64.321) to (144.066, 27.961), a change of 21 by 36.36, which is 42 long. It mirrors the
        // upper-right ray across x 227.941.
        generalPath2.moveTo(152.065f, 71.82f);
        generalPath2.curveTo(153.455f, 74.227f, 155.975f, 75.572f, 158.567f, 75.572f);
        generalPath2.curveTo(159.839f, 75.572f, 161.129f, 75.248f, 162.31f, 74.566f);
        generalPath2.curveTo(165.897f, 72.495f, 167.127f, 67.908005f, 165.056f, 64.321f);
        generalPath2.lineTo(144.066f, 27.960999f);
        generalPath2.curveTo(141.99399f, 24.373f, 137.40799f, 23.144f, 133.821f, 25.214998f);
        generalPath2.curveTo(130.234f, 27.286f, 129.004f, 31.872997f, 131.075f, 35.46f);
        generalPath2.closePath();
        g.fill(generalPath2);


        GeneralPath generalPath3;
        generalPath3 = new GeneralPath();
        // Lower-right ray at 30 degrees below horizontal, the mirror of the lower-left ray: 388.22
        // and 67.661 are both 160.28 from the axis.
        generalPath3.moveTo(388.22f, 272.115f);
        generalPath3.lineTo(351.86f, 251.12498f);
        generalPath3.curveTo(348.27197f, 249.05298f, 343.685f, 250.28299f, 341.615f, 253.87099f);
        generalPath3.curveTo(339.54398f, 257.45798f, 340.77298f, 262.04498f, 344.361f, 264.116f);
        generalPath3.lineTo(380.721f, 285.106f);
        generalPath3.curveTo(381.902f, 285.788f, 383.191f, 286.112f, 384.46402f, 286.112f);
        generalPath3.curveTo(387.05603f, 286.112f, 389.57703f, 284.766f, 390.96603f, 282.36f);
        generalPath3.curveTo(393.03705f, 278.77298f, 391.80704f, 274.18597f, 388.22003f, 272.115f);
        generalPath3.closePath();
        g.fill(generalPath3);


        GeneralPath generalPath4;
        generalPath4 = new GeneralPath();
        // Upper-left ray at 30 degrees above horizontal, the mirror of the upper-right ray at x
        // 388.22.
        generalPath4.moveTo(67.661f, 104.366f);
        generalPath4.lineTo(104.021f, 125.355995f);
        generalPath4.curveTo(105.202f, 126.037994f, 106.491005f, 126.36199f, 107.76401f, 126.36199f);
        generalPath4.curveTo(110.35601f, 126.36199f, 112.87701f, 125.01599f, 114.26601f, 122.60999f);
        generalPath4.curveTo(116.337006f, 119.022995f, 115.10801f, 114.43599f, 111.520004f, 112.36499f);
        generalPath4.lineTo(75.16f, 91.375f);
        generalPath4.curveTo(71.573006f, 89.303f, 66.98601f, 90.533f, 64.915f, 94.121f);
        generalPath4.curveTo(62.844f, 97.708f, 64.073f, 102.29401f, 67.661f, 104.366005f);
        generalPath4.closePath();
        g.fill(generalPath4);


        GeneralPath generalPath5;
        generalPath5 = new GeneralPath();
        // Horizontal right ray at y 180.74 to 195.74. Its far end at 416.18 is 188.24 from the
        // axis, matching the left ray's end at 39.7.
        generalPath5.moveTo(408.68f, 180.74f);
        generalPath5.lineTo(366.68f, 180.74f);
        generalPath5.curveTo(362.538f, 180.74f, 359.18f, 184.098f, 359.18f, 188.24f);
        generalPath5.curveTo(359.18f, 192.382f, 362.538f, 195.74f, 366.68f, 195.74f);
        generalPath5.lineTo(408.68f, 195.74f);
        generalPath5.curveTo(412.822f, 195.74f, 416.18f, 192.382f, 416.18f, 188.24f);
        generalPath5.curveTo(416.18f, 184.098f, 412.823f, 180.74f, 408.68f, 180.74f);
        generalPath5.closePath();
        g.fill(generalPath5);


        GeneralPath generalPath6;
        generalPath6 = new GeneralPath();
        // Horizontal left ray, the mirror of the right one.
        generalPath6.moveTo(96.7f, 188.24f);
        generalPath6.curveTo(96.7f, 184.098f, 93.341995f, 180.74f, 89.2f, 180.74f);
        generalPath6.lineTo(47.199997f, 180.74f);
        generalPath6.curveTo(43.058f, 180.74f, 39.699997f, 184.098f, 39.699997f, 188.24f);
        generalPath6.curveTo(39.699997f, 192.382f, 43.058f, 195.74f, 47.199997f, 195.74f);
        generalPath6.lineTo(89.2f, 195.74f);
        generalPath6.curveTo(93.342995f, 195.74f, 96.7f, 192.382f, 96.7f, 188.24f);
        generalPath6.closePath();
        g.fill(generalPath6);


        GeneralPath generalPath7;
        generalPath7 = new GeneralPath();
        // Upper-right ray at 30 degrees above horizontal, the mirror of the ray at x 67.661.
        generalPath7.moveTo(348.117f, 126.362f);
        generalPath7.curveTo(349.389f, 126.362f, 350.67902f, 126.038f, 351.86002f, 125.356f);
        generalPath7.lineTo(388.22003f, 104.366005f);
        generalPath7.curveTo(391.80704f, 102.295006f, 393.03702f, 97.70801f, 390.96603f, 94.121f);
        generalPath7.curveTo(388.89502f, 90.534004f, 384.30704f, 89.304f, 380.72104f, 91.375f);
        generalPath7.lineTo(344.36102f, 112.365f);
        generalPath7.curveTo(340.77402f, 114.436f, 339.54404f, 119.022995f, 341.61502f, 122.61f);
        generalPath7.curveTo(343.00403f, 125.016f, 345.52603f, 126.362f, 348.11703f, 126.362f);
        generalPath7.closePath();
        g.fill(generalPath7);


        GeneralPath generalPath8;
        generalPath8 = new GeneralPath();
        // Lower-left ray, the mirror of the lower-right ray.
        generalPath8.moveTo(104.021f, 251.125f);
        generalPath8.lineTo(67.661f, 272.115f);
        generalPath8.curveTo(64.074005f, 274.186f, 62.844f, 278.77298f, 64.915f, 282.36f);
        generalPath8.curveTo(66.304f, 284.766f, 68.825005f, 286.112f, 71.417f, 286.112f);
        generalPath8.curveTo(72.689f, 286.112f, 73.979f, 285.788f, 75.16f, 285.106f);
        generalPath8.lineTo(111.520004f, 264.116f);
        generalPath8.curveTo(115.107f, 262.04498f, 116.337006f, 257.458f, 114.26601f, 253.871f);
        generalPath8.curveTo(112.19601f, 250.283f, 107.606f, 249.054f, 104.021f, 251.125f);
        generalPath8.closePath();
        g.fill(generalPath8);


        GeneralPath generalPath9;
        generalPath9 = new GeneralPath();
        // Upper-right ray tilted 30 degrees from vertical, the mirror of the upper-left one at x
        // 152.065.
        generalPath9.moveTo(293.571f, 74.566f);
        generalPath9.curveTo(294.752f, 75.248f, 296.04102f, 75.572f, 297.31403f, 75.572f);
        generalPath9.curveTo(299.90604f, 75.572f, 302.42703f, 74.226f, 303.81604f, 71.82f);
        generalPath9.lineTo(324.80603f, 35.46f);
        generalPath9.curveTo(326.87704f, 31.873f, 325.64703f, 27.286f, 322.06003f, 25.215f);
        generalPath9.curveTo(318.47403f, 23.144001f, 313.88602f, 24.373001f, 311.81503f, 27.961f);
        generalPath9.lineTo(290.82504f, 64.321f);
        generalPath9.curveTo(288.75403f, 67.908f, 289.98404f, 72.494995f, 293.57104f, 74.566f);
        generalPath9.closePath();
        g.fill(generalPath9);




    }

}
