/*
 * Draws a fixed vector picture into a Graphics2D by building 37 GeneralPath outlines from
 * hard-coded coordinates and filling each one with the current paint. The picture is laid out in a
 * 640 by 400 coordinate space; the constructor passes that size to the ScalableIcon superclass and
 * both overridden size getters return it. Paths are grouped by colour: each setPaint or setColor
 * call applies to every fill after it. Translate calls shift whole groups and add up to zero
 * before the last group. A flag chosen at construction decides whether the last seven paths, a
 * small cluster at the lower right, are painted.
 */
package com.garverel.axialfinance.bourse.logo;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Holds one piece of state, the label flag, and keeps nothing between calls. Each paint rebuilds
 * every path from literals, so repeated calls with the same flag draw the same picture. The class
 * is package-private, so only code in its own package can construct it.
 */
class BourseLogo extends ScalableIcon {

    /**
     * Read once per paintShape call, at the early return. When false, p30 through p36 are skipped
     * and only 30 of the 37 paths are filled. It is private and written only by the constructor,
     * so the choice is fixed for the object's lifetime.
     */
    private boolean showLabel;

    /**
     * Passes the natural 640 by 400 size up to the superclass and records whether the lower-right
     * cluster is drawn.
     */
    public BourseLogo(boolean showLabel) {
        // These two literals must stay equal to the values returned by getNaturalWidth and
        // getNaturalHeight. Every coordinate below is laid out inside this box: once the
        // translations are applied, the drawing spans roughly x 15 to 625 and y 28 to 385.2.
        super(640, 400);
        this.showLabel = showLabel;
    }

    /**
     * Returns the same width literal given to the super constructor. If one is changed without the
     * other, the same drawing has two different widths.
     */
    @Override
    protected int getNaturalWidth() {
        return 640;
    }

    /**
     * Returns the same height literal given to the super constructor. The lowest drawn point, at y
     * 385.15 in the last group, stays under this 400 limit.
     */
    @Override
    protected int getNaturalHeight() {
        return 400;
    }

    /**
     * Fills every path in a fixed order, so a later path paints over an earlier one where they
     * overlap. Paint and translation are changed on the passed Graphics2D itself. By the end the
     * translations cancel out, but the last paint set stays on g afterwards. That is the packed
     * colour for p36 when the label is shown, or the bottom-left row's colour when it is not.
     */
    @Override
    protected void paintShape(Graphics2D g) {
        // Shifts everything drawn from here up by 20 units, so p0 to p3 land 20 units above their
        // literals. For example, the top blob's highest on-curve point at y 48.21 is drawn at y
        // 28.21. Translations accumulate, so this shift stays in force until the matching
        // translate(0, 20) further down undoes it.
        g.translate(0,-20);
        // Color(int) reads the argument as packed RGB in its low 24 bits, with alpha fixed at
        // fully opaque. This paint applies to p0, p1 and p2.
        g.setPaint(new Color(14344785));
        // Four cubic segments through the shape's top, right, bottom and left points make a
        // closed, roughly round blob. It is about 75 units across (x 152.27 to 227.16, y 48.21 to
        // 123.10) and centred near (189.7, 85.7). The last curve ends on the moveTo point, so
        // closePath adds no visible edge.
        GeneralPath p0 = new GeneralPath();
        p0.moveTo(197.665, 48.2123);
        p0.curveTo(218.345, 52.605, 231.54599, 72.928696, 227.159, 93.6078);
        p0.curveTo(222.767, 114.289, 202.439, 127.496, 181.763, 123.101006);
        p0.curveTo(161.078, 118.713005, 147.876, 98.3886, 152.267, 77.706406);
        p0.curveTo(156.658, 57.026005, 176.983, 43.820305, 197.665, 48.212303);
        p0.closePath();
        g.fill(p0);
        // Same four-curve construction as p0, but smaller: about 51 units wide (x 137.87 to
        // 188.64) and centred near (163.3, 143.6). That places it below and to the left of p0.
        GeneralPath p1 = new GeneralPath();
        p1.moveTo(168.639, 118.213);
        p1.curveTo(182.65501, 121.190994, 191.60901, 134.97, 188.638, 148.992);
        p1.curveTo(185.654, 163.013, 171.883, 171.964, 157.86, 168.985);
        p1.curveTo(143.838, 166.01, 134.885, 152.23, 137.865, 138.21);
        p1.curveTo(140.84201, 124.19, 154.621, 115.23801, 168.639, 118.213005);
        p1.closePath();
        g.fill(p1);
        // Third and smallest blob, about 34 units wide (x 118.02 to 152.30) and centred near
        // (135.2, 175.9). It continues the down-left step from p0 through p1, with diameters
        // shrinking roughly 75, 51, 34.
        GeneralPath p2 = new GeneralPath();
        p2.moveTo(138.798, 158.851);
        p2.curveTo(148.261, 160.855, 154.306, 170.159, 152.29901, 179.625);
        p2.curveTo(150.283, 189.088, 140.98401, 195.127, 131.518, 193.121);
        p2.curveTo(122.05401, 191.11, 116.01201, 181.812, 118.019005, 172.348);
        p2.curveTo(120.032005, 162.88101, 129.335, 156.84001, 138.798, 158.85101);
        p2.closePath();
        g.fill(p2);
        // Switches the paint for p3 only; p4 gets its own paint right after the next translate.
        g.setPaint(new Color(21647));
        // A ten-vertex polygon of two straight bands. The upper band starts on the top edge at y
        // 124.26 (x 16.00 to 55.39) and runs down-right at 45 degrees, since 131.14 - 55.39 and
        // 200.00 - 124.26 both equal 75.74. It continues to the bottom edge at y 276.75 (x 168.49
        // to 207.89). A second band leaves (91.74, 200.00) and runs down-left to x 15.00 to 54.39.
        // Both bands are 39.39 units wide horizontally.
        GeneralPath p3 = new GeneralPath();
        p3.moveTo(111.43871, 219.70055);
        p3.lineTo(168.49474, 276.74643);
        p3.lineTo(207.88622, 276.74643);
        p3.lineTo(131.13644, 200.00017);
        p3.lineTo(111.43871, 180.30376);
        p3.lineTo(55.39488, 124.26082);
        p3.lineTo(16.000303, 124.26082);
        p3.lineTo(91.74186, 200.00017);
        p3.lineTo(15.0, 276.73807);
        p3.lineTo(54.393696, 276.73807);
        p3.closePath();
        g.fill(p3);
        // Adds a leftward shift of 20 on top of the upward one, so p4 to p15 are drawn at their
        // literals minus (20, 20). For example, p4's first point (285.869, 201.307) lands at
        // (265.869, 181.307). The translate(20, 0) after p15 removes this shift.
        g.translate(-20, 0);
        // Paint for p4 to p8, the upper row, whose shapes rest on a common bottom near y 219.2
        // before translation.
        g.setPaint(new Color(21390));
        // Two subpaths share one path. The first, started here, is a small closed region spanning
        // x 274.59 to 285.87 and y 201.31 to 213.14. It lies inside the larger outline started by
        // the next moveTo. GeneralPath defaults to the non-zero winding rule, so the inner region
        // shows as a hole only if it is traced in the opposite direction to the outer one.
        // Reversing either subpath's point order changes what is filled.
        GeneralPath p4 = new GeneralPath();
        p4.moveTo(285.869, 201.307);
        p4.curveTo(283.868, 201.307, 274.594, 200.671, 274.594, 207.701);
        p4.curveTo(274.594, 210.823, 276.832, 213.144, 279.87, 213.144);
        p4.curveTo(282.83, 213.144, 284.91, 211.062, 285.869, 210.103);
        p4.closePath();
        // The outer outline has a right-hand stem from y 191.23 to 211.78 with a foot out to x
        // 300.82. On the left is a rounded bowl reaching x 265.0, and an arched top peaks at y
        // 178.36.
        p4.moveTo(295.462, 205.062);
        p4.curveTo(295.462, 208.824, 295.861, 210.182, 296.262, 211.781);
        p4.lineTo(299.702, 211.781);
        p4.curveTo(300.577, 211.781, 300.82, 212.021, 300.82, 212.899);
        p4.lineTo(300.82, 218.095);
        p4.curveTo(300.82, 218.981, 300.661, 219.215, 299.702, 219.215);
        p4.lineTo(289.707, 219.215);
        p4.curveTo(287.786, 219.215, 287.627, 217.219, 287.307, 215.781);
        p4.curveTo(285.707, 217.381, 282.906, 220.578, 276.991, 220.578);
        p4.curveTo(269.636, 220.578, 265.0, 215.781, 265.0, 208.266);
        p4.curveTo(265.0, 194.751, 279.552, 194.751, 285.869, 194.751);
        p4.lineTo(285.869, 192.273);
        p4.curveTo(285.869, 188.672, 285.23, 186.358, 280.193, 186.358);
        p4.curveTo(275.712, 186.358, 271.316, 188.753, 270.279, 188.753);
        p4.curveTo(269.878, 188.753, 269.557, 188.276, 269.477, 187.956);
        p4.lineTo(267.877, 183.078);
        p4.curveTo(267.799, 182.757, 267.637, 182.435, 267.637, 182.117);
        p4.curveTo(267.637, 180.277, 275.553, 178.362, 281.708, 178.362);
        p4.curveTo(291.708, 178.362, 295.462, 182.916, 295.462, 191.233);
        p4.closePath();
        g.fill(p4);
        // A single outline, nearly mirrored about x 338.40. The outer ends 319.609 and 357.190
        // average 338.40, as do the inner notch vertices 332.486 and 344.315. Diagonal arms meet
        // at those notches at y 199.308. Short flat feet sit at the top (y 179.72 to 187.16) and
        // bottom (y 211.78 to 219.22) on each side.
        GeneralPath p5 = new GeneralPath();
        p5.moveTo(357.19, 218.095);
        p5.curveTo(357.19, 218.981, 357.031, 219.215, 356.067, 219.215);
        p5.lineTo(347.992, 219.215);
        p5.curveTo(346.876, 219.215, 346.715, 219.056, 346.233, 218.259);
        p5.lineTo(341.517, 211.143);
        p5.curveTo(340.558, 209.785, 339.198, 207.464, 338.398, 206.265);
        p5.curveTo(337.598, 207.464, 336.24, 209.785, 335.282, 211.143);
        p5.lineTo(330.563, 218.259);
        p5.curveTo(330.081, 219.056, 329.924, 219.215, 328.804, 219.215);
        p5.lineTo(320.729, 219.215);
        p5.curveTo(319.77, 219.215, 319.609, 218.981, 319.609, 218.095);
        p5.lineTo(319.609, 212.899);
        p5.curveTo(319.609, 212.021, 319.77, 211.781, 320.729, 211.781);
        p5.lineTo(323.767, 211.781);
        p5.lineTo(332.486, 199.308);
        p5.lineTo(323.767, 187.158);
        p5.lineTo(321.05, 187.158);
        p5.curveTo(320.091, 187.158, 319.932, 186.916, 319.932, 186.035);
        p5.lineTo(319.932, 180.837);
        p5.curveTo(319.932, 179.957, 320.091, 179.719, 321.05, 179.719);
        p5.lineTo(328.882, 179.719);
        p5.curveTo(329.924, 179.719, 330.164, 179.957, 330.644, 180.678);
        p5.lineTo(335.282, 187.395);
        p5.curveTo(336.561, 189.235, 337.361, 190.595, 338.398, 192.354);
        p5.curveTo(339.438, 190.517, 340.238, 189.318, 341.517, 187.395);
        p5.lineTo(346.155, 180.678);
        p5.curveTo(346.634, 179.957, 346.876, 179.719, 347.916, 179.719);
        p5.lineTo(355.751, 179.719);
        p5.curveTo(356.708, 179.719, 356.869, 179.957, 356.869, 180.837);
        p5.lineTo(356.869, 186.035);
        p5.curveTo(356.869, 186.916, 356.708, 187.158, 355.751, 187.158);
        p5.lineTo(353.029, 187.158);
        p5.lineTo(344.315, 199.308);
        p5.lineTo(353.029, 211.781);
        p5.lineTo(356.067, 211.781);
        p5.curveTo(357.031, 211.781, 357.19, 212.021, 357.19, 212.899);
        p5.closePath();
        g.fill(p5);
        // The first subpath is a round dot about 13.2 units across (x 382.295 to 395.487, y 161.33
        // to 174.52), centred near (388.93, 167.9). It is a separate closed subpath, not joined to
        // the stem below it.
        GeneralPath p6 = new GeneralPath();
        p6.moveTo(388.934, 174.524);
        p6.curveTo(385.252, 174.524, 382.295, 171.566, 382.295, 167.885);
        p6.curveTo(382.295, 164.206, 385.252, 161.329, 388.934, 161.329);
        p6.curveTo(392.527, 161.329, 395.487, 164.206, 395.487, 167.885);
        p6.curveTo(395.487, 171.566, 392.527, 174.524, 388.934, 174.524);
        p6.closePath();
        // The second subpath is a stem 10.154 wide (x 383.895 to 394.049) running from y 179.72 to
        // 211.78. It has a flag to the left at the top and a foot spanning x 377.66 to 400.28 at
        // the bottom. The dot's bottom at 174.52 leaves a gap of 5.195 above the stem's top at
        // 179.72.
        p6.moveTo(400.284, 218.095);
        p6.curveTo(400.284, 218.981, 400.125, 219.215, 399.166, 219.215);
        p6.lineTo(378.777, 219.215);
        p6.curveTo(377.816, 219.215, 377.659, 218.981, 377.659, 218.095);
        p6.lineTo(377.659, 212.899);
        p6.curveTo(377.659, 212.021, 377.816, 211.781, 378.777, 211.781);
        p6.lineTo(383.895, 211.781);
        p6.lineTo(383.895, 187.158);
        p6.lineTo(378.699, 187.158);
        p6.curveTo(377.738, 187.158, 377.579, 186.916, 377.579, 186.035);
        p6.lineTo(377.579, 180.837);
        p6.curveTo(377.579, 179.957, 377.738, 179.719, 378.699, 179.719);
        p6.lineTo(392.928, 179.719);
        p6.curveTo(393.887, 179.719, 394.049, 179.957, 394.049, 180.837);
        p6.lineTo(394.049, 211.781);
        p6.lineTo(399.166, 211.781);
        p6.curveTo(400.125, 211.781, 400.284, 212.021, 400.284, 212.899);
        p6.closePath();
        g.fill(p6);
        // Repeats p4 point for point, shifted right by about 156.07: 285.869 becomes 441.943 and
        // 295.462 becomes 451.534, with a few points differing by thousandths. A change to one
        // outline has to be copied to the other to keep the two shapes alike.
        GeneralPath p7 = new GeneralPath();
        p7.moveTo(441.943, 201.307);
        p7.curveTo(439.942, 201.307, 430.668, 200.671, 430.668, 207.701);
        p7.curveTo(430.668, 210.823, 432.907, 213.144, 435.942, 213.144);
        p7.curveTo(438.9, 213.144, 440.979, 211.062, 441.943, 210.103);
        p7.closePath();
        p7.moveTo(451.534, 205.062);
        p7.curveTo(451.534, 208.824, 451.935, 210.182, 452.337, 211.781);
        p7.lineTo(455.771, 211.781);
        p7.curveTo(456.652, 211.781, 456.894, 212.021, 456.894, 212.899);
        p7.lineTo(456.894, 218.095);
        p7.curveTo(456.894, 218.981, 456.735, 219.215, 455.771, 219.215);
        p7.lineTo(445.776, 219.215);
        p7.curveTo(443.861, 219.215, 443.702, 217.219, 443.379, 215.781);
        p7.curveTo(441.781, 217.381, 438.983, 220.578, 433.066, 220.578);
        p7.curveTo(425.707, 220.578, 421.072, 215.781, 421.072, 208.266);
        p7.curveTo(421.072, 194.751, 435.624, 194.751, 441.943, 194.751);
        p7.lineTo(441.943, 192.273);
        p7.curveTo(441.943, 188.672, 441.299, 186.358, 436.263, 186.358);
        p7.curveTo(431.786, 186.358, 427.388, 188.753, 426.351, 188.753);
        p7.curveTo(425.95, 188.753, 425.629, 188.276, 425.551, 187.956);
        p7.lineTo(423.951, 183.078);
        p7.curveTo(423.87, 182.757, 423.714, 182.435, 423.714, 182.117);
        p7.curveTo(423.714, 180.277, 431.627, 178.362, 437.782, 178.362);
        p7.curveTo(447.777, 178.362, 451.534, 182.916, 451.534, 191.233);
        p7.closePath();
        g.fill(p7);
        // A tall stem from x 479.60 to 489.75. At the top left it starts with a flag between y
        // 161.89 and 169.33. At the bottom it ends in a tail that curves right to x 497.51 and
        // drops to y 220.58.
        GeneralPath p8 = new GeneralPath();
        p8.moveTo(479.602, 169.325);
        p8.lineTo(475.6, 169.325);
        p8.curveTo(474.646, 169.325, 474.482, 169.086, 474.482, 168.205);
        p8.lineTo(474.482, 163.012);
        p8.curveTo(474.482, 162.126, 474.646, 161.889, 475.6, 161.889);
        p8.lineTo(488.636, 161.889);
        p8.curveTo(489.597, 161.889, 489.754, 162.126, 489.754, 163.012);
        p8.lineTo(489.754, 206.583);
        p8.curveTo(489.754, 209.144, 489.754, 211.383, 491.992, 211.383);
        p8.curveTo(493.589, 211.383, 494.634, 210.661, 495.113, 210.661);
        p8.curveTo(495.431, 210.661, 495.673, 210.823, 495.754, 211.143);
        p8.lineTo(497.349, 217.696);
        p8.curveTo(497.432, 217.858, 497.51, 218.095, 497.51, 218.337);
        p8.curveTo(497.51, 219.462, 493.274, 220.578, 489.438, 220.578);
        p8.curveTo(479.602, 220.578, 479.602, 212.501, 479.602, 205.147);
        p8.closePath();
        g.fill(p8);
        // Paint for p9 to p15, the second row. Its shapes are mostly straight-edged and stand on y
        // 276.738, with serif bands 4.40 thick at the top (y 236.172 to 240.573) and bottom (y
        // 272.334 to 276.738).
        g.setPaint(new Color(7566454));
        // A straight-line outline with a stem from x 270.61 to 280.84. The top arm reaches x
        // 296.01 and has a tick down to y 245.92. A middle bar (y 254.18 to 258.66) ends in a
        // vertical tick 4.60 wide (x 288.90 to 293.50) spanning y 249.51 to 264.14.
        GeneralPath p9 = new GeneralPath();
        p9.moveTo(296.01, 245.923);
        p9.lineTo(291.465, 245.923);
        p9.lineTo(291.465, 240.573);
        p9.lineTo(280.841, 240.573);
        p9.lineTo(280.841, 254.181);
        p9.lineTo(288.898, 254.181);
        p9.lineTo(288.898, 249.511);
        p9.lineTo(293.5, 249.511);
        p9.lineTo(293.5, 264.14);
        p9.lineTo(288.898, 264.14);
        p9.lineTo(288.898, 258.66);
        p9.lineTo(280.841, 258.66);
        p9.lineTo(280.841, 272.334);
        p9.lineTo(286.396, 272.334);
        p9.lineTo(286.396, 276.738);
        p9.lineTo(265.06, 276.738);
        p9.lineTo(265.06, 272.334);
        p9.lineTo(270.613, 272.334);
        p9.lineTo(270.613, 240.573);
        p9.lineTo(265.06, 240.573);
        p9.lineTo(265.06, 236.172);
        p9.lineTo(296.01, 236.172);
        p9.closePath();
        g.fill(p9);
        // Twelve straight edges form a stem 10.294 wide (x 319.845 to 330.139) between top and
        // bottom serifs spanning x 314.165 to 335.555.
        GeneralPath p10 = new GeneralPath();
        p10.moveTo(314.165, 272.334);
        p10.lineTo(319.845, 272.334);
        p10.lineTo(319.845, 240.573);
        p10.lineTo(314.165, 240.573);
        p10.lineTo(314.165, 236.172);
        p10.lineTo(335.555, 236.172);
        p10.lineTo(335.555, 240.573);
        p10.lineTo(330.139, 240.573);
        p10.lineTo(330.139, 272.334);
        p10.lineTo(335.555, 272.334);
        p10.lineTo(335.555, 276.738);
        p10.lineTo(314.165, 276.738);
        p10.closePath();
        g.fill(p10);
        // Two vertical stems, one from x 359.19 to 364.14 and one from x 390.88 to 395.69. They
        // are joined by a diagonal band whose edges run at roughly 45 degrees. For example,
        // (368.74, 240.57) to (390.88, 262.65) covers 22.14 across and 22.08 down. Each stem has
        // its own serif stubs at the opposite end.
        GeneralPath p11 = new GeneralPath();
        p11.moveTo(369.623, 276.738);
        p11.lineTo(353.637, 276.738);
        p11.lineTo(353.637, 272.334);
        p11.lineTo(359.192, 272.334);
        p11.lineTo(359.192, 240.573);
        p11.lineTo(353.637, 240.573);
        p11.lineTo(353.637, 236.172);
        p11.lineTo(368.74, 236.172);
        p11.lineTo(368.74, 240.573);
        p11.lineTo(390.883, 262.648);
        p11.lineTo(390.883, 240.573);
        p11.lineTo(385.195, 240.573);
        p11.lineTo(385.195, 236.172);
        p11.lineTo(401.044, 236.172);
        p11.lineTo(401.044, 240.573);
        p11.lineTo(395.692, 240.573);
        p11.lineTo(395.692, 276.738);
        p11.lineTo(391.291, 276.738);
        p11.lineTo(364.136, 249.712);
        p11.lineTo(364.136, 272.334);
        p11.lineTo(369.623, 272.334);
        p11.closePath();
        g.fill(p11);
        // The outer outline rises along two slanted sides from feet at y 272.33 to a flat top
        // 4.398 wide (x 435.04 to 439.44) at y 235.358. That top is 0.814 above the neighbouring
        // serif tops at 236.172. A notch between x 428.6 and 443.6, with its top edge at y 264.14,
        // is cut up from the base.
        GeneralPath p12 = new GeneralPath();
        p12.moveTo(417.566, 276.738);
        p12.lineTo(429.288, 276.738);
        p12.lineTo(429.288, 272.334);
        p12.lineTo(425.494, 272.334);
        p12.lineTo(428.605, 264.14);
        p12.lineTo(440.323, 264.14);
        p12.lineTo(443.574, 272.334);
        p12.lineTo(440.323, 272.334);
        p12.lineTo(440.323, 276.738);
        p12.lineTo(457.864, 276.738);
        p12.lineTo(457.864, 272.334);
        p12.lineTo(454.141, 272.334);
        p12.lineTo(439.442, 235.358);
        p12.lineTo(435.044, 235.358);
        p12.lineTo(420.956, 272.334);
        p12.lineTo(417.566, 272.334);
        p12.closePath();
        // The second subpath is a triangle with its apex at (434.293, 248.905) and its base at y
        // 259.734 from x 430.303 to 438.632. It sits above the notch. Under the default non-zero
        // rule it renders as a hole only if it is wound opposite to the outer outline.
        p12.moveTo(438.632, 259.734);
        p12.lineTo(430.303, 259.734);
        p12.lineTo(434.293, 248.905);
        p12.closePath();
        g.fill(p12);
        // Repeats p11 shifted right by about 120.88: 369.623 becomes 490.504 and 353.637 becomes
        // 474.523, with a few points differing by thousandths. Keep both in step when editing.
        GeneralPath p13 = new GeneralPath();
        p13.moveTo(490.504, 276.738);
        p13.lineTo(474.523, 276.738);
        p13.lineTo(474.523, 272.334);
        p13.lineTo(480.073, 272.334);
        p13.lineTo(480.073, 240.573);
        p13.lineTo(474.523, 240.573);
        p13.lineTo(474.523, 236.172);
        p13.lineTo(489.618, 236.172);
        p13.lineTo(489.618, 240.573);
        p13.lineTo(511.773, 262.648);
        p13.lineTo(511.773, 240.573);
        p13.lineTo(506.081, 240.573);
        p13.lineTo(506.081, 236.172);
        p13.lineTo(521.923, 236.172);
        p13.lineTo(521.923, 240.573);
        p13.lineTo(516.58, 240.573);
        p13.lineTo(516.58, 276.738);
        p13.lineTo(512.177, 276.738);
        p13.lineTo(485.019, 249.712);
        p13.lineTo(485.019, 272.334);
        p13.lineTo(490.504, 272.334);
        p13.closePath();
        g.fill(p13);
        // A rounded shape built from cubic curves. Its left edge reaches x 539.195, and its right
        // side has an opening at x 576.441 between y 267.26 and 272.61. A short spur from x 571.50
        // to 575.22 sits at the top right, between y 234.68 and 247.68. The curves reach y 235.152
        // and 277.753, overshooting the row's 236.172 to 276.738 band by about 1.0 at each end.
        GeneralPath p14 = new GeneralPath();
        p14.moveTo(575.22, 247.684);
        p14.lineTo(571.499, 247.684);
        p14.curveTo(570.621, 244.433, 569.807, 243.083, 568.048, 241.657);
        p14.curveTo(566.421, 240.302, 564.457, 239.626, 562.363, 239.626);
        p14.curveTo(555.714, 239.626, 551.521, 245.859, 551.521, 255.808);
        p14.curveTo(551.521, 266.236, 556.331, 272.944, 563.777, 272.944);
        p14.curveTo(567.708, 272.944, 572.649, 270.71, 576.441, 267.256);
        p14.lineTo(576.441, 272.606);
        p14.curveTo(572.515, 275.857, 566.832, 277.753, 560.797, 277.753);
        p14.curveTo(548.88, 277.753, 539.195, 268.342, 539.195, 256.755);
        p14.curveTo(539.195, 251.004, 541.502, 245.517, 545.636, 241.317);
        p14.curveTo(549.829, 237.117, 554.836, 235.152, 561.345, 235.152);
        p14.curveTo(565.47, 235.152, 568.452, 235.832, 571.499, 237.523);
        p14.lineTo(571.969, 234.68);
        p14.lineTo(575.22, 234.68);
        p14.closePath();
        g.fill(p14);
        // A straight outline with a stem from x 598.79 to 609.08 and three arms to the right. The
        // top arm reaches x 624.52 and has a tick down to y 245.86. The middle bar (y 253.91 to
        // 258.25) ends in a 4.47-wide tick spanning y 249.17 to 263.87. The bottom arm reaches x
        // 625.0 and has a tick up to y 266.78.
        GeneralPath p15 = new GeneralPath();
        p15.moveTo(593.239, 276.738);
        p15.lineTo(593.239, 272.334);
        p15.lineTo(598.792, 272.334);
        p15.lineTo(598.792, 240.573);
        p15.lineTo(593.239, 240.573);
        p15.lineTo(593.239, 236.172);
        p15.lineTo(624.523, 236.172);
        p15.lineTo(624.523, 245.859);
        p15.lineTo(619.995, 245.859);
        p15.lineTo(619.995, 240.573);
        p15.lineTo(609.083, 240.573);
        p15.lineTo(609.083, 253.91);
        p15.lineTo(617.143, 253.91);
        p15.lineTo(617.143, 249.171);
        p15.lineTo(621.615, 249.171);
        p15.lineTo(621.615, 263.871);
        p15.lineTo(617.143, 263.871);
        p15.lineTo(617.143, 258.249);
        p15.lineTo(609.083, 258.249);
        p15.lineTo(609.083, 272.334);
        p15.lineTo(620.531, 272.334);
        p15.lineTo(620.531, 266.782);
        p15.lineTo(625.0, 266.782);
        p15.lineTo(625.0, 276.738);
        p15.closePath();
        g.fill(p15);
        // Cancels the leftward shift applied before p4, and the next call cancels the upward shift
        // from the first translate. From p16 on, the literals are drawn exactly as written: for
        // example, p16's start (23.0794, 369.839) lands on those coordinates. Since translate
        // composes with the current transform, dropping this call would move p16's left edge from
        // x 15 to x -5, outside the box.
        g.translate(20,0);
        // After this call the net translation is zero, which is also the state in place at the
        // early return below.
        g.translate(0, 20);
        // Paint for the small bottom-left row, p16 to p29. It spans x 15.0 to 165.0 and y 369.839
        // to 385.0, a height of 15.161.
        g.setPaint(new Color(4877443));
        // The row's shapes share a stroke width of 3.0365, seen here as x 15.0 to 18.0365. Their
        // diagonals run 1 across for every 2 up. For example, (18.0365, 378.938) to (21.0622,
        // 372.875) covers 3.0257 across and 6.063 up. This outline has a slanted left side, a
        // right stem, and an inner bar between y 377.93 and 380.96.
        GeneralPath p16 = new GeneralPath();
        p16.moveTo(23.0794, 369.839);
        p16.lineTo(21.0622, 369.839);
        p16.curveTo(19.8176, 369.839, 18.9378, 370.354, 18.4228, 371.384);
        p16.lineTo(15.3219, 377.586);
        p16.curveTo(15.1073, 378.008, 15.0, 378.458, 15.0, 378.938);
        p16.lineTo(15.0, 385.0);
        p16.lineTo(18.0365, 385.0);
        p16.lineTo(18.0365, 378.938);
        p16.lineTo(21.0622, 372.875);
        p16.lineTo(23.0794, 372.875);
        p16.lineTo(23.0794, 377.929);
        p16.lineTo(19.0451, 377.929);
        p16.lineTo(18.5408, 378.938);
        p16.lineTo(18.5408, 380.955);
        p16.lineTo(23.0794, 380.955);
        p16.lineTo(23.0794, 385.0);
        p16.lineTo(26.1159, 385.0);
        p16.lineTo(26.1159, 372.875);
        p16.curveTo(26.1159, 372.039, 25.8191, 371.323, 25.2253, 370.73);
        p16.curveTo(24.6388, 370.136, 23.9235, 369.839, 23.0794, 369.839);
        p16.closePath();
        g.fill(p16);
        // An L-shaped stroke. A stem 3.0365 wide (x 27.8434 to 30.8799) runs from y 376.92 down to
        // the 385.0 bottom. A rounded corner turns right into a short arm that ends at x 33.4013,
        // between y 373.884 and 376.921.
        GeneralPath p17 = new GeneralPath();
        p17.moveTo(33.4013, 376.921);
        p17.lineTo(30.8799, 376.921);
        p17.lineTo(30.8799, 385.0);
        p17.lineTo(27.8434, 385.0);
        p17.lineTo(27.8434, 376.921);
        p17.curveTo(27.8434, 376.084, 28.1402, 375.368, 28.7339, 374.775);
        p17.curveTo(29.3276, 374.181, 30.043, 373.884, 30.8799, 373.884);
        p17.lineTo(33.4013, 373.884);
        p17.closePath();
        g.fill(p17);
        // Two rectangles in one path. One is a stem 3.0365 wide from y 373.884 to 385.0. Above it
        // is a 3.0365 square from y 369.839 to 372.875, leaving a gap of 1.009 between them.
        GeneralPath p18 = new GeneralPath();
        p18.moveTo(37.6825, 373.884);
        p18.lineTo(34.646, 373.884);
        p18.lineTo(34.646, 385.0);
        p18.lineTo(37.6825, 385.0);
        p18.closePath();
        p18.moveTo(34.646, 369.839);
        p18.lineTo(34.646, 372.875);
        p18.lineTo(37.6825, 372.875);
        p18.lineTo(37.6825, 369.839);
        p18.closePath();
        g.fill(p18);
        // One subpath with rounded right corners and a 1:2 diagonal at the lower left. Its inner
        // edges, x 41.81 to 45.85 and y 377.93 to 381.96, bound the opening and are traced within
        // the same subpath rather than with a second moveTo.
        GeneralPath p19 = new GeneralPath();
        p19.moveTo(48.8842, 381.963);
        p19.curveTo(48.8842, 382.8, 48.5873, 383.516, 47.9936, 384.109);
        p19.curveTo(47.3999, 384.703, 46.6846, 385.0, 45.8477, 385.0);
        p19.lineTo(41.8134, 385.0);
        p19.curveTo(40.9693, 385.0, 40.2504, 384.707, 39.6567, 384.12);
        p19.curveTo(39.0702, 383.526, 38.7769, 382.808, 38.7769, 381.963);
        p19.curveTo(38.7769, 381.491, 38.8842, 381.041, 39.0988, 380.612);
        p19.lineTo(39.6031, 379.603);
        p19.curveTo(40.161, 378.487, 41.0659, 377.929, 42.3177, 377.929);
        p19.lineTo(45.3434, 377.929);
        p19.lineTo(45.3434, 380.955);
        p19.lineTo(42.3177, 380.955);
        p19.lineTo(41.8134, 381.963);
        p19.lineTo(45.8477, 381.963);
        p19.lineTo(45.8477, 376.921);
        p19.lineTo(40.0322, 376.921);
        p19.lineTo(40.0322, 373.884);
        p19.lineTo(45.8477, 373.884);
        p19.curveTo(46.6846, 373.884, 47.3999, 374.181, 47.9936, 374.775);
        p19.curveTo(48.5873, 375.368, 48.8842, 376.084, 48.8842, 376.921);
        p19.closePath();
        g.fill(p19);
        // A stem from x 50.31 to 53.35 with a rounded top-left corner and a diagonal right leg.
        // The leg's slope runs from (58.58, 375.56) to (61.11, 380.61), 2.52 across and 5.05 down,
        // the row's 1:2 ratio, before the leg drops straight to the bottom.
        GeneralPath p20 = new GeneralPath();
        p20.moveTo(61.1053, 380.612);
        p20.lineTo(58.5838, 375.558);
        p20.curveTo(58.0259, 374.442, 57.121, 373.884, 55.8692, 373.884);
        p20.lineTo(53.3477, 373.884);
        p20.curveTo(52.5108, 373.884, 51.7955, 374.181, 51.2018, 374.775);
        p20.curveTo(50.6081, 375.368, 50.3112, 376.084, 50.3112, 376.921);
        p20.lineTo(50.3112, 385.0);
        p20.lineTo(53.3477, 385.0);
        p20.lineTo(53.3477, 376.921);
        p20.lineTo(55.8692, 376.921);
        p20.lineTo(58.3907, 381.963);
        p20.lineTo(58.3907, 385.0);
        p20.lineTo(61.4272, 385.0);
        p20.lineTo(61.4272, 381.963);
        p20.curveTo(61.4272, 381.491, 61.3199, 381.041, 61.1053, 380.612);
        p20.closePath();
        g.fill(p20);
        // One subpath. Its final lineTos, from (65.44, 381.963) up to (65.44, 376.921) and across
        // to (69.47, 377.929), trace the inner edges. closePath then returns to the start at
        // (65.9443, 380.955).
        GeneralPath p21 = new GeneralPath();
        p21.moveTo(65.9443, 380.955);
        p21.lineTo(69.4744, 380.955);
        p21.curveTo(70.3113, 380.955, 71.0266, 380.662, 71.6203, 380.075);
        p21.curveTo(72.214, 379.481, 72.5109, 378.766, 72.5109, 377.929);
        p21.curveTo(72.5109, 377.45, 72.4036, 376.996, 72.189, 376.566);
        p21.lineTo(71.6847, 375.558);
        p21.curveTo(71.1267, 374.442, 70.2219, 373.884, 68.9701, 373.884);
        p21.lineTo(65.44, 373.884);
        p21.curveTo(64.6031, 373.884, 63.8878, 374.181, 63.2941, 374.775);
        p21.curveTo(62.7004, 375.368, 62.4035, 376.084, 62.4035, 376.921);
        p21.lineTo(62.4035, 381.963);
        p21.curveTo(62.4035, 382.8, 62.7004, 383.516, 63.2941, 384.109);
        p21.curveTo(63.8878, 384.703, 64.6031, 385.0, 65.44, 385.0);
        p21.lineTo(72.5109, 385.0);
        p21.lineTo(72.5109, 381.963);
        p21.lineTo(65.44, 381.963);
        p21.lineTo(65.44, 376.921);
        p21.lineTo(68.9701, 376.921);
        p21.lineTo(69.4744, 377.929);
        p21.lineTo(65.9443, 377.929);
        p21.closePath();
        g.fill(p21);
        // Built from 1:2 diagonals and rounded joins. The top edge spans x 84.10 to 90.68 between
        // y 369.84 and 372.88. The bottom edge spans x 79.56 to 86.13 between y 381.96 and 385.0.
        // A middle section between y 375.90 and 378.94 links the two.
        GeneralPath p22 = new GeneralPath();
        p22.moveTo(90.6761, 372.875);
        p22.lineTo(90.6761, 369.839);
        p22.lineTo(84.0989, 369.839);
        p22.curveTo(82.8542, 369.839, 81.9529, 370.397, 81.395, 371.513);
        p22.lineTo(79.8821, 374.549);
        p22.curveTo(79.6675, 374.978, 79.5602, 375.429, 79.5602, 375.901);
        p22.curveTo(79.5602, 376.738, 79.8535, 377.453, 80.4401, 378.047);
        p22.curveTo(81.0338, 378.641, 81.7491, 378.938, 82.586, 378.938);
        p22.lineTo(87.6397, 378.938);
        p22.lineTo(86.1268, 381.963);
        p22.lineTo(79.5602, 381.963);
        p22.lineTo(79.5602, 385.0);
        p22.lineTo(86.1268, 385.0);
        p22.curveTo(87.3714, 385.0, 88.2727, 384.442, 88.8306, 383.326);
        p22.lineTo(90.3543, 380.29);
        p22.curveTo(90.5688, 379.868, 90.6761, 379.417, 90.6761, 378.938);
        p22.curveTo(90.6761, 378.101, 90.3793, 377.386, 89.7856, 376.792);
        p22.curveTo(89.1919, 376.198, 88.4766, 375.901, 87.6397, 375.901);
        p22.lineTo(82.586, 375.901);
        p22.lineTo(84.0989, 372.875);
        p22.closePath();
        g.fill(p22);
        // Two subpaths: an outer rounded outline from x 91.17 to 102.29, and an inner
        // quadrilateral from (94.21, 381.96) up to (99.25, 376.92). The outer one runs down its
        // left side and up its right side, while the inner one runs up its left and down its
        // right. Because they turn in opposite senses, the non-zero rule leaves the inner one
        // unfilled.
        GeneralPath p23 = new GeneralPath();
        p23.moveTo(91.1697, 381.963);
        p23.curveTo(91.1697, 382.808, 91.463, 383.526, 92.0495, 384.12);
        p23.curveTo(92.6432, 384.707, 93.3621, 385.0, 94.2062, 385.0);
        p23.lineTo(99.2491, 385.0);
        p23.curveTo(100.086, 385.0, 100.801, 384.703, 101.395, 384.109);
        p23.curveTo(101.989, 383.516, 102.286, 382.8, 102.286, 381.963);
        p23.lineTo(102.286, 376.921);
        p23.curveTo(102.286, 376.084, 101.989, 375.368, 101.395, 374.775);
        p23.curveTo(100.801, 374.181, 100.086, 373.884, 99.2491, 373.884);
        p23.lineTo(96.7277, 373.884);
        p23.curveTo(95.4759, 373.884, 94.571, 374.442, 94.0131, 375.558);
        p23.lineTo(91.4916, 380.612);
        p23.curveTo(91.277, 381.041, 91.1697, 381.491, 91.1697, 381.963);
        p23.closePath();
        p23.moveTo(94.2062, 381.963);
        p23.lineTo(96.7277, 376.921);
        p23.lineTo(99.2491, 376.921);
        p23.lineTo(99.2491, 381.963);
        p23.closePath();
        g.fill(p23);
        // A stroke rising from the bottom at x 103.43 to 106.47 and bending along a 1:2 diagonal
        // to the top right at x 108.99 to 112.02. A crossbar between y 373.88 and 376.92 reaches x
        // 112.017.
        GeneralPath p24 = new GeneralPath();
        p24.moveTo(112.017, 372.875);
        p24.lineTo(112.017, 369.839);
        p24.lineTo(108.992, 369.839);
        p24.curveTo(107.74, 369.839, 106.835, 370.397, 106.277, 371.513);
        p24.lineTo(103.756, 376.566);
        p24.curveTo(103.541, 376.996, 103.434, 377.45, 103.434, 377.929);
        p24.lineTo(103.434, 385.0);
        p24.lineTo(106.47, 385.0);
        p24.lineTo(106.47, 377.929);
        p24.lineTo(106.974, 376.921);
        p24.lineTo(112.017, 376.921);
        p24.lineTo(112.017, 373.884);
        p24.lineTo(108.487, 373.884);
        p24.lineTo(108.992, 372.875);
        p24.closePath();
        g.fill(p24);
        // A vertical stroke 3.036 wide (x 113.187 to 116.223) from y 369.839 down. It curves into
        // a foot along the bottom out to x 119.249, and a crossbar between y 373.884 and 376.921
        // reaches the same x.
        GeneralPath p25 = new GeneralPath();
        p25.moveTo(119.249, 376.921);
        p25.lineTo(119.249, 373.884);
        p25.lineTo(116.223, 373.884);
        p25.lineTo(116.223, 369.839);
        p25.lineTo(113.187, 369.839);
        p25.lineTo(113.187, 381.963);
        p25.curveTo(113.187, 382.808, 113.48, 383.526, 114.067, 384.12);
        p25.curveTo(114.66, 384.707, 115.379, 385.0, 116.223, 385.0);
        p25.lineTo(119.249, 385.0);
        p25.lineTo(119.249, 381.963);
        p25.lineTo(116.223, 381.963);
        p25.lineTo(116.223, 376.921);
        p25.closePath();
        g.fill(p25);
        // Three strokes, each 3.036 to 3.037 wide, at x 120.998, 127.039 and 133.123, joined by a
        // rounded bottom at y 385.0. The right one slants inward on a 1:2 diagonal from (135.84,
        // 378.27) to (133.31, 383.33), which is 2.53 across and 5.05 down.
        GeneralPath p26 = new GeneralPath();
        p26.moveTo(133.123, 373.884);
        p26.lineTo(133.123, 376.921);
        p26.lineTo(130.601, 381.963);
        p26.lineTo(130.075, 381.963);
        p26.lineTo(130.075, 373.884);
        p26.lineTo(127.039, 373.884);
        p26.lineTo(127.039, 381.963);
        p26.lineTo(124.035, 381.963);
        p26.lineTo(124.035, 373.884);
        p26.lineTo(120.998, 373.884);
        p26.lineTo(120.998, 381.963);
        p26.curveTo(120.998, 382.808, 121.295, 383.526, 121.889, 384.12);
        p26.curveTo(122.482, 384.707, 123.198, 385.0, 124.035, 385.0);
        p26.lineTo(130.601, 385.0);
        p26.curveTo(131.846, 385.0, 132.747, 384.442, 133.305, 383.326);
        p26.lineTo(135.837, 378.272);
        p26.curveTo(136.052, 377.843, 136.159, 377.393, 136.159, 376.921);
        p26.lineTo(136.159, 373.884);
        p26.closePath();
        g.fill(p26);
        // Repeats p19 shifted right by about 97.747, so 48.8842 becomes 146.631 and 38.7769
        // becomes 136.524.
        GeneralPath p27 = new GeneralPath();
        p27.moveTo(146.631, 381.963);
        p27.curveTo(146.631, 382.8, 146.334, 383.516, 145.741, 384.109);
        p27.curveTo(145.147, 384.703, 144.432, 385.0, 143.595, 385.0);
        p27.lineTo(139.56, 385.0);
        p27.curveTo(138.716, 385.0, 137.997, 384.707, 137.404, 384.12);
        p27.curveTo(136.817, 383.526, 136.524, 382.808, 136.524, 381.963);
        p27.curveTo(136.524, 381.491, 136.631, 381.041, 136.846, 380.612);
        p27.lineTo(137.35, 379.603);
        p27.curveTo(137.908, 378.487, 138.813, 377.929, 140.065, 377.929);
        p27.lineTo(143.09, 377.929);
        p27.lineTo(143.09, 380.955);
        p27.lineTo(140.065, 380.955);
        p27.lineTo(139.56, 381.963);
        p27.lineTo(143.595, 381.963);
        p27.lineTo(143.595, 376.921);
        p27.lineTo(137.779, 376.921);
        p27.lineTo(137.779, 373.884);
        p27.lineTo(143.595, 373.884);
        p27.curveTo(144.432, 373.884, 145.147, 374.181, 145.741, 374.775);
        p27.curveTo(146.334, 375.368, 146.631, 376.084, 146.631, 376.921);
        p27.closePath();
        g.fill(p27);
        // Repeats p17 shifted right by 120.3006, so 33.4013 becomes 153.702 and 27.8434 becomes
        // 148.144.
        GeneralPath p28 = new GeneralPath();
        p28.moveTo(153.702, 376.921);
        p28.lineTo(151.181, 376.921);
        p28.lineTo(151.181, 385.0);
        p28.lineTo(148.144, 385.0);
        p28.lineTo(148.144, 376.921);
        p28.curveTo(148.144, 376.084, 148.441, 375.368, 149.035, 374.775);
        p28.curveTo(149.628, 374.181, 150.344, 373.884, 151.181, 373.884);
        p28.lineTo(153.702, 373.884);
        p28.closePath();
        g.fill(p28);
        // Repeats p21 shifted right by about 92.49, so 65.9443 becomes 158.434 and 72.5109 becomes
        // 165.0. Its right edge at 165.0 is the row's end.
        GeneralPath p29 = new GeneralPath();
        p29.moveTo(158.434, 380.955);
        p29.lineTo(161.964, 380.955);
        p29.curveTo(162.801, 380.955, 163.516, 380.662, 164.11, 380.075);
        p29.curveTo(164.704, 379.481, 165.0, 378.766, 165.0, 377.929);
        p29.curveTo(165.0, 377.45, 164.893, 376.996, 164.678, 376.566);
        p29.lineTo(164.174, 375.558);
        p29.curveTo(163.616, 374.442, 162.711, 373.884, 161.46, 373.884);
        p29.lineTo(157.93, 373.884);
        p29.curveTo(157.093, 373.884, 156.377, 374.181, 155.784, 374.775);
        p29.curveTo(155.19, 375.368, 154.893, 376.084, 154.893, 376.921);
        p29.lineTo(154.893, 381.963);
        p29.curveTo(154.893, 382.8, 155.19, 383.516, 155.784, 384.109);
        p29.curveTo(156.377, 384.703, 157.093, 385.0, 157.93, 385.0);
        p29.lineTo(165.0, 385.0);
        p29.lineTo(165.0, 381.963);
        p29.lineTo(157.93, 381.963);
        p29.lineTo(157.93, 376.921);
        p29.lineTo(161.46, 376.921);
        p29.lineTo(161.964, 377.929);
        p29.lineTo(158.434, 377.929);
        p29.closePath();
        g.fill(p29);

        // With showLabel false the method returns here after filling p0 to p29, 30 of the 37
        // paths, with the net translation already back to zero. The paint left on g is then the
        // bottom-left row's colour rather than a gray.
        if (!showLabel)
            return;

        // Gray paint for p30 and p31. Everything from here to the end lies in a cluster bounded by
        // x 541.0 to 623.35 and y 347.34 to 385.15.
        g.setPaint(Color.GRAY);
        // Unlike the paths above, these outlines use quadratic quadTo segments, so each curve has
        // one control point instead of two. The subpaths share a bottom at y 354.0 and rise at
        // most to 347.3446, a height of 6.655. One subpath descends below that bottom. All of them
        // go into a single path and are filled with one call.
        GeneralPath p30 = new GeneralPath();
        p30.moveTo(541.69006, 354.0);
        p30.lineTo(541.69006, 347.3446);
        p30.lineTo(543.0157, 347.3446);
        p30.lineTo(544.5925, 352.05695);
        p30.quadTo(544.8104, 352.7137, 544.91034, 353.0406);
        p30.quadTo(545.0223, 352.6774, 545.2644, 351.97522);
        p30.lineTo(546.8564, 347.3446);
        p30.lineTo(548.0428, 347.3446);
        p30.lineTo(548.0428, 354.0);
        p30.lineTo(547.1923, 354.0);
        p30.lineTo(547.1923, 348.4281);
        p30.lineTo(545.25836, 354.0);
        p30.lineTo(544.4654, 354.0);
        p30.lineTo(542.5405, 348.3343);
        p30.lineTo(542.5405, 354.0);
        p30.lineTo(541.69006, 354.0);
        p30.closePath();
        // This subpath appears again shifted right by 28.424 (552.5039 becomes 580.92786) and by
        // 36.178 (becoming 588.6819). Each copy is followed by its own inner contour, which starts
        // here at 552.4373.
        p30.moveTo(552.5039, 353.40378);
        p30.quadTo(552.0499, 353.79117, 551.63074, 353.95007);
        p30.quadTo(551.21155, 354.10895, 550.73035, 354.10895);
        p30.quadTo(549.9344, 354.10895, 549.5076, 353.72003);
        p30.quadTo(549.0809, 353.33115, 549.0809, 352.72885);
        p30.quadTo(549.0809, 352.37473, 549.2428, 352.08118);
        p30.quadTo(549.4047, 351.7876, 549.665, 351.61053);
        p30.quadTo(549.9253, 351.43347, 550.25214, 351.34268);
        p30.quadTo(550.49426, 351.2791, 550.9785, 351.22162);
        p30.quadTo(551.9682, 351.10358, 552.4373, 350.94016);
        p30.quadTo(552.44037, 350.77066, 552.44037, 350.72528);
        p30.quadTo(552.44037, 350.2259, 552.2103, 350.0231);
        p30.quadTo(551.89557, 349.74466, 551.27814, 349.74466);
        p30.quadTo(550.7031, 349.74466, 550.4277, 349.94745);
        p30.quadTo(550.1523, 350.1502, 550.02216, 350.6617);
        p30.lineTo(549.22314, 350.55276);
        p30.quadTo(549.3321, 350.04126, 549.5818, 349.72498);
        p30.quadTo(549.8315, 349.40872, 550.3036, 349.23923);
        p30.quadTo(550.77576, 349.06973, 551.3962, 349.06973);
        p30.quadTo(552.0136, 349.06973, 552.3995, 349.21503);
        p30.quadTo(552.7854, 349.3603, 552.967, 349.5797);
        p30.quadTo(553.14856, 349.79913, 553.2212, 350.1351);
        p30.quadTo(553.2636, 350.34393, 553.2636, 350.8887);
        p30.lineTo(553.2636, 351.97827);
        p30.quadTo(553.2636, 353.11926, 553.31506, 353.4204);
        p30.quadTo(553.36646, 353.72156, 553.5208, 354.0);
        p30.lineTo(552.66736, 354.0);
        p30.quadTo(552.5402, 353.74576, 552.5039, 353.40378);
        p30.closePath();
        p30.moveTo(552.4373, 351.57877);
        p30.quadTo(551.99243, 351.76035, 551.1026, 351.88745);
        p30.quadTo(550.59717, 351.9601, 550.38837, 352.0509);
        p30.quadTo(550.1795, 352.1417, 550.06604, 352.31723);
        p30.quadTo(549.9525, 352.49277, 549.9525, 352.70462);
        p30.quadTo(549.9525, 353.0315, 550.2007, 353.24942);
        p30.quadTo(550.4489, 353.46732, 550.9241, 353.46732);
        p30.quadTo(551.3962, 353.46732, 551.7639, 353.2615);
        p30.quadTo(552.13165, 353.05573, 552.30414, 352.69556);
        p30.quadTo(552.4373, 352.42014, 552.4373, 351.8784);
        p30.lineTo(552.4373, 351.57877);
        p30.closePath();
        p30.moveTo(554.5211, 354.0);
        p30.lineTo(554.5211, 349.1787);
        p30.lineTo(555.2566, 349.1787);
        p30.lineTo(555.2566, 349.90808);
        p30.quadTo(555.5381, 349.3966, 555.77563, 349.2332);
        p30.quadTo(556.01324, 349.06973, 556.3008, 349.06973);
        p30.quadTo(556.71234, 349.06973, 557.1391, 349.33304);
        p30.lineTo(556.85767, 350.0897);
        p30.quadTo(556.55804, 349.91415, 556.25836, 349.91415);
        p30.quadTo(555.99207, 349.91415, 555.7787, 350.07455);
        p30.quadTo(555.5653, 350.23495, 555.4745, 350.5225);
        p30.quadTo(555.3383, 350.9583, 555.3383, 351.47586);
        p30.lineTo(555.3383, 354.0);
        p30.lineTo(554.5211, 354.0);
        p30.closePath();
        p30.moveTo(557.62946, 354.0);
        p30.lineTo(557.62946, 347.3446);
        p30.lineTo(558.4466, 347.3446);
        p30.lineTo(558.4466, 351.1399);
        p30.lineTo(560.38055, 349.1787);
        p30.lineTo(561.4399, 349.1787);
        p30.lineTo(559.5967, 350.96738);
        p30.lineTo(561.6245, 354.0);
        p30.lineTo(560.61664, 354.0);
        p30.lineTo(559.02466, 351.53336);
        p30.lineTo(558.4466, 352.08722);
        p30.lineTo(558.4466, 354.0);
        p30.lineTo(557.62946, 354.0);
        p30.closePath();
        p30.moveTo(565.5741, 352.4474);
        p30.lineTo(566.4185, 352.5503);
        p30.quadTo(566.21875, 353.29178, 565.6785, 353.70038);
        p30.quadTo(565.1383, 354.10895, 564.2999, 354.10895);
        p30.quadTo(563.2406, 354.10895, 562.6217, 353.45673);
        p30.quadTo(562.00275, 352.8045, 562.00275, 351.63022);
        p30.quadTo(562.00275, 350.41354, 562.6293, 349.74164);
        p30.quadTo(563.25574, 349.06973, 564.2545, 349.06973);
        p30.quadTo(565.22, 349.06973, 565.8329, 349.72803);
        p30.quadTo(566.44574, 350.3863, 566.44574, 351.57877);
        p30.quadTo(566.44574, 351.6514, 566.44275, 351.79666);
        p30.lineTo(562.84717, 351.79666);
        p30.quadTo(562.8926, 352.59265, 563.29663, 353.01486);
        p30.quadTo(563.7007, 353.43707, 564.303, 353.43707);
        p30.quadTo(564.7539, 353.43707, 565.0717, 353.201);
        p30.quadTo(565.38947, 352.9649, 565.5741, 352.4474);
        p30.closePath();
        p30.moveTo(562.8926, 351.1248);
        p30.lineTo(565.5832, 351.1248);
        p30.quadTo(565.5287, 350.51645, 565.2745, 350.21378);
        p30.quadTo(564.88403, 349.74164, 564.2636, 349.74164);
        p30.quadTo(563.7007, 349.74164, 563.3163, 350.11844);
        p30.quadTo(562.93195, 350.49524, 562.8926, 351.1248);
        p30.closePath();
        // A narrow stroke with a slanted top and a crossbar between y 349.18 and 349.81. The same
        // subpath appears again shifted right by 15.508, so 569.2287 becomes 584.73676.
        p30.moveTo(569.2287, 353.26758);
        p30.lineTo(569.34674, 353.9909);
        p30.quadTo(569.0017, 354.06357, 568.7293, 354.06357);
        p30.quadTo(568.2844, 354.06357, 568.03925, 353.92282);
        p30.quadTo(567.7941, 353.78207, 567.6942, 353.55206);
        p30.quadTo(567.59436, 353.32205, 567.59436, 352.5866);
        p30.lineTo(567.59436, 349.81427);
        p30.lineTo(566.9951, 349.81427);
        p30.lineTo(566.9951, 349.1787);
        p30.lineTo(567.59436, 349.1787);
        p30.lineTo(567.59436, 347.98322);
        p30.lineTo(568.4085, 347.4929);
        p30.lineTo(568.4085, 349.1787);
        p30.lineTo(569.2287, 349.1787);
        p30.lineTo(569.2287, 349.81427);
        p30.lineTo(568.4085, 349.81427);
        p30.lineTo(568.4085, 352.632);
        p30.quadTo(568.4085, 352.98306, 568.45087, 353.08295);
        p30.quadTo(568.4932, 353.18283, 568.5916, 353.24185);
        p30.quadTo(568.68994, 353.30087, 568.8716, 353.30087);
        p30.quadTo(569.00775, 353.30087, 569.2287, 353.26758);
        p30.closePath();
        p30.moveTo(575.73883, 354.0);
        p30.lineTo(575.73883, 353.39166);
        p30.quadTo(575.2818, 354.10895, 574.39197, 354.10895);
        p30.quadTo(573.8139, 354.10895, 573.3312, 353.79117);
        p30.quadTo(572.84845, 353.4734, 572.5821, 352.90286);
        p30.quadTo(572.3158, 352.33237, 572.3158, 351.5939);
        p30.quadTo(572.3158, 350.87054, 572.5564, 350.2834);
        p30.quadTo(572.797, 349.69623, 573.2782, 349.383);
        p30.quadTo(573.75946, 349.06973, 574.35565, 349.06973);
        p30.quadTo(574.7915, 349.06973, 575.13196, 349.25284);
        p30.quadTo(575.4725, 349.43594, 575.6843, 349.73254);
        p30.lineTo(575.6843, 347.3446);
        p30.lineTo(576.4985, 347.3446);
        p30.lineTo(576.4985, 354.0);
        p30.lineTo(575.73883, 354.0);
        p30.closePath();
        p30.moveTo(573.15717, 351.5939);
        p30.quadTo(573.15717, 352.52002, 573.5476, 352.97855);
        p30.quadTo(573.938, 353.43707, 574.46765, 353.43707);
        p30.quadTo(575.00336, 353.43707, 575.37866, 352.9982);
        p30.quadTo(575.75397, 352.55936, 575.75397, 351.66046);
        p30.quadTo(575.75397, 350.67078, 575.3726, 350.20773);
        p30.quadTo(574.9913, 349.74466, 574.43134, 349.74466);
        p30.quadTo(573.88654, 349.74466, 573.52185, 350.18958);
        p30.quadTo(573.15717, 350.63446, 573.15717, 351.5939);
        p30.closePath();
        p30.moveTo(580.92786, 353.40378);
        p30.quadTo(580.4739, 353.79117, 580.0547, 353.95007);
        p30.quadTo(579.6355, 354.10895, 579.1543, 354.10895);
        p30.quadTo(578.35834, 354.10895, 577.9316, 353.72003);
        p30.quadTo(577.5048, 353.33115, 577.5048, 352.72885);
        p30.quadTo(577.5048, 352.37473, 577.66675, 352.08118);
        p30.quadTo(577.8287, 351.7876, 578.0889, 351.61053);
        p30.quadTo(578.34924, 351.43347, 578.6761, 351.34268);
        p30.quadTo(578.9182, 351.2791, 579.40247, 351.22162);
        p30.quadTo(580.39215, 351.10358, 580.86127, 350.94016);
        p30.quadTo(580.8643, 350.77066, 580.8643, 350.72528);
        p30.quadTo(580.8643, 350.2259, 580.6343, 350.0231);
        p30.quadTo(580.3195, 349.74466, 579.7021, 349.74466);
        p30.quadTo(579.1271, 349.74466, 578.8516, 349.94745);
        p30.quadTo(578.57623, 350.1502, 578.4461, 350.6617);
        p30.lineTo(577.6471, 350.55276);
        p30.quadTo(577.75604, 350.04126, 578.00574, 349.72498);
        p30.quadTo(578.25543, 349.40872, 578.72754, 349.23923);
        p30.quadTo(579.1997, 349.06973, 579.8201, 349.06973);
        p30.quadTo(580.43756, 349.06973, 580.8234, 349.21503);
        p30.quadTo(581.20935, 349.3603, 581.3909, 349.5797);
        p30.quadTo(581.5725, 349.79913, 581.64514, 350.1351);
        p30.quadTo(581.68756, 350.34393, 581.68756, 350.8887);
        p30.lineTo(581.68756, 351.97827);
        p30.quadTo(581.68756, 353.11926, 581.739, 353.4204);
        p30.quadTo(581.7904, 353.72156, 581.94476, 354.0);
        p30.lineTo(581.0913, 354.0);
        p30.quadTo(580.9642, 353.74576, 580.92786, 353.40378);
        p30.closePath();
        p30.moveTo(580.86127, 351.57877);
        p30.quadTo(580.4164, 351.76035, 579.52655, 351.88745);
        p30.quadTo(579.0211, 351.9601, 578.8123, 352.0509);
        p30.quadTo(578.60345, 352.1417, 578.49, 352.31723);
        p30.quadTo(578.37646, 352.49277, 578.37646, 352.70462);
        p30.quadTo(578.37646, 353.0315, 578.62463, 353.24942);
        p30.quadTo(578.87286, 353.46732, 579.348, 353.46732);
        p30.quadTo(579.8201, 353.46732, 580.18787, 353.2615);
        p30.quadTo(580.5556, 353.05573, 580.7281, 352.69556);
        p30.quadTo(580.86127, 352.42014, 580.86127, 351.8784);
        p30.lineTo(580.86127, 351.57877);
        p30.closePath();
        p30.moveTo(584.73676, 353.26758);
        p30.lineTo(584.8548, 353.9909);
        p30.quadTo(584.50977, 354.06357, 584.23737, 354.06357);
        p30.quadTo(583.7925, 354.06357, 583.5473, 353.92282);
        p30.quadTo(583.3022, 353.78207, 583.2023, 353.55206);
        p30.quadTo(583.1024, 353.32205, 583.1024, 352.5866);
        p30.lineTo(583.1024, 349.81427);
        p30.lineTo(582.5032, 349.81427);
        p30.lineTo(582.5032, 349.1787);
        p30.lineTo(583.1024, 349.1787);
        p30.lineTo(583.1024, 347.98322);
        p30.lineTo(583.91656, 347.4929);
        p30.lineTo(583.91656, 349.1787);
        p30.lineTo(584.73676, 349.1787);
        p30.lineTo(584.73676, 349.81427);
        p30.lineTo(583.91656, 349.81427);
        p30.lineTo(583.91656, 352.632);
        p30.quadTo(583.91656, 352.98306, 583.9589, 353.08295);
        p30.quadTo(584.0013, 353.18283, 584.0997, 353.24185);
        p30.quadTo(584.198, 353.30087, 584.37964, 353.30087);
        p30.quadTo(584.5158, 353.30087, 584.73676, 353.26758);
        p30.closePath();
        p30.moveTo(588.6819, 353.40378);
        p30.quadTo(588.2279, 353.79117, 587.8087, 353.95007);
        p30.quadTo(587.3895, 354.10895, 586.9083, 354.10895);
        p30.quadTo(586.11237, 354.10895, 585.6856, 353.72003);
        p30.quadTo(585.25885, 353.33115, 585.25885, 352.72885);
        p30.quadTo(585.25885, 352.37473, 585.4208, 352.08118);
        p30.quadTo(585.5827, 351.7876, 585.84296, 351.61053);
        p30.quadTo(586.1033, 351.43347, 586.4301, 351.34268);
        p30.quadTo(586.67224, 351.2791, 587.1565, 351.22162);
        p30.quadTo(588.1462, 351.10358, 588.6153, 350.94016);
        p30.quadTo(588.61835, 350.77066, 588.61835, 350.72528);
        p30.quadTo(588.61835, 350.2259, 588.3883, 350.0231);
        p30.quadTo(588.07355, 349.74466, 587.4561, 349.74466);
        p30.quadTo(586.8811, 349.74466, 586.60565, 349.94745);
        p30.quadTo(586.33026, 350.1502, 586.20013, 350.6617);
        p30.lineTo(585.4011, 350.55276);
        p30.quadTo(585.5101, 350.04126, 585.75977, 349.72498);
        p30.quadTo(586.00946, 349.40872, 586.48157, 349.23923);
        p30.quadTo(586.95374, 349.06973, 587.57416, 349.06973);
        p30.quadTo(588.1916, 349.06973, 588.57745, 349.21503);
        p30.quadTo(588.9634, 349.3603, 589.14496, 349.5797);
        p30.quadTo(589.32654, 349.79913, 589.3992, 350.1351);
        p30.quadTo(589.4416, 350.34393, 589.4416, 350.8887);
        p30.lineTo(589.4416, 351.97827);
        p30.quadTo(589.4416, 353.11926, 589.49304, 353.4204);
        p30.quadTo(589.54443, 353.72156, 589.6988, 354.0);
        p30.lineTo(588.84534, 354.0);
        p30.quadTo(588.7182, 353.74576, 588.6819, 353.40378);
        p30.closePath();
        p30.moveTo(588.6153, 351.57877);
        p30.quadTo(588.1704, 351.76035, 587.2806, 351.88745);
        p30.quadTo(586.77515, 351.9601, 586.56635, 352.0509);
        p30.quadTo(586.3575, 352.1417, 586.244, 352.31723);
        p30.quadTo(586.1305, 352.49277, 586.1305, 352.70462);
        p30.quadTo(586.1305, 353.0315, 586.37866, 353.24942);
        p30.quadTo(586.6269, 353.46732, 587.10205, 353.46732);
        p30.quadTo(587.57416, 353.46732, 587.9419, 353.2615);
        p30.quadTo(588.30963, 353.05573, 588.4821, 352.69556);
        p30.quadTo(588.6153, 352.42014, 588.6153, 351.8784);
        p30.lineTo(588.6153, 351.57877);
        p30.closePath();
        p30.moveTo(594.0449, 354.0);
        p30.lineTo(593.2853, 354.0);
        p30.lineTo(593.2853, 347.3446);
        p30.lineTo(594.1025, 347.3446);
        p30.lineTo(594.1025, 349.71744);
        p30.quadTo(594.62, 349.06973, 595.42505, 349.06973);
        p30.quadTo(595.86993, 349.06973, 596.2664, 349.24832);
        p30.quadTo(596.6629, 349.42688, 596.92017, 349.75223);
        p30.quadTo(597.1774, 350.07758, 597.3227, 350.5361);
        p30.quadTo(597.46796, 350.99463, 597.46796, 351.5152);
        p30.quadTo(597.46796, 352.75607, 596.8551, 353.43253);
        p30.quadTo(596.24225, 354.10895, 595.3827, 354.10895);
        p30.quadTo(594.5292, 354.10895, 594.0449, 353.39468);
        p30.lineTo(594.0449, 354.0);
        p30.closePath();
        p30.moveTo(594.0359, 351.5515);
        p30.quadTo(594.0359, 352.42014, 594.2719, 352.8045);
        p30.quadTo(594.6563, 353.43707, 595.3161, 353.43707);
        p30.quadTo(595.8518, 353.43707, 596.24225, 352.97098);
        p30.quadTo(596.6326, 352.50488, 596.6326, 351.5848);
        p30.quadTo(596.6326, 350.64053, 596.2574, 350.19107);
        p30.quadTo(595.8821, 349.74164, 595.3524, 349.74164);
        p30.quadTo(594.8167, 349.74164, 594.4263, 350.2062);
        p30.quadTo(594.0359, 350.67078, 594.0359, 351.5515);
        p30.closePath();
        // The only subpath in p30 that drops below the 354.0 bottom. Its tail reaches y 355.958,
        // about 1.96 under it.
        p30.moveTo(598.42584, 355.8583);
        p30.lineTo(598.3351, 355.08957);
        p30.quadTo(598.6014, 355.1622, 598.80115, 355.1622);
        p30.quadTo(599.07355, 355.1622, 599.23694, 355.0714);
        p30.quadTo(599.4004, 354.9806, 599.50635, 354.81717);
        p30.quadTo(599.582, 354.6961, 599.7545, 354.20883);
        p30.quadTo(599.77875, 354.14224, 599.82715, 354.0091);
        p30.lineTo(597.9991, 349.1787);
        p30.lineTo(598.8798, 349.1787);
        p30.lineTo(599.88165, 351.96918);
        p30.quadTo(600.07837, 352.50186, 600.2327, 353.08597);
        p30.quadTo(600.37195, 352.52304, 600.56866, 351.98734);
        p30.lineTo(601.59766, 349.1787);
        p30.lineTo(602.41486, 349.1787);
        p30.lineTo(600.58075, 354.08173);
        p30.quadTo(600.2872, 354.87772, 600.1237, 355.17734);
        p30.quadTo(599.9058, 355.57986, 599.6244, 355.769);
        p30.quadTo(599.3429, 355.9582, 598.95245, 355.9582);
        p30.quadTo(598.7164, 355.9582, 598.42584, 355.8583);
        p30.closePath();
        g.fill(p30);
        // The second gray row has its bottom at y 371.8431 and top at 362.96494. At 8.878 high it
        // is larger than p30's 6.655. The subpaths starting at 590.5004 and 600.8442 are one
        // outline repeated 10.3438 apart, each followed by an inner contour starting at 590.4116
        // and 600.7554.
        GeneralPath p31 = new GeneralPath();
        p31.moveTo(577.48596, 371.8431);
        p31.lineTo(577.48596, 362.96494);
        p31.lineTo(580.5463, 362.96494);
        p31.quadTo(581.57983, 362.96494, 582.1249, 363.0901);
        p31.quadTo(582.888, 363.26773, 583.42896, 363.728);
        p31.quadTo(584.1315, 364.3215, 584.4787, 365.24402);
        p31.quadTo(584.8259, 366.16656, 584.8259, 367.35355);
        p31.quadTo(584.8259, 368.36694, 584.5897, 369.14816);
        p31.quadTo(584.3535, 369.92938, 583.98413, 370.44012);
        p31.quadTo(583.6147, 370.95084, 583.17664, 371.24557);
        p31.quadTo(582.7386, 371.5403, 582.1168, 371.6917);
        p31.quadTo(581.49506, 371.8431, 580.69165, 371.8431);
        p31.lineTo(577.48596, 371.8431);
        p31.closePath();
        p31.moveTo(578.6608, 370.7934);
        p31.lineTo(580.5584, 370.7934);
        p31.quadTo(581.4345, 370.7934, 581.9352, 370.62988);
        p31.quadTo(582.4358, 370.46637, 582.7305, 370.17163);
        p31.quadTo(583.1504, 369.75174, 583.38257, 369.04724);
        p31.quadTo(583.6147, 368.3427, 583.6147, 367.3374);
        p31.quadTo(583.6147, 365.94452, 583.15845, 365.1956);
        p31.quadTo(582.7023, 364.44666, 582.0482, 364.1923);
        p31.quadTo(581.5758, 364.01062, 580.5261, 364.01062);
        p31.lineTo(578.6608, 364.01062);
        p31.lineTo(578.6608, 370.7934);
        p31.closePath();
        p31.moveTo(590.5004, 371.04776);
        p31.quadTo(589.89484, 371.56454, 589.33563, 371.7765);
        p31.quadTo(588.7765, 371.98846, 588.1345, 371.98846);
        p31.quadTo(587.0727, 371.98846, 586.5034, 371.46967);
        p31.quadTo(585.93414, 370.95084, 585.93414, 370.1474);
        p31.quadTo(585.93414, 369.67505, 586.15015, 369.28342);
        p31.quadTo(586.36615, 368.89178, 586.7134, 368.6556);
        p31.quadTo(587.0606, 368.41943, 587.49664, 368.2983);
        p31.quadTo(587.81964, 368.2135, 588.4656, 368.1368);
        p31.quadTo(589.7858, 367.97934, 590.4116, 367.76132);
        p31.quadTo(590.41565, 367.53525, 590.41565, 367.47467);
        p31.quadTo(590.41565, 366.8085, 590.1088, 366.538);
        p31.quadTo(589.6889, 366.16656, 588.8653, 366.16656);
        p31.quadTo(588.0982, 366.16656, 587.7308, 366.43707);
        p31.quadTo(587.3634, 366.70758, 587.1898, 367.3899);
        p31.lineTo(586.1239, 367.24454);
        p31.quadTo(586.2693, 366.56223, 586.60236, 366.14032);
        p31.quadTo(586.9354, 365.7184, 587.56525, 365.49234);
        p31.quadTo(588.19507, 365.26624, 589.02277, 365.26624);
        p31.quadTo(589.8464, 365.26624, 590.36115, 365.46002);
        p31.quadTo(590.8759, 365.6538, 591.11816, 365.94653);
        p31.quadTo(591.3604, 366.23923, 591.4573, 366.68738);
        p31.quadTo(591.5138, 366.96597, 591.5138, 367.6927);
        p31.lineTo(591.5138, 369.14615);
        p31.quadTo(591.5138, 370.66824, 591.58246, 371.06995);
        p31.quadTo(591.65106, 371.47168, 591.857, 371.8431);
        p31.lineTo(590.71844, 371.8431);
        p31.quadTo(590.5489, 371.50397, 590.5004, 371.04776);
        p31.closePath();
        p31.moveTo(590.4116, 368.61322);
        p31.quadTo(589.8181, 368.85547, 588.6311, 369.02502);
        p31.quadTo(587.9569, 369.12192, 587.67834, 369.24304);
        p31.quadTo(587.3997, 369.36417, 587.24835, 369.59833);
        p31.quadTo(587.0969, 369.8325, 587.0969, 370.1151);
        p31.quadTo(587.0969, 370.55115, 587.428, 370.84183);
        p31.quadTo(587.75903, 371.13254, 588.39294, 371.13254);
        p31.quadTo(589.02277, 371.13254, 589.5133, 370.858);
        p31.quadTo(590.00385, 370.58344, 590.23395, 370.103);
        p31.quadTo(590.4116, 369.7356, 590.4116, 369.0129);
        p31.lineTo(590.4116, 368.61322);
        p31.closePath();
        p31.moveTo(595.5814, 370.86606);
        p31.lineTo(595.7389, 371.831);
        p31.quadTo(595.2786, 371.9279, 594.9153, 371.9279);
        p31.quadTo(594.3218, 371.9279, 593.99475, 371.74014);
        p31.quadTo(593.6677, 371.55243, 593.5345, 371.24557);
        p31.quadTo(593.40125, 370.93875, 593.40125, 369.95767);
        p31.lineTo(593.40125, 366.25943);
        p31.lineTo(592.60187, 366.25943);
        p31.lineTo(592.60187, 365.4116);
        p31.lineTo(593.40125, 365.4116);
        p31.lineTo(593.40125, 363.81683);
        p31.lineTo(594.4873, 363.16275);
        p31.lineTo(594.4873, 365.4116);
        p31.lineTo(595.5814, 365.4116);
        p31.lineTo(595.5814, 366.25943);
        p31.lineTo(594.4873, 366.25943);
        p31.lineTo(594.4873, 370.01822);
        p31.quadTo(594.4873, 370.48654, 594.5438, 370.61978);
        p31.quadTo(594.60034, 370.75302, 594.73157, 370.83176);
        p31.quadTo(594.8628, 370.9105, 595.10504, 370.9105);
        p31.quadTo(595.28674, 370.9105, 595.5814, 370.86606);
        p31.closePath();
        p31.moveTo(600.8442, 371.04776);
        p31.quadTo(600.2386, 371.56454, 599.6794, 371.7765);
        p31.quadTo(599.12024, 371.98846, 598.4783, 371.98846);
        p31.quadTo(597.41644, 371.98846, 596.84717, 371.46967);
        p31.quadTo(596.2779, 370.95084, 596.2779, 370.1474);
        p31.quadTo(596.2779, 369.67505, 596.4939, 369.28342);
        p31.quadTo(596.7099, 368.89178, 597.0571, 368.6556);
        p31.quadTo(597.40436, 368.41943, 597.8404, 368.2983);
        p31.quadTo(598.1634, 368.2135, 598.8093, 368.1368);
        p31.quadTo(600.1296, 367.97934, 600.7554, 367.76132);
        p31.quadTo(600.7594, 367.53525, 600.7594, 367.47467);
        p31.quadTo(600.7594, 366.8085, 600.4526, 366.538);
        p31.quadTo(600.03265, 366.16656, 599.20905, 366.16656);
        p31.quadTo(598.44196, 366.16656, 598.0745, 366.43707);
        p31.quadTo(597.70715, 366.70758, 597.53357, 367.3899);
        p31.lineTo(596.46765, 367.24454);
        p31.quadTo(596.61304, 366.56223, 596.9461, 366.14032);
        p31.quadTo(597.2792, 365.7184, 597.909, 365.49234);
        p31.quadTo(598.5388, 365.26624, 599.3665, 365.26624);
        p31.quadTo(600.1901, 365.26624, 600.7049, 365.46002);
        p31.quadTo(601.21967, 365.6538, 601.4619, 365.94653);
        p31.quadTo(601.70416, 366.23923, 601.801, 366.68738);
        p31.quadTo(601.85754, 366.96597, 601.85754, 367.6927);
        p31.lineTo(601.85754, 369.14615);
        p31.quadTo(601.85754, 370.66824, 601.9262, 371.06995);
        p31.quadTo(601.9948, 371.47168, 602.20074, 371.8431);
        p31.lineTo(601.0622, 371.8431);
        p31.quadTo(600.89264, 371.50397, 600.8442, 371.04776);
        p31.closePath();
        p31.moveTo(600.7554, 368.61322);
        p31.quadTo(600.16187, 368.85547, 598.97485, 369.02502);
        p31.quadTo(598.30066, 369.12192, 598.0221, 369.24304);
        p31.quadTo(597.74347, 369.36417, 597.5921, 369.59833);
        p31.quadTo(597.4407, 369.8325, 597.4407, 370.1151);
        p31.quadTo(597.4407, 370.55115, 597.7717, 370.84183);
        p31.quadTo(598.1028, 371.13254, 598.7367, 371.13254);
        p31.quadTo(599.3665, 371.13254, 599.85706, 370.858);
        p31.quadTo(600.3476, 370.58344, 600.5777, 370.103);
        p31.quadTo(600.7554, 369.7356, 600.7554, 369.0129);
        p31.lineTo(600.7554, 368.61322);
        p31.closePath();
        g.fill(p31);
        // p32 shares the gray already in effect for p30 and p31.
        g.setPaint(Color.GRAY);
        // The third gray row has its bottom at y 385.0, with small overshoots to 385.153; its
        // tallest subpath reaches y 375.98, about 9.0 high. The subpaths at 589.8151 and 615.9597
        // repeat one outline 26.1446 apart, each with an inner contour at 586.2437 or 612.3883.
        // The two rectangles at x 602.6275 are a stroke plus a separate small block from y 376.136
        // to 377.386.
        GeneralPath p32 = new GeneralPath();
        p32.moveTo(576.9001, 382.15015);
        p32.lineTo(578.0086, 382.0534);
        p32.quadTo(578.08514, 382.7185, 578.37335, 383.14578);
        p32.quadTo(578.6616, 383.57306, 579.26624, 383.83505);
        p32.quadTo(579.87085, 384.09708, 580.62463, 384.09708);
        p32.quadTo(581.2978, 384.09708, 581.81177, 383.89755);
        p32.quadTo(582.3257, 383.698, 582.5756, 383.35135);
        p32.quadTo(582.82556, 383.0047, 582.82556, 382.59354);
        p32.quadTo(582.82556, 382.17432, 582.5837, 381.86395);
        p32.quadTo(582.3418, 381.55356, 581.7856, 381.33994);
        p32.quadTo(581.43085, 381.20288, 580.2095, 380.9086);
        p32.quadTo(578.9881, 380.61435, 578.49634, 380.35638);
        p32.quadTo(577.86346, 380.02182, 577.5511, 379.53003);
        p32.quadTo(577.23865, 379.03827, 577.23865, 378.42557);
        p32.quadTo(577.23865, 377.75644, 577.6196, 377.17194);
        p32.quadTo(578.00055, 376.58746, 578.7321, 376.28513);
        p32.quadTo(579.46375, 375.98282, 580.35864, 375.98282);
        p32.quadTo(581.3462, 375.98282, 582.09796, 376.30127);
        p32.quadTo(582.84973, 376.61972, 583.2548, 377.23645);
        p32.quadTo(583.6599, 377.85318, 583.6922, 378.63113);
        p32.lineTo(582.56757, 378.7158);
        p32.quadTo(582.47485, 377.87735, 581.9528, 377.44806);
        p32.quadTo(581.43085, 377.01877, 580.407, 377.01877);
        p32.quadTo(579.34283, 377.01877, 578.8571, 377.40775);
        p32.quadTo(578.37134, 377.79672, 578.37134, 378.34897);
        p32.quadTo(578.37134, 378.82462, 578.714, 379.135);
        p32.quadTo(579.0526, 379.44135, 580.4836, 379.76584);
        p32.quadTo(581.91455, 380.09033, 582.44666, 380.33218);
        p32.quadTo(583.2206, 380.68692, 583.5894, 381.2351);
        p32.quadTo(583.95825, 381.78333, 583.95825, 382.4968);
        p32.quadTo(583.95825, 383.2022, 583.5531, 383.829);
        p32.quadTo(583.148, 384.4558, 582.3882, 384.8045);
        p32.quadTo(581.62836, 385.15317, 580.6811, 385.15317);
        p32.quadTo(579.4758, 385.15317, 578.66364, 384.80048);
        p32.quadTo(577.8514, 384.44775, 577.3878, 383.74435);
        p32.quadTo(576.92426, 383.041, 576.9001, 382.15015);
        p32.closePath();
        p32.moveTo(589.8151, 382.93213);
        p32.lineTo(590.93976, 383.06918);
        p32.quadTo(590.6737, 384.05676, 589.9542, 384.60095);
        p32.quadTo(589.2347, 385.1451, 588.1181, 385.1451);
        p32.quadTo(586.7073, 385.1451, 585.883, 384.27646);
        p32.quadTo(585.05865, 383.40778, 585.05865, 381.84378);
        p32.quadTo(585.05865, 380.22336, 585.89307, 379.3285);
        p32.quadTo(586.7274, 378.43362, 588.0577, 378.43362);
        p32.quadTo(589.3435, 378.43362, 590.1598, 379.31036);
        p32.quadTo(590.976, 380.18707, 590.976, 381.77527);
        p32.quadTo(590.976, 381.872, 590.972, 382.0655);
        p32.lineTo(586.1833, 382.0655);
        p32.quadTo(586.2437, 383.1256, 586.78186, 383.68793);
        p32.quadTo(587.32, 384.25024, 588.12213, 384.25024);
        p32.quadTo(588.7228, 384.25024, 589.146, 383.93582);
        p32.quadTo(589.5693, 383.62143, 589.8151, 382.93213);
        p32.closePath();
        p32.moveTo(586.2437, 381.17062);
        p32.lineTo(589.8272, 381.17062);
        p32.quadTo(589.7547, 380.3604, 589.4161, 379.9573);
        p32.quadTo(588.89606, 379.3285, 588.06976, 379.3285);
        p32.quadTo(587.32, 379.3285, 586.80804, 379.83035);
        p32.quadTo(586.29614, 380.33218, 586.2437, 381.17062);
        p32.closePath();
        p32.moveTo(592.2962, 385.0);
        p32.lineTo(592.2962, 378.57874);
        p32.lineTo(593.2757, 378.57874);
        p32.lineTo(593.2757, 379.5502);
        p32.quadTo(593.6506, 378.86896, 593.967, 378.6513);
        p32.quadTo(594.28345, 378.43362, 594.6664, 378.43362);
        p32.quadTo(595.21454, 378.43362, 595.7829, 378.7843);
        p32.lineTo(595.408, 379.79205);
        p32.quadTo(595.009, 379.55826, 594.6099, 379.55826);
        p32.quadTo(594.2552, 379.55826, 593.971, 379.77188);
        p32.quadTo(593.6868, 379.98553, 593.5659, 380.36847);
        p32.quadTo(593.3845, 380.9489, 593.3845, 381.6382);
        p32.lineTo(593.3845, 385.0);
        p32.lineTo(592.2962, 385.0);
        p32.closePath();
        p32.moveTo(598.2136, 385.0);
        p32.lineTo(595.7709, 378.57874);
        p32.lineTo(596.9197, 378.57874);
        p32.lineTo(598.2982, 382.42422);
        p32.quadTo(598.524, 383.045, 598.7094, 383.71817);
        p32.quadTo(598.8545, 383.21027, 599.1165, 382.4968);
        p32.lineTo(600.54346, 378.57874);
        p32.lineTo(601.66003, 378.57874);
        p32.lineTo(599.2294, 385.0);
        p32.lineTo(598.2136, 385.0);
        p32.closePath();
        p32.moveTo(602.6275, 377.3856);
        p32.lineTo(602.6275, 376.136);
        p32.lineTo(603.7158, 376.136);
        p32.lineTo(603.7158, 377.3856);
        p32.lineTo(602.6275, 377.3856);
        p32.closePath();
        p32.moveTo(602.6275, 385.0);
        p32.lineTo(602.6275, 378.57874);
        p32.lineTo(603.7158, 378.57874);
        p32.lineTo(603.7158, 385.0);
        p32.lineTo(602.6275, 385.0);
        p32.closePath();
        p32.moveTo(609.5627, 382.64594);
        p32.lineTo(610.6349, 382.78702);
        p32.quadTo(610.4575, 383.8915, 609.736, 384.5183);
        p32.quadTo(609.01447, 385.1451, 607.9624, 385.1451);
        p32.quadTo(606.6443, 385.1451, 605.84216, 384.2825);
        p32.quadTo(605.04, 383.4199, 605.04, 381.81152);
        p32.quadTo(605.04, 380.77155, 605.38464, 379.99158);
        p32.quadTo(605.72925, 379.21158, 606.4347, 378.8226);
        p32.quadTo(607.1401, 378.43362, 607.96643, 378.43362);
        p32.quadTo(609.01447, 378.43362, 609.67957, 378.96167);
        p32.quadTo(610.34467, 379.48972, 610.5301, 380.4652);
        p32.lineTo(609.474, 380.62643);
        p32.quadTo(609.3208, 379.9815, 608.93787, 379.655);
        p32.quadTo(608.55493, 379.3285, 608.0108, 379.3285);
        p32.quadTo(607.1885, 379.3285, 606.6745, 379.917);
        p32.quadTo(606.1606, 380.50552, 606.1606, 381.78333);
        p32.quadTo(606.1606, 383.07724, 606.6564, 383.66376);
        p32.quadTo(607.15216, 384.25024, 607.9503, 384.25024);
        p32.quadTo(608.59125, 384.25024, 609.0205, 383.85724);
        p32.quadTo(609.4498, 383.4642, 609.5627, 382.64594);
        p32.closePath();
        p32.moveTo(615.9597, 382.93213);
        p32.lineTo(617.08435, 383.06918);
        p32.quadTo(616.8183, 384.05676, 616.0988, 384.60095);
        p32.quadTo(615.3793, 385.1451, 614.2627, 385.1451);
        p32.quadTo(612.85187, 385.1451, 612.0276, 384.27646);
        p32.quadTo(611.20325, 383.40778, 611.20325, 381.84378);
        p32.quadTo(611.20325, 380.22336, 612.03766, 379.3285);
        p32.quadTo(612.872, 378.43362, 614.2023, 378.43362);
        p32.quadTo(615.4881, 378.43362, 616.3044, 379.31036);
        p32.quadTo(617.1206, 380.18707, 617.1206, 381.77527);
        p32.quadTo(617.1206, 381.872, 617.1166, 382.0655);
        p32.lineTo(612.3279, 382.0655);
        p32.quadTo(612.3883, 383.1256, 612.92645, 383.68793);
        p32.quadTo(613.4646, 384.25024, 614.2667, 384.25024);
        p32.quadTo(614.8674, 384.25024, 615.2906, 383.93582);
        p32.quadTo(615.71387, 383.62143, 615.9597, 382.93213);
        p32.closePath();
        p32.moveTo(612.3883, 381.17062);
        p32.lineTo(615.9718, 381.17062);
        p32.quadTo(615.8993, 380.3604, 615.56067, 379.9573);
        p32.quadTo(615.04065, 379.3285, 614.21436, 379.3285);
        p32.quadTo(613.4646, 379.3285, 612.95264, 379.83035);
        p32.quadTo(612.44073, 380.33218, 612.3883, 381.17062);
        p32.closePath();
        p32.moveTo(618.0175, 383.08127);
        p32.lineTo(619.09375, 382.912);
        p32.quadTo(619.18243, 383.56097, 619.59766, 383.9056);
        p32.quadTo(620.0128, 384.25024, 620.7545, 384.25024);
        p32.quadTo(621.5043, 384.25024, 621.86707, 383.9439);
        p32.quadTo(622.22986, 383.63754, 622.22986, 383.22638);
        p32.quadTo(622.22986, 382.8596, 621.9114, 382.64594);
        p32.quadTo(621.68567, 382.50082, 620.7988, 382.2791);
        p32.quadTo(619.6017, 381.9768, 619.1381, 381.7551);
        p32.quadTo(618.67456, 381.53342, 618.4367, 381.1444);
        p32.quadTo(618.1989, 380.75543, 618.1989, 380.2838);
        p32.quadTo(618.1989, 379.8525, 618.3944, 379.4877);
        p32.quadTo(618.5899, 379.12292, 618.9285, 378.88104);
        p32.quadTo(619.18243, 378.6916, 619.6218, 378.56262);
        p32.quadTo(620.0612, 378.43362, 620.56104, 378.43362);
        p32.quadTo(621.31885, 378.43362, 621.8892, 378.6513);
        p32.quadTo(622.4596, 378.86896, 622.7317, 379.2398);
        p32.quadTo(623.0038, 379.61066, 623.1086, 380.23544);
        p32.lineTo(622.04443, 380.38055);
        p32.quadTo(621.97186, 379.88477, 621.62317, 379.60663);
        p32.quadTo(621.27454, 379.3285, 620.64166, 379.3285);
        p32.quadTo(619.8919, 379.3285, 619.5715, 379.5764);
        p32.quadTo(619.251, 379.82428, 619.251, 380.15482);
        p32.quadTo(619.251, 380.36847, 619.38403, 380.53778);
        p32.quadTo(619.517, 380.7111, 619.7992, 380.828);
        p32.quadTo(619.9645, 380.88846, 620.7626, 381.10614);
        p32.quadTo(621.9154, 381.41248, 622.3729, 381.61);
        p32.quadTo(622.83044, 381.8075, 623.09045, 382.18237);
        p32.quadTo(623.35046, 382.55725, 623.35046, 383.11353);
        p32.quadTo(623.35046, 383.6577, 623.032, 384.1374);
        p32.quadTo(622.71356, 384.61707, 622.1149, 384.88107);
        p32.quadTo(621.51636, 385.1451, 620.7626, 385.1451);
        p32.quadTo(619.509, 385.1451, 618.85394, 384.62512);
        p32.quadTo(618.1989, 384.10513, 618.0175, 383.08127);
        p32.closePath();
        g.fill(p32);
        // In Graphics2D, setColor also replaces the current Paint, so p33 to p35 fill dark gray
        // even though the earlier calls used setPaint.
        g.setColor(Color.DARK_GRAY);
        // A plain rectangle 1.749 wide (x 551.448 to 553.197) and 8.645 tall (y 376.355 to 385.0).
        GeneralPath p33 = new GeneralPath();
        p33.moveTo(551.448, 385.0);
        p33.lineTo(553.197, 385.0);
        p33.lineTo(553.197, 376.355);
        p33.lineTo(551.448, 376.355);
        p33.closePath();
        g.fill(p33);
        // There is no closePath before the fill. Graphics2D.fill closes any open subpath with a
        // straight line back to its start, and here the last cubic already ends on the moveTo
        // point (559.212, 377.425), so that closing edge has zero length. The outline arcs left to
        // x 554.577, with short straight segments between x 560.93 and 561.47 at both ends.
        GeneralPath p34 = new GeneralPath();
        p34.moveTo(559.212, 377.425);
        p34.curveTo(560.077, 377.425, 560.626, 377.636, 560.934, 377.811);
        p34.lineTo(561.054, 377.88);
        p34.lineTo(561.465, 376.477);
        p34.lineTo(561.384, 376.437);
        p34.curveTo(560.974, 376.23, 560.157, 375.989, 559.212, 375.989);
        p34.curveTo(557.848, 375.989, 556.681, 376.437, 555.84, 377.286);
        p34.curveTo(555.027, 378.106, 554.577, 379.275, 554.577, 380.572);
        p34.curveTo(554.577, 381.871, 554.983, 382.977, 555.753, 383.773);
        p34.curveTo(556.527, 384.576, 557.608, 385.0, 558.882, 385.0);
        p34.curveTo(559.973, 385.0, 560.896, 384.721, 561.352, 384.481);
        p34.lineTo(561.425, 384.442);
        p34.lineTo(561.117, 383.084);
        p34.lineTo(560.996, 383.136);
        p34.curveTo(560.546, 383.334, 559.996, 383.546, 559.16, 383.546);
        p34.curveTo(557.474, 383.546, 556.343, 382.324, 556.343, 380.503);
        p34.curveTo(556.343, 379.642, 556.605, 378.868, 557.08, 378.322);
        p34.curveTo(557.593, 377.735, 558.328, 377.425, 559.212, 377.425);
        g.fill(p34);
        // Two subpaths, again without closePath. Each one's last curve ends on its own moveTo
        // point, (565.984, 377.286) and (568.97, 377.425), so fill's implicit closing adds no
        // edge. The first is a small region above y 379.558. The second is the outer outline,
        // whose straight inner edge at y 380.873 runs from x 563.73 to 569.63, leaving a
        // 1.315-high band between the two.
        GeneralPath p35 = new GeneralPath();
        p35.moveTo(565.984, 377.286);
        p35.curveTo(566.56, 377.286, 567.025, 377.461, 567.366, 377.809);
        p35.curveTo(567.91, 378.363, 567.992, 379.193, 568.0, 379.558);
        p35.lineTo(563.758, 379.558);
        p35.curveTo(563.897, 378.66, 564.5, 377.286, 565.984, 377.286);
        // Starts the outer outline; since it is in the same path as the small region above, the
        // non-zero winding rule and the two subpaths' directions decide how their overlap is
        // filled.
        p35.moveTo(568.97, 377.425);
        p35.curveTo(568.343, 376.474, 567.352, 375.971, 566.105, 375.971);
        p35.curveTo(564.896, 375.971, 563.865, 376.442, 563.126, 377.329);
        p35.curveTo(562.429, 378.167, 562.046, 379.336, 562.046, 380.624);
        p35.curveTo(562.046, 381.915, 562.435, 383.008, 563.174, 383.785);
        p35.curveTo(563.929, 384.58, 565.009, 385.0, 566.299, 385.0);
        p35.curveTo(567.649, 385.0, 568.592, 384.7, 569.145, 384.449);
        p35.lineTo(569.227, 384.413);
        p35.lineTo(568.916, 383.104);
        p35.lineTo(568.797, 383.153);
        p35.curveTo(568.274, 383.375, 567.634, 383.581, 566.508, 383.581);
        p35.curveTo(565.721, 383.581, 565.052, 383.353, 564.572, 382.922);
        p35.curveTo(564.047, 382.451, 563.765, 381.762, 563.728, 380.873);
        p35.lineTo(569.632, 380.873);
        p35.lineTo(569.651, 380.707);
        p35.curveTo(569.67, 380.546, 569.697, 380.327, 569.697, 380.05);
        p35.curveTo(569.697, 379.592, 569.626, 378.421, 568.97, 377.425);
        g.fill(p35);
        // Packed-RGB paint used only by p36, the last fill, so it is the paint left on g when the
        // label is shown.
        g.setPaint(new Color(7587816));
        // A frame stroke 2.579 wide. The left side runs from y 356.236 to 385.0 at x 541.0 to
        // 543.579, with a short foot along the bottom out to x 546.675. The top spans to x
        // 569.764, and the right side drops only to y 371.843. p33 to p35 (x 551.4 to 569.7,
        // bottom 385.0) sit in the open lower-right part, framed above and on the left but not
        // closed in.
        GeneralPath p36 = new GeneralPath();
        p36.moveTo(541.0, 356.236);
        p36.lineTo(541.0, 385.0);
        p36.lineTo(546.675, 385.0);
        p36.lineTo(546.675, 382.42);
        p36.lineTo(543.579, 382.42);
        p36.lineTo(543.579, 358.815);
        p36.lineTo(567.184, 358.815);
        p36.lineTo(567.184, 371.843);
        p36.lineTo(569.764, 371.843);
        p36.lineTo(569.764, 356.236);
        p36.closePath();
        g.fill(p36);
    }

}
