/*
 * Paints a fixed vector logo as twelve filled outlines laid side by side in a 251 by 25 coordinate
 * space. getNaturalWidth and getNaturalHeight report that space, and the constructor passes the
 * requested width and height to ScalableIcon. paintShape builds each outline as its own
 * GeneralPath and fills it at once. The paint set on the Graphics2D carries from one fill to the
 * next until it is replaced, so the order of setPaint calls and fills decides each outline's
 * colour.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Holds no state of its own: the shapes are fixed, and the size comes from the two natural-size
 * methods plus the width and height handed to the superclass, which decides how they are used.
 */
public class LogoIcon2 extends ScalableIcon {
    public LogoIcon2(int width, int height) {
        super(width, height);
    }

    @Override
    protected int getNaturalWidth() {
        // 251 covers the largest x drawn, 250.727 at the right edge of the last outline; the
        // smallest x is 1.0E-6, so the logo spans almost exactly 0 to 251 horizontally.
        return 251;
    }

    @Override
    protected int getNaturalHeight() {
        // 25 covers the largest y drawn, 24.409 at the bottom of the tenth outline; the smallest
        // is -3.55271E-15 at the top of the dot in the third outline, effectively zero.
        return 25;
    }

    // Fills the logo's glyph outlines: the first five shapes in blue, the rest in grey.
    @Override
    protected void paintShape(Graphics2D g) {
        // Color(int) reads its argument as packed RGB with full alpha; this paint stays on g for
        // the first five fills, until the second setPaint call.
        g.setPaint(new Color(21390));
        // Holds two closed subpaths, a small inner loop first and then the outer outline.
        // GeneralPath() uses the non-zero winding rule, so whether the inner loop shows as a hole
        // depends on the direction each subpath is traced.
        GeneralPath path = new GeneralPath();
        path.moveTo(8.531,16.343);
        path.curveTo(7.713,16.343,3.922,16.083,3.922,18.957);
        path.curveTo(3.922,20.233,4.837,21.182,6.079,21.182);
        path.curveTo(7.289,21.182,8.139,20.331,8.531,19.939);
        path.lineTo(8.531,16.343);
        path.closePath();
        path.moveTo(12.453,17.878);
        path.curveTo(12.453,19.416,12.616,19.971,12.78,20.625);
        path.lineTo(14.186,20.625);
        path.curveTo(14.544,20.625,14.643,20.723,14.643,21.082);
        path.lineTo(14.643,23.206);
        path.curveTo(14.643,23.568,14.578,23.664,14.186,23.664);
        path.lineTo(10.1,23.664);
        path.curveTo(9.315,23.664,9.25,22.848,9.119,22.26);
        path.curveTo(8.465,22.914,7.32,24.221,4.902,24.221);
        // An x of 1.0E-6 puts this edge at effectively zero, the leftmost point of the whole logo.
        path.curveTo(1.895,24.221,1.0E-6,22.26,1.0E-6,19.188);
        path.curveTo(1.0E-6,13.663,5.949,13.663,8.531,13.663);
        path.lineTo(8.531,12.65);
        path.curveTo(8.531,11.178,8.27,10.232,6.211,10.232);
        path.curveTo(4.379,10.232,2.582,11.211,2.158,11.211);
        path.curveTo(1.994,11.211,1.863,11.016,1.83,10.885);
        path.lineTo(1.176,8.891);
        path.curveTo(1.144,8.76,1.078,8.628,1.078,8.498);
        path.curveTo(1.078,7.746,4.314,6.963,6.83,6.963);
        path.curveTo(10.918,6.963,12.453,8.825,12.453,12.225);
        path.closePath();
        // Each outline is filled as soon as it is built. The twelve outlines occupy separate x
        // ranges: this one runs 0 to 14.643, and the next starts at 22.324. So no fill covers
        // another, and fill order matters only for which paint applies.
        g.fill(path);

        // Mirror-symmetric about x ≈ 30.005: 22.324 and 37.687 average to 30.0055, and 27.588 and
        // 32.424 average to 30.006. An edit to one side must be repeated on the other to keep the
        // shape symmetric.
        GeneralPath path1 = new GeneralPath();
        path1.moveTo(37.687,23.206);
        path1.curveTo(37.687,23.568,37.622,23.664,37.228,23.664);
        path1.lineTo(33.927,23.664);
        path1.curveTo(33.471,23.664,33.405,23.599,33.208,23.273);
        path1.lineTo(31.28,20.364);
        path1.curveTo(30.888,19.809,30.332,18.86,30.005,18.37);
        path1.curveTo(29.678,18.86,29.123,19.809,28.731,20.364);
        path1.lineTo(26.802,23.273);
        path1.curveTo(26.605,23.599,26.541,23.664,26.083,23.664);
        path1.lineTo(22.782,23.664);
        path1.curveTo(22.39,23.664,22.324,23.568,22.324,23.206);
        path1.lineTo(22.324,21.082);
        path1.curveTo(22.324,20.723,22.39,20.625,22.782,20.625);
        path1.lineTo(24.024,20.625);
        path1.lineTo(27.588,15.526);
        path1.lineTo(24.024,10.559);
        path1.lineTo(22.913,10.559);
        path1.curveTo(22.521,10.559,22.456,10.46,22.456,10.1);
        path1.lineTo(22.456,7.975);
        path1.curveTo(22.456,7.615,22.521,7.518,22.913,7.518);
        path1.lineTo(26.115,7.518);
        path1.curveTo(26.541,7.518,26.639,7.615,26.835,7.91);
        path1.lineTo(28.731,10.656);
        path1.curveTo(29.254,11.408,29.581,11.964,30.005,12.683);
        path1.curveTo(30.43,11.932,30.757,11.442,31.28,10.656);
        path1.lineTo(33.176,7.91);
        path1.curveTo(33.372,7.615,33.471,7.518,33.896,7.518);
        path1.lineTo(37.099,7.518);
        path1.curveTo(37.49,7.518,37.556,7.615,37.556,7.975);
        path1.lineTo(37.556,10.1);
        path1.curveTo(37.556,10.46,37.49,10.559,37.099,10.559);
        path1.lineTo(35.986,10.559);
        path1.lineTo(32.424,15.526);
        path1.lineTo(35.986,20.625);
        path1.lineTo(37.228,20.625);
        path1.curveTo(37.622,20.625,37.687,20.723,37.687,21.082);
        path1.closePath();
        g.fill(path1);

        // A round dot about 5.39 units across, centred near (50.664, 2.68), is traced as its own
        // closed subpath. A separate stem outline follows, spanning y 7.518 to 23.664. Because the
        // two do not overlap, both fill whatever their winding direction.
        GeneralPath path2 = new GeneralPath();
        path2.moveTo(50.664,5.394);
        path2.curveTo(49.159,5.394,47.95,4.185,47.95,2.68);
        path2.curveTo(47.95,1.176,49.159,-3.55271E-15,50.664,-3.55271E-15);
        path2.curveTo(52.133,-3.55271E-15,53.343,1.176,53.343,2.68);
        path2.curveTo(53.343,4.185,52.133,5.394,50.664,5.394);
        path2.closePath();
        path2.moveTo(55.304,23.206);
        path2.curveTo(55.304,23.568,55.239,23.664,54.847,23.664);
        path2.lineTo(46.512,23.664);
        path2.curveTo(46.119,23.664,46.055,23.568,46.055,23.206);
        path2.lineTo(46.055,21.082);
        path2.curveTo(46.055,20.723,46.119,20.625,46.512,20.625);
        path2.lineTo(48.604,20.625);
        path2.lineTo(48.604,10.559);
        path2.lineTo(46.48,10.559);
        path2.curveTo(46.087,10.559,46.022,10.46,46.022,10.1);
        path2.lineTo(46.022,7.975);
        path2.curveTo(46.022,7.615,46.087,7.518,46.48,7.518);
        path2.lineTo(52.297,7.518);
        path2.curveTo(52.689,7.518,52.755,7.615,52.755,7.975);
        path2.lineTo(52.755,20.625);
        path2.lineTo(54.847,20.625);
        path2.curveTo(55.239,20.625,55.304,20.723,55.304,21.082);
        path2.closePath();
        g.fill(path2);

        // Repeats the first outline shifted right by about 63.8 units (8.531 becomes 72.334,
        // 12.453 becomes 76.255), with some control points differing in the third decimal. The two
        // are independent copies, so a change to one must be made to the other by hand.
        GeneralPath path3 = new GeneralPath();
        path3.moveTo(72.334,16.343);
        path3.curveTo(71.516,16.343,67.725,16.083,67.725,18.957);
        path3.curveTo(67.725,20.233,68.64,21.182,69.881,21.182);
        path3.curveTo(71.09,21.182,71.94,20.331,72.334,19.939);
        path3.lineTo(72.334,16.343);
        path3.closePath();
        path3.moveTo(76.255,17.878);
        path3.curveTo(76.255,19.416,76.419,19.971,76.583,20.625);
        path3.lineTo(77.987,20.625);
        path3.curveTo(78.347,20.625,78.446,20.723,78.446,21.082);
        path3.lineTo(78.446,23.206);
        path3.curveTo(78.446,23.568,78.381,23.664,77.987,23.664);
        path3.lineTo(73.901,23.664);
        path3.curveTo(73.118,23.664,73.053,22.848,72.921,22.26);
        path3.curveTo(72.268,22.914,71.124,24.221,68.705,24.221);
        path3.curveTo(65.697,24.221,63.802,22.26,63.802,19.188);
        path3.curveTo(63.802,13.663,69.751,13.663,72.334,13.663);
        path3.lineTo(72.334,12.65);
        path3.curveTo(72.334,11.178,72.071,10.232,70.012,10.232);
        path3.curveTo(68.182,10.232,66.384,11.211,65.96,11.211);
        path3.curveTo(65.796,11.211,65.665,11.016,65.633,10.885);
        path3.lineTo(64.979,8.891);
        path3.curveTo(64.946,8.76,64.882,8.628,64.882,8.498);
        path3.curveTo(64.882,7.746,68.117,6.963,70.633,6.963);
        path3.curveTo(74.719,6.963,76.255,8.825,76.255,12.225);
        path3.closePath();
        g.fill(path3);

        GeneralPath path4 = new GeneralPath();
        // A single closed outline running from y 0.229 to 24.221; it is the last shape filled with
        // the first paint.
        path4.moveTo(87.729,3.269);
        path4.lineTo(86.093,3.269);
        path4.curveTo(85.703,3.269,85.636,3.171,85.636,2.811);
        path4.lineTo(85.636,0.687999);
        path4.curveTo(85.636,0.325998,85.703,0.229,86.093,0.229);
        path4.lineTo(91.422,0.229);
        path4.curveTo(91.815,0.229,91.879,0.326,91.879,0.687999);
        path4.lineTo(91.879,18.5);
        path4.curveTo(91.879,19.547,91.879,20.462,92.794,20.462);
        path4.curveTo(93.447,20.462,93.874,20.167,94.07,20.167);
        path4.curveTo(94.2,20.167,94.299,20.233,94.332,20.364);
        path4.lineTo(94.984,23.043);
        path4.curveTo(95.018,23.109,95.05,23.206,95.05,23.305);
        path4.curveTo(95.05,23.765,93.318,24.221,91.75,24.221);
        path4.curveTo(87.729,24.221,87.729,20.919,87.729,17.913);
        path4.closePath();
        g.fill(path4);

        // Replaces the paint for all seven remaining outlines, and g is left holding this paint
        // when the method returns.
        g.setPaint(new Color(7566454));
        // Like the next four outlines, this one is built only from straight segments.
        GeneralPath path5 = new GeneralPath();
        path5.moveTo(116.236,11.397);
        path5.lineTo(114.378,11.397);
        path5.lineTo(114.378,9.21);
        path5.lineTo(110.035,9.21);
        path5.lineTo(110.035,14.773);
        path5.lineTo(113.329,14.773);
        path5.lineTo(113.329,12.864);
        path5.lineTo(115.21,12.864);
        path5.lineTo(115.21,18.844);
        path5.lineTo(113.329,18.844);
        path5.lineTo(113.329,16.604);
        path5.lineTo(110.035,16.604);
        path5.lineTo(110.035,22.194);
        path5.lineTo(112.306,22.194);
        path5.lineTo(112.306,23.994);
        path5.lineTo(103.584,23.994);
        path5.lineTo(103.584,22.194);
        path5.lineTo(105.854,22.194);
        path5.lineTo(105.854,9.21);
        path5.lineTo(103.584,9.21);
        path5.lineTo(103.584,7.411);
        path5.lineTo(116.236,7.411);
        path5.closePath();
        g.fill(path5);
        GeneralPath path6 = new GeneralPath();
        path6.moveTo(123.658,22.194);
        path6.lineTo(125.98,22.194);
        path6.lineTo(125.98,9.21);
        path6.lineTo(123.658,9.21);
        path6.lineTo(123.658,7.411);
        path6.lineTo(132.402,7.411);
        path6.lineTo(132.402,9.21);
        path6.lineTo(130.188,9.21);
        path6.lineTo(130.188,22.194);
        path6.lineTo(132.402,22.194);
        path6.lineTo(132.402,23.994);
        path6.lineTo(123.658,23.994);
        path6.closePath();
        g.fill(path6);
        // Two diagonal edges, from (145.968, 9.21) to (155.02, 18.234) and from (155.187, 23.994)
        // back to (144.086, 12.946), give this outline its slant. Everything else is horizontal or
        // vertical.
        GeneralPath path7 = new GeneralPath();
        path7.moveTo(146.329,23.994);
        path7.lineTo(139.794,23.994);
        path7.lineTo(139.794,22.194);
        path7.lineTo(142.065,22.194);
        path7.lineTo(142.065,9.21);
        path7.lineTo(139.794,9.21);
        path7.lineTo(139.794,7.411);
        path7.lineTo(145.968,7.411);
        path7.lineTo(145.968,9.21);
        path7.lineTo(155.02,18.234);
        path7.lineTo(155.02,9.21);
        path7.lineTo(152.695,9.21);
        path7.lineTo(152.695,7.411);
        path7.lineTo(159.174,7.411);
        path7.lineTo(159.174,9.21);
        path7.lineTo(156.986,9.21);
        path7.lineTo(156.986,23.994);
        path7.lineTo(155.187,23.994);
        path7.lineTo(144.086,12.946);
        path7.lineTo(144.086,22.194);
        path7.lineTo(146.329,22.194);
        path7.closePath();
        g.fill(path7);
        // Traces the outer outline first, then an inner triangle with corners (174.54, 17.043),
        // (171.135, 17.043) and (172.766, 12.616) inside the outer's span. Under the default
        // non-zero winding rule, the triangle shows as a hole only if it is traced against the
        // outer outline's direction.
        GeneralPath path8 = new GeneralPath();
        path8.moveTo(165.928,23.994);
        path8.lineTo(170.72,23.994);
        path8.lineTo(170.72,22.194);
        path8.lineTo(169.169,22.194);
        path8.lineTo(170.441,18.844);
        path8.lineTo(175.231,18.844);
        path8.lineTo(176.56,22.194);
        path8.lineTo(175.231,22.194);
        path8.lineTo(175.231,23.994);
        path8.lineTo(182.402,23.994);
        path8.lineTo(182.402,22.194);
        path8.lineTo(180.88,22.194);
        path8.lineTo(174.871,7.078);
        path8.lineTo(173.073,7.078);
        path8.lineTo(167.314,22.194);
        path8.lineTo(165.928,22.194);
        path8.lineTo(165.928,23.994);
        path8.closePath();
        path8.moveTo(174.54,17.043);
        path8.lineTo(171.135,17.043);
        path8.lineTo(172.766,12.616);
        path8.closePath();
        g.fill(path8);
        // Repeats the seventh outline shifted right by about 49.42 units (139.794 becomes 189.212,
        // 155.02 becomes 204.44), with a few coordinates off by a few thousandths. As with the
        // first and fourth outlines, the copies must be edited separately.
        GeneralPath path9 = new GeneralPath();
        path9.moveTo(195.745,23.994);
        path9.lineTo(189.212,23.994);
        path9.lineTo(189.212,22.194);
        path9.lineTo(191.481,22.194);
        path9.lineTo(191.481,9.21);
        path9.lineTo(189.212,9.21);
        path9.lineTo(189.212,7.411);
        path9.lineTo(195.383,7.411);
        path9.lineTo(195.383,9.21);
        path9.lineTo(204.44,18.234);
        path9.lineTo(204.44,9.21);
        path9.lineTo(202.113,9.21);
        path9.lineTo(202.113,7.411);
        path9.lineTo(208.589,7.411);
        path9.lineTo(208.589,9.21);
        path9.lineTo(206.405,9.21);
        path9.lineTo(206.405,23.994);
        path9.lineTo(204.605,23.994);
        path9.lineTo(193.503,12.946);
        path9.lineTo(193.503,22.194);
        path9.lineTo(195.745,22.194);
        path9.closePath();
        g.fill(path9);
        // The only curved shape in the second-paint group, reaching from y 6.801 down to 24.409.
        // That bottom value is the greatest y in the logo, which the natural height of 25 has to
        // cover.
        GeneralPath path10 = new GeneralPath();
        path10.moveTo(230.377,12.117);
        path10.lineTo(228.856,12.117);
        path10.curveTo(228.497,10.788,228.164,10.236,227.445,9.653);
        path10.curveTo(226.78,9.099,225.977,8.823,225.121,8.823);
        path10.curveTo(222.403,8.823,220.689,11.371,220.689,15.438);
        path10.curveTo(220.689,19.701,222.655,22.443,225.699,22.443);
        path10.curveTo(227.306,22.443,229.326,21.53,230.876,20.118);
        // The stroke pauses at x 230.876 between two curves; this and the start at 215.65 bound
        // the outline horizontally.
        path10.lineTo(230.876,22.305);
        path10.curveTo(229.271,23.634,226.948,24.409,224.481,24.409);
        path10.curveTo(219.609,24.409,215.65,20.562,215.65,15.825);
        path10.curveTo(215.65,13.474,216.593,11.231,218.283,9.514);
        path10.curveTo(219.997,7.797,222.044,6.994,224.705,6.994);
        path10.curveTo(226.391,6.994,227.61,7.272,228.856,7.963);
        path10.lineTo(229.048,6.801);
        path10.lineTo(230.377,6.801);
        path10.closePath();
        g.fill(path10);
        // Closes the logo at its right edge, x 250.727. Moving or widening this outline past 251
        // would put part of it outside the natural width.
        GeneralPath path11 = new GeneralPath();
        path11.moveTo(237.743,23.994);
        path11.lineTo(237.743,22.194);
        path11.lineTo(240.013,22.194);
        path11.lineTo(240.013,9.21);
        path11.lineTo(237.743,9.21);
        path11.lineTo(237.743,7.411);
        path11.lineTo(250.532,7.411);
        path11.lineTo(250.532,11.371);
        path11.lineTo(248.681,11.371);
        path11.lineTo(248.681,9.21);
        path11.lineTo(244.22,9.21);
        path11.lineTo(244.22,14.662);
        path11.lineTo(247.515,14.662);
        path11.lineTo(247.515,12.725);
        path11.lineTo(249.343,12.725);
        path11.lineTo(249.343,18.734);
        path11.lineTo(247.515,18.734);
        path11.lineTo(247.515,16.436);
        path11.lineTo(244.22,16.436);
        path11.lineTo(244.22,22.194);
        path11.lineTo(248.9,22.194);
        path11.lineTo(248.9,19.924);
        path11.lineTo(250.727,19.924);
        // The outline's bottom edge runs along y 23.994, the same baseline the other
        // straight-edged outlines in this group use.
        path11.lineTo(250.727,23.994);
        path11.closePath();
        g.fill(path11);
    }
}
