/*
 * Paints a fixed vector picture inside a 640 x 400 box. A main GeneralPath of two rows of closed
 * contours is filled with fillColor and optionally outlined with strokeColor. When withFooter is
 * set, smaller shapes are filled near the bottom in colours fixed in paintShape. The 640 x 400
 * size is passed to the ScalableIcon constructor and also returned by both getters, and all
 * coordinates in paintShape assume that box. The only mutable state is the two colours: their
 * setters affect only the main path and take effect on the next paint.
 */
package com.garverel.axialfinance.bourse.logo;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CommoditiesLogo extends ScalableIcon {
    private final String label;
    /**
     * Fixed at construction, with no setter; when false, only the main path is painted.
     */
    private final boolean withFooter;
    private Color fillColor = Color.WHITE;
    /**
     * A null stroke colour skips the outline entirely; only the outline has this null check.
     */
    private Color strokeColor = Color.BLACK;

    public CommoditiesLogo(final String label, final boolean withFooter) {
        // Must agree with getNaturalWidth and getNaturalHeight: all three give 640 x 400.
        super(640, 400);
        this.label = label;
        this.withFooter = withFooter;
    }

    public void setFillColor(Color color) {
        this.fillColor = color;
    }

    public void setStrokeColor(Color color) {
        this.strokeColor = color;
    }

    @Override
    protected int getNaturalWidth() {
        // The geometry below reaches x 625.9, so it stays inside this 640 width.
        return 640;
    }

    @Override
    protected int getNaturalHeight() {
        // After the 5-unit shift in paintShape, the lowest point drawn is at y 390.15, inside this
        // 400 height.
        return 400;
    }

    @Override
    protected void paintShape(final Graphics2D g) {
        // Shifts every following coordinate down by 5 units. The top of the main path moves from y
        // 6.88 to 11.88, and the lowest footer point moves from 385.15 to 390.15.
        g.translate(0, 5);

        // Main wordmark, filled and optionally outlined
        GeneralPath shape = new GeneralPath();
        // First contour, made of lines and quadratic curves, spans x 15.5 to 58.5 and y 27.3 to
        // 78.0. The contour at 949 repeats it point for point 153.792 units to the right: 52.076 +
        // 153.792 = 205.868. Its rounded corners use a 1.344 offset, for example 57.164 to 58.508
        // and 67.456 to 68.8, and the same offset recurs in the next contours.
        shape.moveTo(52.076004, 42.784);
        shape.lineTo(52.076004, 59.392);
        shape.quadTo(52.076004, 63.615997, 53.036003, 67.456);
        shape.lineTo(57.164, 67.456);
        shape.quadTo(58.508003, 67.456, 58.508003, 68.8);
        shape.lineTo(58.508003, 75.04);
        shape.quadTo(58.508003, 76.384, 57.164, 76.384);
        shape.lineTo(45.164, 76.384);
        shape.quadTo(43.628002, 76.384, 43.052002, 74.944);
        shape.quadTo(42.764004, 74.464, 42.284, 72.256);
        shape.quadTo(36.524002, 78.016, 29.900002, 78.016);
        shape.quadTo(23.276001, 78.016, 19.34, 74.08);
        shape.quadTo(15.5, 70.048004, 15.5, 63.232002);
        shape.quadTo(15.5, 52.768, 25.196, 49.024002);
        shape.quadTo(30.476, 47.008003, 40.556, 47.008003);
        shape.lineTo(40.556, 44.032);
        shape.quadTo(40.556, 40.192, 39.116, 38.56);
        shape.quadTo(37.772, 36.928, 33.74, 36.928);
        shape.quadTo(30.572002, 36.928, 26.252003, 38.368);
        shape.quadTo(21.932003, 39.808, 21.836002, 39.808);
        shape.quadTo(21.164001, 39.808, 20.876003, 38.848);
        shape.lineTo(18.956003, 32.992);
        shape.quadTo(18.668003, 32.128002, 18.668003, 31.84);
        shape.quadTo(18.668003, 30.208, 24.236004, 28.768);
        shape.quadTo(29.900003, 27.328, 35.564003, 27.328);
        shape.quadTo(52.076004, 27.328, 52.076004, 42.784);
        shape.closePath();
        // Nested contour, x 27.0 to 40.6 and y 54.9 to 69.1, wholly inside the first contour's
        // box. Whether it shows as a gap depends on the winding rule noted above. Its copy at 976
        // uses the same 153.792 shift.
        shape.moveTo(40.556004, 65.44);
        shape.lineTo(40.556004, 54.88);
        shape.quadTo(35.276005, 54.88, 32.876003, 55.552002);
        shape.quadTo(27.020004, 57.184002, 27.020004, 62.56);
        shape.quadTo(27.020004, 65.344, 28.844004, 67.264);
        shape.quadTo(30.668003, 69.088, 33.356003, 69.088);
        shape.quadTo(36.908005, 69.088, 40.556004, 65.439995);
        shape.closePath();
        // Contour spanning x 69.9 to 115.0 and y 28.96 to 76.384, made of straight runs with
        // rounded corners. Its two inner vertices lie at x 92.428, at y 60.83 and 44.13, which is
        // exactly the midpoint of 69.868 and 114.988.
        shape.moveTo(114.988, 68.8);
        shape.lineTo(114.988, 75.04);
        shape.quadTo(114.988, 76.384, 113.644, 76.384);
        shape.lineTo(103.948, 76.384);
        shape.quadTo(102.604, 76.384, 101.836, 75.232);
        shape.lineTo(96.172005, 66.688);
        shape.quadTo(94.828, 64.48, 92.428, 60.832005);
        shape.quadTo(91.084, 62.944004, 88.684, 66.688);
        shape.lineTo(83.02, 75.232);
        shape.quadTo(82.252, 76.384, 80.908, 76.384);
        shape.lineTo(71.212, 76.384);
        shape.quadTo(69.868, 76.384, 69.868, 75.04);
        shape.lineTo(69.868, 68.8);
        shape.quadTo(69.868, 67.456, 71.212, 67.456);
        shape.lineTo(74.86, 67.456);
        shape.lineTo(85.324, 52.480003);
        shape.lineTo(74.86, 37.888004);
        shape.lineTo(71.596, 37.888004);
        shape.quadTo(70.252, 37.888004, 70.252, 36.544003);
        shape.lineTo(70.252, 30.304003);
        shape.quadTo(70.252, 28.960003, 71.596, 28.960003);
        shape.lineTo(81.004, 28.960003);
        shape.quadTo(82.348, 28.960003, 83.116, 30.112003);
        shape.lineTo(88.684, 38.176003);
        shape.quadTo(90.22, 40.480003, 92.428, 44.128002);
        shape.quadTo(94.06, 41.248, 96.172005, 38.176003);
        shape.lineTo(101.74, 30.112);
        shape.quadTo(102.507996, 28.96, 103.852, 28.96);
        shape.lineTo(113.259995, 28.96);
        shape.quadTo(114.604, 28.96, 114.604, 30.303999);
        shape.lineTo(114.604, 36.544);
        shape.quadTo(114.604, 37.888, 113.259995, 37.888);
        shape.lineTo(109.995995, 37.888);
        shape.lineTo(99.532005, 52.48);
        shape.lineTo(109.996, 67.456);
        shape.lineTo(113.644005, 67.456);
        shape.quadTo(114.98801, 67.456, 114.98801, 68.8);
        shape.closePath();
        // Contour with a vertical band from x 135.85 to 148.04 and short bars at the top and
        // bottom, overall x 128.3 to 155.5. It shares the y 28.96 top and y 76.384 bottom of its
        // neighbours, and its corners use the same 1.344 offset, for example 155.532 to 154.188.
        shape.moveTo(155.53192, 68.8);
        shape.lineTo(155.53192, 75.04);
        shape.quadTo(155.53192, 76.384, 154.18793, 76.384);
        shape.lineTo(129.70793, 76.384);
        shape.quadTo(128.36394, 76.384, 128.36394, 75.04);
        shape.lineTo(128.36394, 68.8);
        shape.quadTo(128.36394, 67.456, 129.70793, 67.456);
        shape.lineTo(135.85193, 67.456);
        shape.lineTo(135.85193, 37.888);
        shape.lineTo(129.61192, 37.888);
        shape.quadTo(128.26793, 37.888, 128.26793, 36.544);
        shape.lineTo(128.26793, 30.303999);
        shape.quadTo(128.26793, 28.96, 129.61192, 28.96);
        shape.lineTo(146.69992, 28.96);
        shape.quadTo(148.04391, 28.96, 148.04391, 30.303999);
        shape.lineTo(148.04391, 67.456);
        shape.lineTo(154.18791, 67.456);
        shape.quadTo(155.5319, 67.456, 155.5319, 68.8);
        shape.closePath();
        // Eight quadratic segments approximate a round contour centred near (141.85, 14.8), with
        // half-width and half-height both 7.92: x runs from 133.93 to 149.77 and y from 6.88 to
        // 22.72. Its centre is within about 0.1 in x of the centre of the band in the previous
        // contour, which is 141.95.
        shape.moveTo(149.77193, 14.752003);
        shape.quadTo(149.77193, 18.016003, 147.46793, 20.416002);
        shape.quadTo(145.16393, 22.720001, 141.89993, 22.720001);
        shape.quadTo(138.63593, 22.720001, 136.23593, 20.416);
        shape.quadTo(133.93193, 18.016, 133.93193, 14.752001);
        shape.quadTo(133.93193, 11.488001, 136.23593, 9.184001);
        shape.quadTo(138.53993, 6.880001, 141.89993, 6.880001);
        shape.quadTo(145.16394, 6.880001, 147.46793, 9.184001);
        shape.quadTo(149.77193, 11.488001, 149.77193, 14.752001);
        shape.closePath();
        // Same outline as the first contour, shifted by 153.792 in x; its y values match those of
        // the first contour to within about 0.00001.
        shape.moveTo(205.86794, 42.784004);
        shape.lineTo(205.86794, 59.392006);
        shape.quadTo(205.86794, 63.616005, 206.82794, 67.45601);
        shape.lineTo(210.95595, 67.45601);
        shape.quadTo(212.29994, 67.45601, 212.29994, 68.80001);
        shape.lineTo(212.29994, 75.04001);
        shape.quadTo(212.29994, 76.38401, 210.95595, 76.38401);
        shape.lineTo(198.95595, 76.38401);
        shape.quadTo(197.41995, 76.38401, 196.84395, 74.94401);
        shape.quadTo(196.55595, 74.464005, 196.07594, 72.256004);
        shape.quadTo(190.31595, 78.01601, 183.69194, 78.01601);
        shape.quadTo(177.06795, 78.01601, 173.13194, 74.08001);
        shape.quadTo(169.29195, 70.04801, 169.29195, 63.23201);
        shape.quadTo(169.29195, 52.76801, 178.98795, 49.02401);
        shape.quadTo(184.26794, 47.00801, 194.34795, 47.00801);
        shape.lineTo(194.34795, 44.03201);
        shape.quadTo(194.34795, 40.19201, 192.90794, 38.56001);
        shape.quadTo(191.56395, 36.92801, 187.53194, 36.92801);
        shape.quadTo(184.36394, 36.92801, 180.04393, 38.368008);
        shape.quadTo(175.72392, 39.808006, 175.62793, 39.808006);
        shape.quadTo(174.95593, 39.808006, 174.66792, 38.848007);
        shape.lineTo(172.74792, 32.99201);
        shape.quadTo(172.45993, 32.12801, 172.45993, 31.840008);
        shape.quadTo(172.45993, 30.208008, 178.02792, 28.768007);
        shape.quadTo(183.69193, 27.328007, 189.35593, 27.328007);
        shape.quadTo(205.86792, 27.328007, 205.86792, 42.784008);
        shape.closePath();
        // Shifted copy of the nested contour at 874, again 153.792 to the right.
        shape.moveTo(194.34793, 65.44);
        shape.lineTo(194.34793, 54.88);
        shape.quadTo(189.06793, 54.88, 186.66794, 55.552002);
        shape.quadTo(180.81194, 57.184002, 180.81194, 62.56);
        shape.quadTo(180.81194, 65.344, 182.63594, 67.264);
        shape.quadTo(184.45995, 69.088, 187.14793, 69.088);
        shape.quadTo(190.69994, 69.088, 194.34793, 65.439995);
        shape.closePath();
        // Contour spanning x 222.2 to 249.9 and y 7.55 to 78.0, built around a tall band from x
        // 228.36 to 240.56. Apart from the round contour at 939, its top at y 7.55 is the highest
        // point of the first row.
        shape.moveTo(228.36392, 59.488003);
        shape.lineTo(228.36392, 16.48);
        shape.lineTo(223.56392, 16.48);
        shape.quadTo(222.21992, 16.48, 222.21992, 15.136);
        shape.lineTo(222.21992, 8.896);
        shape.quadTo(222.21992, 7.552, 223.56392, 7.552);
        shape.lineTo(239.21191, 7.552);
        shape.quadTo(240.55591, 7.552, 240.55591, 8.896);
        shape.lineTo(240.55591, 61.216);
        shape.quadTo(240.55591, 64.192, 240.93991, 65.248);
        shape.quadTo(241.4199, 66.976, 243.24391, 66.976);
        shape.quadTo(244.3959, 66.976, 245.6439, 66.591995);
        shape.quadTo(246.8919, 66.11199, 246.9879, 66.11199);
        shape.quadTo(247.6599, 66.11199, 247.7559, 66.68799);
        shape.lineTo(249.6759, 74.55999);
        shape.quadTo(249.8679, 74.94399, 249.8679, 75.32799);
        shape.quadTo(249.8679, 76.28799, 246.6999, 77.151985);
        shape.quadTo(243.6279, 78.01598, 240.1719, 78.01598);
        shape.quadTo(232.29991, 78.01598, 229.80391, 72.06398);
        shape.quadTo(228.3639, 68.51198, 228.3639, 59.48798);
        shape.closePath();
        // From here to 1105 the contours use only straight segments, except the one at 1106. They
        // sit on slightly different rails, top 28.9455 and bottom 76.3954, instead of 28.96 and
        // 76.384. This contour spans x 272.0 to 308.2, and its right edge steps out at y 28.95 to
        // 40.35 and again at 44.57 to 61.66.
        shape.moveTo(308.23254, 40.353607);
        shape.lineTo(302.9337, 40.353607);
        shape.lineTo(302.9337, 34.08884);
        shape.lineTo(290.4794, 34.08884);
        shape.lineTo(290.4794, 50.0988);
        shape.lineTo(299.99417, 50.0988);
        shape.lineTo(299.99417, 44.56879);
        shape.lineTo(305.29303, 44.56879);
        shape.lineTo(305.29303, 61.66155);
        shape.lineTo(299.99417, 61.66155);
        shape.lineTo(299.99417, 55.242096);
        shape.lineTo(290.4794, 55.242096);
        shape.lineTo(290.4794, 71.25205);
        shape.lineTo(297.05466, 71.25205);
        shape.lineTo(297.05466, 76.39535);
        shape.lineTo(272.03003, 76.39535);
        shape.lineTo(272.03003, 71.25205);
        shape.lineTo(278.52792, 71.25205);
        shape.lineTo(278.52792, 34.08884);
        shape.lineTo(272.03003, 34.08884);
        shape.lineTo(272.03003, 28.945545);
        shape.lineTo(308.23254, 28.945545);
        shape.closePath();
        // Straight-edged contour spanning x 318.5 to 343.7. A band 11.95 wide, from 325.13 to
        // 337.09, is capped by bars 5.14 tall at the top (28.95 to 34.09) and the bottom (71.25 to
        // 76.40).
        shape.moveTo(343.73886, 76.395355);
        shape.lineTo(318.4822, 76.395355);
        shape.lineTo(318.4822, 71.25206);
        shape.lineTo(325.1348, 71.25206);
        shape.lineTo(325.1348, 34.08884);
        shape.lineTo(318.4822, 34.08884);
        shape.lineTo(318.4822, 28.945545);
        shape.lineTo(343.7389, 28.945545);
        shape.lineTo(343.7389, 34.08884);
        shape.lineTo(337.0863, 34.08884);
        shape.lineTo(337.0863, 71.25206);
        shape.lineTo(343.7389, 71.25206);
        shape.closePath();
        // Contour spanning x 353.7 to 409.3, joining two vertical bands with two parallel
        // diagonals. One runs from (371.35, 34.09) to (397.08, 59.84), rising 25.76 over 25.72 in
        // x. The other runs from (397.73, 76.40) to (365.98, 44.65), 31.75 over 31.75. Both have a
        // slope of about 1.
        shape.moveTo(409.29794, 34.088844);
        shape.lineTo(402.8774, 34.088844);
        shape.lineTo(402.8774, 76.395355);
        shape.lineTo(397.73325, 76.395355);
        shape.lineTo(365.97867, 44.646133);
        shape.lineTo(365.97867, 71.25206);
        shape.lineTo(372.47656, 71.25206);
        shape.lineTo(372.47656, 76.395355);
        shape.lineTo(353.6791, 76.395355);
        shape.lineTo(353.6791, 71.25206);
        shape.lineTo(360.177, 71.25206);
        shape.lineTo(360.177, 34.08884);
        shape.lineTo(353.6791, 34.08884);
        shape.lineTo(353.6791, 28.945545);
        shape.lineTo(371.35492, 28.945545);
        shape.lineTo(371.35492, 34.08884);
        shape.lineTo(397.07574, 59.843994);
        shape.lineTo(397.07574, 34.08884);
        shape.lineTo(390.61655, 34.08884);
        shape.lineTo(390.61655, 28.945545);
        shape.lineTo(409.29797, 28.945545);
        shape.closePath();
        // Contour spanning x 414.6 to 461.7, reaching up to y 28.02, above the 28.9455 rail of its
        // neighbours. Its slanted sides run from (418.50, 71.25) to (434.90, 28.02) and from
        // (440.12, 28.02) to (457.34, 71.25).
        shape.moveTo(461.70654, 76.395355);
        shape.lineTo(441.16858, 76.395355);
        shape.lineTo(441.16858, 71.25206);
        shape.lineTo(444.88165, 71.25206);
        shape.lineTo(441.16858, 61.661552);
        shape.lineTo(427.4766, 61.661552);
        shape.lineTo(423.84088, 71.25206);
        shape.lineTo(428.25015, 71.25206);
        shape.lineTo(428.25015, 76.395355);
        shape.lineTo(414.55817, 76.395355);
        shape.lineTo(414.55817, 71.25206);
        shape.lineTo(418.50333, 71.25206);
        shape.lineTo(434.90277, 28.017433);
        shape.lineTo(440.12427, 28.017433);
        shape.lineTo(457.33594, 71.25206);
        shape.lineTo(461.70654, 71.25206);
        shape.closePath();
        // Three-point contour inside the previous one, with corners (439.12, 56.52), (434.13,
        // 43.83) and (429.37, 56.52): a triangle 9.75 wide and 12.68 tall.
        shape.moveTo(439.11862, 56.518257);
        shape.lineTo(434.12918, 43.834038);
        shape.lineTo(429.3718, 56.518257);
        shape.closePath();
        // Copy of the contour at 1041 shifted right by 116.4206: 353.6791 + 116.4206 = 470.0997,
        // and 409.2979 + 116.4206 = 525.7185.
        shape.moveTo(525.7185, 34.08884);
        shape.lineTo(519.298, 34.08884);
        shape.lineTo(519.298, 76.395355);
        shape.lineTo(514.1538, 76.395355);
        shape.lineTo(482.39923, 44.646133);
        shape.lineTo(482.39923, 71.25206);
        shape.lineTo(488.89713, 71.25206);
        shape.lineTo(488.89713, 76.395355);
        shape.lineTo(470.09967, 76.395355);
        shape.lineTo(470.09967, 71.25206);
        shape.lineTo(476.59756, 71.25206);
        shape.lineTo(476.59756, 34.08884);
        shape.lineTo(470.09967, 34.08884);
        shape.lineTo(470.09967, 28.945545);
        shape.lineTo(487.77548, 28.945545);
        shape.lineTo(487.77548, 34.08884);
        shape.lineTo(513.4963, 59.843994);
        shape.lineTo(513.4963, 34.08884);
        shape.lineTo(507.03708, 34.08884);
        shape.lineTo(507.03708, 28.945545);
        shape.lineTo(525.7185, 28.945545);
        shape.closePath();
        // The only contour in this group made mostly of quadratic curves, spanning x 535.0 to
        // 578.6 and y 27.36 to 77.36. A straight-edged piece runs from x 573.37 to 577.16, and
        // from y 27.36 down to 42.09, before the curves resume.
        shape.moveTo(578.59125, 71.25206);
        shape.quadTo(576.4639, 73.10829, 573.4858, 74.50046);
        shape.quadTo(570.50757, 75.892624, 567.1426, 76.62739);
        shape.quadTo(563.8163, 77.362144, 560.606, 77.362144);
        shape.quadTo(553.6053, 77.362144, 547.6876, 74.11375);
        shape.quadTo(541.7699, 70.86535, 538.3662, 65.21932);
        shape.quadTo(535.0012, 59.5733, 535.0012, 52.8058);
        shape.quadTo(535.0012, 49.054676, 536.471, 44.72348);
        shape.quadTo(537.97943, 40.392284, 541.11237, 36.602486);
        shape.quadTo(544.28394, 32.774017, 549.2734, 30.415062);
        shape.quadTo(554.2628, 28.017435, 561.0701, 28.017435);
        shape.quadTo(567.6454, 28.017435, 572.78955, 30.531076);
        shape.lineTo(573.36975, 27.360022);
        shape.lineTo(577.1602, 27.360022);
        shape.lineTo(577.1602, 42.093826);
        shape.lineTo(572.7896, 42.093826);
        shape.quadTo(571.9387, 37.99466, 569.03784, 35.442345);
        shape.quadTo(566.17566, 32.85136, 562.1145, 32.85136);
        shape.quadTo(558.2467, 32.85136, 555.3459, 35.132973);
        shape.quadTo(552.44507, 37.414585, 550.89795, 41.74578);
        shape.quadTo(549.3508, 46.038307, 549.3508, 51.91636);
        shape.quadTo(549.3508, 57.020985, 550.5885, 60.926796);
        shape.quadTo(551.86487, 64.79394, 553.9535, 67.268906);
        shape.quadTo(556.0421, 69.70521, 558.4401, 70.826675);
        shape.quadTo(560.87683, 71.94814, 563.2362, 71.94814);
        shape.quadTo(567.0653, 71.94814, 571.1265, 70.16926);
        shape.quadTo(575.2264, 68.3517, 578.5914, 65.29666);
        shape.closePath();
        // Last contour of the first row, straight edges only, spanning x 587.3 to 624.5. Its right
        // edge steps out at y 28.95 to 40.35, 44.14 to 61.35 and 64.76 to 76.40; the first two
        // steps match the contour at 1005 to within about 0.4 in y.
        shape.moveTo(624.5019, 76.395355);
        shape.lineTo(587.3324, 76.395355);
        shape.lineTo(587.3324, 71.25206);
        shape.lineTo(593.83026, 71.25206);
        shape.lineTo(593.83026, 34.08884);
        shape.lineTo(587.3324, 34.08884);
        shape.lineTo(587.3324, 28.945545);
        shape.lineTo(623.84436, 28.945545);
        shape.lineTo(623.84436, 40.353607);
        shape.lineTo(618.5455, 40.353607);
        shape.lineTo(618.5455, 34.08884);
        shape.lineTo(605.78174, 34.08884);
        shape.lineTo(605.78174, 49.634743);
        shape.lineTo(615.2192, 49.634743);
        shape.lineTo(615.2192, 44.143402);
        shape.lineTo(620.51807, 44.143402);
        shape.lineTo(620.51807, 61.352173);
        shape.lineTo(615.2192, 61.352173);
        shape.lineTo(615.2192, 54.778034);
        shape.lineTo(605.78174, 54.778034);
        shape.lineTo(605.78174, 71.25205);
        shape.lineTo(619.1643, 71.25205);
        shape.lineTo(619.1643, 64.75526);
        shape.lineTo(624.50183, 64.75526);
        shape.closePath();
        // The second row starts here, lower and shorter than the first: it spans y 83.7 to 119.5
        // and x 313.5 to 625.9, against the first row's 27.3 to 78.0. This contour spans x 313.5
        // to 344.6.
        shape.moveTo(333.7624, 105.49986);
        shape.lineTo(342.9452, 106.67907);
        shape.quadTo(341.33945, 112.29914, 337.42548, 115.88696);
        shape.quadTo(333.5366, 119.47477, 327.59033, 119.47477);
        shape.quadTo(321.1423, 119.47477, 317.3287, 115.10918);
        shape.quadTo(313.54016, 110.7185, 313.54016, 103.84395);
        shape.quadTo(313.54016, 95.915634, 318.2319, 89.81886);
        shape.quadTo(322.92368, 83.697, 331.12796, 83.697);
        shape.quadTo(337.09927, 83.697, 340.78745, 87.36008);
        shape.quadTo(344.5007, 91.023155, 344.576, 97.04466);
        shape.lineTo(334.9165, 97.74717);
        shape.quadTo(334.8663, 94.58588, 333.93802, 93.03033);
        shape.quadTo(333.0097, 91.47477, 330.80182, 91.47477);
        shape.quadTo(326.9882, 91.47477, 325.5832, 97.11993);
        shape.quadTo(324.20325, 102.76508, 324.20325, 106.00164);
        shape.quadTo(324.20325, 111.27046, 328.31793, 111.27046);
        shape.quadTo(330.3502, 111.27046, 331.60468, 109.91562);
        shape.quadTo(332.85916, 108.560776, 333.7624, 105.49985);
        shape.closePath();
        // Closed curved contour spanning x 345.2 to 372.6 and y 92.78 to 119.5, with a nested
        // contour at 1188. Both reappear at 1250 and 1260, shifted right by 117.319: 345.178 +
        // 117.319 = 462.497.
        shape.moveTo(357.67276, 119.49986);
        shape.quadTo(352.37885, 119.49986, 348.76596, 116.36366);
        shape.quadTo(345.17813, 113.20237, 345.17813, 107.757935);
        shape.quadTo(345.17813, 101.20954, 349.34302, 96.99449);
        shape.quadTo(353.533, 92.77944, 359.90573, 92.77944);
        shape.quadTo(365.7265, 92.77944, 369.1387, 96.09127);
        shape.quadTo(372.576, 99.378006, 372.576, 104.2203);
        shape.quadTo(372.576, 111.42102, 368.16022, 115.46044);
        shape.quadTo(363.76953, 119.49987, 357.67276, 119.49987);
        shape.closePath();
        // Nested contour spanning x 355.1 to 362.6 and y 98.85 to 113.33, inside the box of the
        // contour at 1178.
        shape.moveTo(358.0742, 113.32782);
        shape.quadTo(360.7086, 113.32782, 361.6369, 109.41384);
        shape.quadTo(362.5903, 105.49986, 362.5903, 102.86545);
        shape.quadTo(362.5903, 98.85111, 359.6799, 98.85111);
        shape.quadTo(357.09567, 98.85111, 356.0921, 102.86545);
        shape.quadTo(355.11362, 106.8547, 355.11362, 109.38875);
        shape.quadTo(355.11362, 113.32782, 358.0742, 113.32782);
        shape.closePath();
        // Contour spanning x 374.3 to 415.8 and y 92.65 to 118.747; all its bottom ends sit on y
        // 118.747. It is repeated at 1223 shifted by 43.706: 378.5724 + 43.706 = 422.2785.
        shape.moveTo(378.5724, 93.40668);
        shape.lineTo(387.20322, 93.40668);
        shape.lineTo(386.55087, 97.320656);
        shape.quadTo(389.3609, 92.65399, 394.35373, 92.65399);
        shape.quadTo(399.12076, 92.65399, 400.77667, 97.320656);
        shape.quadTo(403.23544, 92.779434, 408.35373, 92.779434);
        shape.quadTo(411.71573, 92.779434, 413.7229, 94.68624);
        shape.quadTo(415.75516, 96.56796, 415.75516, 99.77943);
        shape.quadTo(415.75516, 100.808105, 415.52936, 102.26329);
        shape.lineTo(412.7695, 118.74716);
        shape.lineTo(403.1351, 118.74716);
        shape.lineTo(405.66916, 103.71849);
        shape.quadTo(405.8448, 102.56437, 405.8448, 101.93713);
        shape.quadTo(405.8448, 99.72925, 403.81253, 99.72925);
        shape.quadTo(402.58313, 99.72925, 401.7552, 100.65756);
        shape.quadTo(400.95233, 101.58587, 400.5007, 104.22028);
        shape.lineTo(398.06702, 118.74716);
        shape.lineTo(388.7086, 118.74716);
        shape.lineTo(391.24265, 103.71849);
        shape.quadTo(391.46844, 102.33856, 391.46844, 101.7615);
        shape.quadTo(391.46844, 100.607376, 390.8161, 100.10559);
        shape.quadTo(390.1638, 99.6038, 389.46127, 99.6038);
        shape.quadTo(388.75876, 99.6038, 387.705, 100.205956);
        shape.quadTo(386.6512, 100.78301, 386.17453, 103.7185);
        shape.lineTo(383.64047, 118.74717);
        shape.lineTo(374.33224, 118.74717);
        shape.closePath();
        // Shifted copy of the contour at 1196.
        shape.moveTo(422.27847, 93.40668);
        shape.lineTo(430.9093, 93.40668);
        shape.lineTo(430.25696, 97.320656);
        shape.quadTo(433.067, 92.65399, 438.0598, 92.65399);
        shape.quadTo(442.82684, 92.65399, 444.48276, 97.320656);
        shape.quadTo(446.94153, 92.779434, 452.0598, 92.779434);
        shape.quadTo(455.4218, 92.779434, 457.429, 94.68624);
        shape.quadTo(459.46124, 96.56796, 459.46124, 99.77943);
        shape.quadTo(459.46124, 100.808105, 459.23544, 102.26329);
        shape.lineTo(456.4756, 118.74716);
        shape.lineTo(446.8412, 118.74716);
        shape.lineTo(449.37524, 103.71849);
        shape.quadTo(449.55087, 102.56437, 449.55087, 101.93713);
        shape.quadTo(449.55087, 99.72925, 447.51862, 99.72925);
        shape.quadTo(446.2892, 99.72925, 445.46127, 100.65756);
        shape.quadTo(444.65842, 101.58587, 444.2068, 104.22028);
        shape.lineTo(441.7731, 118.74716);
        shape.lineTo(432.41467, 118.74716);
        shape.lineTo(434.94873, 103.71849);
        shape.quadTo(435.17453, 102.33856, 435.17453, 101.7615);
        shape.quadTo(435.17453, 100.607376, 434.5222, 100.10559);
        shape.quadTo(433.86984, 99.6038, 433.16736, 99.6038);
        shape.quadTo(432.46484, 99.6038, 431.4111, 100.205956);
        shape.quadTo(430.35733, 100.78301, 429.88065, 103.7185);
        shape.lineTo(427.3466, 118.74717);
        shape.lineTo(418.03836, 118.74717);
        shape.closePath();
        // Copy of the contour at 1178, 117.319 to the right.
        shape.moveTo(474.99173, 119.49986);
        shape.quadTo(469.6978, 119.49986, 466.08493, 116.36366);
        shape.quadTo(462.49713, 113.20237, 462.49713, 107.757935);
        shape.quadTo(462.49713, 101.20954, 466.662, 96.99449);
        shape.quadTo(470.85196, 92.77944, 477.2247, 92.77944);
        shape.quadTo(483.0455, 92.77944, 486.45767, 96.09127);
        shape.quadTo(489.89496, 99.378006, 489.89496, 104.2203);
        shape.quadTo(489.89496, 111.42102, 485.4792, 115.46044);
        shape.quadTo(481.0885, 119.49987, 474.99173, 119.49987);
        shape.closePath();
        // Copy of the nested contour at 1188, with the same 117.319 shift.
        shape.moveTo(475.39316, 113.32782);
        shape.quadTo(478.02756, 113.32782, 478.95587, 109.41384);
        shape.quadTo(479.90927, 105.49986, 479.90927, 102.86545);
        shape.quadTo(479.90927, 98.85111, 476.99887, 98.85111);
        shape.quadTo(474.41464, 98.85111, 473.41107, 102.86545);
        shape.quadTo(472.4326, 106.8547, 472.4326, 109.38875);
        shape.quadTo(472.4326, 113.32782, 475.39316, 113.32782);
        shape.closePath();
        // Contour spanning x 492.3 to 522.3, starting from its top at y 84.5. Its right side is a
        // straight slanted run down to (516.59, 118.75), and its left side is made of curves; its
        // nested contour is at 1280.
        shape.moveTo(522.3107, 84.49986);
        shape.lineTo(516.5903, 118.74716);
        shape.lineTo(507.5831, 118.74716);
        shape.lineTo(508.21033, 114.908455);
        shape.quadTo(505.0992, 119.499855, 500.68344, 119.499855);
        shape.quadTo(497.2462, 119.499855, 494.7623, 116.79018);
        shape.quadTo(492.27844, 114.0805, 492.27844, 109.03748);
        shape.quadTo(492.27844, 102.79018, 495.7157, 97.74717);
        shape.quadTo(499.15298, 92.70416, 504.52216, 92.70416);
        shape.quadTo(509.11356, 92.70416, 510.7193, 96.31706);
        shape.lineTo(512.70135, 84.49986);
        shape.closePath();
        // Nested contour spanning x 502.3 to 509.8 and y 98.98 to 113.03.
        shape.moveTo(509.69067, 102.41383);
        shape.quadTo(509.76596, 102.012405, 509.76596, 101.56078);
        shape.quadTo(509.76596, 100.48193, 508.9882, 99.72925);
        shape.quadTo(508.2355, 98.97656, 507.15665, 98.97656);
        shape.quadTo(504.57242, 98.97656, 503.4183, 102.965805);
        shape.quadTo(502.28928, 106.92996, 502.28928, 109.56438);
        shape.quadTo(502.28928, 113.02673, 504.97385, 113.02673);
        shape.quadTo(507.63333, 113.02673, 508.51147, 109.56438);
        shape.closePath();
        // Four-point parallelogram with horizontal edges at y 83.70 and 91.15. Its sides lean
        // 1.254 in x over those 7.45 units, about 0.168 per unit. The taller parallelogram at 1294
        // leans 4.24 over 25.34, about 0.167, so the two share one slant. Both are repeated at
        // 1320 and 1325, 33.645 to the right.
        shape.moveTo(537.56525, 83.69699);
        shape.lineTo(536.3108, 91.148605);
        shape.lineTo(526.47565, 91.148605);
        shape.lineTo(527.7301, 83.69699);
        shape.closePath();
        // Parallelogram spanning y 93.41 to 118.75 and x 521.9 to 535.9, bottom on the 118.747
        // rail.
        shape.moveTo(535.93445, 93.40666);
        shape.lineTo(531.69434, 118.74716);
        shape.lineTo(521.8592, 118.74716);
        shape.lineTo(526.0993, 93.40666);
        shape.closePath();
        // Contour spanning x 537.5 to 556.0 and y 85.7 to 119.3. Its slanted straight edges lean
        // about as much as the parallelograms: for example, 555.956 to 554.852 across y 93.41 to
        // 99.88 is 1.10 over 6.47.
        shape.moveTo(555.95593, 93.40666);
        shape.lineTo(554.852, 99.879776);
        shape.lineTo(550.2606, 99.879776);
        shape.lineTo(548.75525, 108.91203);
        shape.quadTo(548.5294, 110.24178, 548.5294, 110.59303);
        shape.quadTo(548.5294, 112.44966, 550.8878, 112.44966);
        shape.quadTo(551.9165, 112.44966, 553.2713, 112.14858);
        shape.lineTo(552.16736, 118.747154);
        shape.quadTo(549.4577, 119.32421, 546.9738, 119.32421);
        shape.quadTo(543.88776, 119.32421, 542.38245, 118.54643);
        shape.quadTo(540.90216, 117.76866, 539.9487, 116.338554);
        shape.quadTo(539.0204, 114.90845, 539.0204, 112.57511);
        shape.quadTo(539.0204, 111.59661, 539.472, 108.91203);
        shape.lineTo(540.97736, 99.879776);
        shape.lineTo(537.4899, 99.879776);
        shape.lineTo(538.5688, 93.40666);
        shape.lineTo(542.0813, 93.40666);
        shape.lineTo(543.46124, 85.90487);
        shape.lineTo(552.64404, 85.72924);
        shape.lineTo(551.3645, 93.406654);
        shape.closePath();
        // Copy of the parallelogram at 1289, shifted 33.645: 537.565 + 33.645 = 571.210.
        shape.moveTo(571.2104, 83.69699);
        shape.lineTo(569.95593, 91.148605);
        shape.lineTo(560.1208, 91.148605);
        shape.lineTo(561.37524, 83.69699);
        shape.closePath();
        // Copy of the parallelogram at 1294 with the same 33.645 shift.
        shape.moveTo(569.5795, 93.40666);
        shape.lineTo(565.3394, 118.74716);
        shape.lineTo(555.5043, 118.74716);
        shape.lineTo(559.7444, 93.40666);
        shape.closePath();
        // Contour spanning x 571.3 to 598.8 and y 92.78 to 119.5, with its nested contour at 1347
        // spanning x 581.8 to 589.5 and y 98.5 to 103.07.
        shape.moveTo(598.5078, 107.958626);
        shape.lineTo(581.0455, 107.958626);
        shape.quadTo(580.92004, 108.987305, 580.92004, 109.4891);
        shape.quadTo(580.92004, 111.145004, 581.9738, 112.073326);
        shape.quadTo(583.0527, 113.00163, 584.6835, 113.00163);
        shape.quadTo(587.7695, 113.00163, 589.0491, 109.815254);
        shape.lineTo(597.5795, 111.19518);
        shape.quadTo(595.9236, 114.90844, 592.2103, 117.21668);
        shape.quadTo(588.52216, 119.49984, 584.00604, 119.49984);
        shape.quadTo(578.3358, 119.49984, 574.79816, 116.28837);
        shape.quadTo(571.28564, 113.05181, 571.28564, 107.48192);
        shape.quadTo(571.28564, 101.435326, 575.4505, 97.11991);
        shape.quadTo(579.61536, 92.77941, 586.3394, 92.77941);
        shape.quadTo(592.0347, 92.77941, 595.3967, 96.14142);
        shape.quadTo(598.7838, 99.503426, 598.7838, 105.07332);
        shape.quadTo(598.7838, 106.3278, 598.5078, 107.95862);
        shape.closePath();
        shape.moveTo(589.3752, 103.066154);
        shape.quadTo(589.5006, 102.288376, 589.5006, 101.861855);
        shape.quadTo(589.5006, 100.50701, 588.6476, 99.50343);
        shape.quadTo(587.81964, 98.49985, 586.3143, 98.49985);
        shape.quadTo(584.70856, 98.49985, 583.4039, 99.72924);
        shape.quadTo(582.0992, 100.93354, 581.79816, 103.066154);
        shape.closePath();
        // Final contour of the main path, spanning x 599.5 to 625.9 and y 92.78 to 119.3. It is
        // made of curves joined by two short straight runs: one from (625.88, 99.28) to (618.43,
        // 100.91), and one from (599.54, 111.72) to (607.46, 110.57).
        shape.moveTo(625.88055, 99.277626);
        shape.lineTo(618.42896, 100.90845);
        shape.quadTo(617.5759, 98.44967, 613.7372, 98.44967);
        shape.quadTo(611.0526, 98.44967, 611.0526, 99.95505);
        shape.quadTo(611.0526, 101.2848, 613.63684, 101.736404);
        shape.quadTo(618.90564, 102.63963, 621.06335, 103.71848);
        shape.quadTo(623.22107, 104.79733, 624.2999, 106.47834);
        shape.quadTo(625.4039, 108.13425, 625.4039, 110.24178);
        shape.quadTo(625.4039, 114.05539, 622.1924, 116.689804);
        shape.quadTo(619.006, 119.299126, 612.4827, 119.299126);
        shape.quadTo(607.64044, 119.299126, 604.0275, 117.417404);
        shape.quadTo(600.4397, 115.5106, 599.5365, 111.72206);
        shape.lineTo(607.4648, 110.56794);
        shape.quadTo(608.39307, 113.30271, 612.78375, 113.30271);
        shape.quadTo(614.48987, 113.30271, 615.3178, 112.826004);
        shape.quadTo(616.14575, 112.32421, 616.14575, 111.696976);
        shape.quadTo(616.14575, 111.094826, 615.5938, 110.81885);
        shape.quadTo(615.0419, 110.51777, 612.80884, 110.015976);
        shape.quadTo(608.368, 109.0124, 606.48627, 108.23462);
        shape.quadTo(604.60455, 107.43175, 603.2748, 105.70057);
        shape.quadTo(601.9701, 103.96939, 601.9701, 101.686226);
        shape.quadTo(601.9701, 97.79734, 605.0561, 95.288376);
        shape.quadTo(608.1421, 92.77942, 613.41095, 92.77942);
        shape.quadTo(618.20306, 92.77942, 621.59015, 94.63605);
        shape.quadTo(624.97723, 96.46759, 625.8805, 99.277626);
        shape.closePath();

        // The fill is painted first, so the outline drawn afterwards lies on top of the filled
        // edges.
        g.setColor(fillColor);
        g.fill(shape);
        if (strokeColor != null) {
            // The 1.25 stroke is centred on the path, so the outline reaches 0.625 beyond each
            // filled edge. The stroke stays set on g afterwards, but the footer paths are only
            // filled, so it does not affect them.
            g.setStroke(new BasicStroke(1.25f));
            g.setColor(strokeColor);
            g.draw(shape);
        }

        // Footer marks, drawn only when enabled
        if (withFooter) {
            // Footer shapes use paints fixed here and further down; fillColor and strokeColor do
            // not apply to them. Each footer GeneralPath is filled on its own and has no outline.
            g.setPaint(new Color(0x4A6C83));

            // footer through footer14 share one band, from y 369.839 to 385.0. Many of their
            // verticals are 3.0365 wide: 15.0 to 18.0365, 27.8434 to 30.8799 and 50.3112 to
            // 53.3477. Their slanted runs keep a 1:2 ratio; here (18.42, 371.38) to (15.32,
            // 377.59) moves 3.10 across for 6.20 down. This path spans x 15.0 to 26.1.
            GeneralPath footer = new GeneralPath();
            footer.moveTo(23.0794, 369.839);
            footer.lineTo(21.0622, 369.839);
            footer.curveTo(19.8176, 369.839, 18.9378, 370.354, 18.4228, 371.384);
            footer.lineTo(15.3219, 377.586);
            footer.curveTo(15.1073, 378.008, 15.0, 378.458, 15.0, 378.938);
            footer.lineTo(15.0, 385.0);
            footer.lineTo(18.0365, 385.0);
            footer.lineTo(18.0365, 378.938);
            footer.lineTo(21.0622, 372.875);
            footer.lineTo(23.0794, 372.875);
            footer.lineTo(23.0794, 377.929);
            footer.lineTo(19.0451, 377.929);
            footer.lineTo(18.5408, 378.938);
            footer.lineTo(18.5408, 380.955);
            footer.lineTo(23.0794, 380.955);
            footer.lineTo(23.0794, 385.0);
            footer.lineTo(26.1159, 385.0);
            footer.lineTo(26.1159, 372.875);
            footer.curveTo(26.1159, 372.039, 25.8191, 371.323, 25.2253, 370.73);
            footer.curveTo(24.6388, 370.136, 23.9235, 369.839, 23.0794, 369.839);
            footer.closePath();
            g.fill(footer);

            // footer2 spans x 27.84 to 33.40 and y 373.884 to 385.0: a 3.0365-wide vertical with
            // one curved corner at the top left. footer13 at 1635 is the same shape 120.3 units to
            // the right: 27.8434 + 120.3006 = 148.144.
            GeneralPath footer2 = new GeneralPath();
            footer2.moveTo(33.4013, 376.921);
            footer2.lineTo(30.8799, 376.921);
            footer2.lineTo(30.8799, 385.0);
            footer2.lineTo(27.8434, 385.0);
            footer2.lineTo(27.8434, 376.921);
            footer2.curveTo(27.8434, 376.084, 28.1402, 375.368, 28.7339, 374.775);
            footer2.curveTo(29.3276, 374.181, 30.043, 373.884, 30.8799, 373.884);
            footer2.lineTo(33.4013, 373.884);
            footer2.closePath();
            g.fill(footer2);

            // footer3 holds two rectangles 3.0365 wide at x 34.646. The lower one runs from y
            // 373.884 to 385.0, and the upper one is a 3.036-tall square from 369.839 to 372.875,
            // leaving a gap of 1.009 between them.
            GeneralPath footer3 = new GeneralPath();
            footer3.moveTo(37.6825, 373.884);
            footer3.lineTo(34.646, 373.884);
            footer3.lineTo(34.646, 385.0);
            footer3.lineTo(37.6825, 385.0);
            footer3.closePath();
            footer3.moveTo(34.646, 369.839);
            footer3.lineTo(34.646, 372.875);
            footer3.lineTo(37.6825, 372.875);
            footer3.lineTo(37.6825, 369.839);
            footer3.closePath();
            g.fill(footer3);

            // footer4 spans x 38.78 to 48.88 and y 373.884 to 385.0. footer12 at 1611 repeats it
            // 97.747 to the right: 38.7769 + 97.747 = 136.524.
            GeneralPath footer4 = new GeneralPath();
            footer4.moveTo(48.8842, 381.963);
            footer4.curveTo(48.8842, 382.8, 48.5873, 383.516, 47.9936, 384.109);
            footer4.curveTo(47.3999, 384.703, 46.6846, 385.0, 45.8477, 385.0);
            footer4.lineTo(41.8134, 385.0);
            footer4.curveTo(40.9693, 385.0, 40.2504, 384.707, 39.6567, 384.12);
            footer4.curveTo(39.0702, 383.526, 38.7769, 382.808, 38.7769, 381.963);
            footer4.curveTo(38.7769, 381.491, 38.8842, 381.041, 39.0988, 380.612);
            footer4.lineTo(39.6031, 379.603);
            footer4.curveTo(40.161, 378.487, 41.0659, 377.929, 42.3177, 377.929);
            footer4.lineTo(45.3434, 377.929);
            footer4.lineTo(45.3434, 380.955);
            footer4.lineTo(42.3177, 380.955);
            footer4.lineTo(41.8134, 381.963);
            footer4.lineTo(45.8477, 381.963);
            footer4.lineTo(45.8477, 376.921);
            footer4.lineTo(40.0322, 376.921);
            footer4.lineTo(40.0322, 373.884);
            footer4.lineTo(45.8477, 373.884);
            footer4.curveTo(46.6846, 373.884, 47.3999, 374.181, 47.9936, 374.775);
            footer4.curveTo(48.5873, 375.368, 48.8842, 376.084, 48.8842, 376.921);
            footer4.closePath();
            g.fill(footer4);

            // footer5 spans x 50.31 to 61.43. Its slanted run from (55.87, 376.92) to (58.39,
            // 381.96) moves 2.52 across for 5.04 down, keeping the 1:2 ratio.
            GeneralPath footer5 = new GeneralPath();
            footer5.moveTo(61.1053, 380.612);
            footer5.lineTo(58.5838, 375.558);
            footer5.curveTo(58.0259, 374.442, 57.121, 373.884, 55.8692, 373.884);
            footer5.lineTo(53.3477, 373.884);
            footer5.curveTo(52.5108, 373.884, 51.7955, 374.181, 51.2018, 374.775);
            footer5.curveTo(50.6081, 375.368, 50.3112, 376.084, 50.3112, 376.921);
            footer5.lineTo(50.3112, 385.0);
            footer5.lineTo(53.3477, 385.0);
            footer5.lineTo(53.3477, 376.921);
            footer5.lineTo(55.8692, 376.921);
            footer5.lineTo(58.3907, 381.963);
            footer5.lineTo(58.3907, 385.0);
            footer5.lineTo(61.4272, 385.0);
            footer5.lineTo(61.4272, 381.963);
            footer5.curveTo(61.4272, 381.491, 61.3199, 381.041, 61.1053, 380.612);
            footer5.closePath();
            g.fill(footer5);

            // footer6 spans x 62.40 to 72.51 and y 373.884 to 385.0. footer14 at 1647 is the same
            // contour 92.489 to the right: 72.5109 + 92.4891 = 165.0.
            GeneralPath footer6 = new GeneralPath();
            footer6.moveTo(65.9443, 380.955);
            footer6.lineTo(69.4744, 380.955);
            footer6.curveTo(70.3113, 380.955, 71.0266, 380.662, 71.6203, 380.075);
            footer6.curveTo(72.214, 379.481, 72.5109, 378.766, 72.5109, 377.929);
            footer6.curveTo(72.5109, 377.45, 72.4036, 376.996, 72.189, 376.566);
            footer6.lineTo(71.6847, 375.558);
            footer6.curveTo(71.1267, 374.442, 70.2219, 373.884, 68.9701, 373.884);
            footer6.lineTo(65.44, 373.884);
            footer6.curveTo(64.6031, 373.884, 63.8878, 374.181, 63.2941, 374.775);
            footer6.curveTo(62.7004, 375.368, 62.4035, 376.084, 62.4035, 376.921);
            footer6.lineTo(62.4035, 381.963);
            footer6.curveTo(62.4035, 382.8, 62.7004, 383.516, 63.2941, 384.109);
            footer6.curveTo(63.8878, 384.703, 64.6031, 385.0, 65.44, 385.0);
            footer6.lineTo(72.5109, 385.0);
            footer6.lineTo(72.5109, 381.963);
            footer6.lineTo(65.44, 381.963);
            footer6.lineTo(65.44, 376.921);
            footer6.lineTo(68.9701, 376.921);
            footer6.lineTo(69.4744, 377.929);
            footer6.lineTo(65.9443, 377.929);
            footer6.closePath();
            g.fill(footer6);

            // footer7 spans x 79.56 to 90.68 over the full band height, 369.839 to 385.0. Its
            // slanted runs again move 1.513 across for 3.026 down.
            GeneralPath footer7 = new GeneralPath();
            footer7.moveTo(90.6761, 372.875);
            footer7.lineTo(90.6761, 369.839);
            footer7.lineTo(84.0989, 369.839);
            footer7.curveTo(82.8542, 369.839, 81.9529, 370.397, 81.395, 371.513);
            footer7.lineTo(79.8821, 374.549);
            footer7.curveTo(79.6675, 374.978, 79.5602, 375.429, 79.5602, 375.901);
            footer7.curveTo(79.5602, 376.738, 79.8535, 377.453, 80.4401, 378.047);
            footer7.curveTo(81.0338, 378.641, 81.7491, 378.938, 82.586, 378.938);
            footer7.lineTo(87.6397, 378.938);
            footer7.lineTo(86.1268, 381.963);
            footer7.lineTo(79.5602, 381.963);
            footer7.lineTo(79.5602, 385.0);
            footer7.lineTo(86.1268, 385.0);
            footer7.curveTo(87.3714, 385.0, 88.2727, 384.442, 88.8306, 383.326);
            footer7.lineTo(90.3543, 380.29);
            footer7.curveTo(90.5688, 379.868, 90.6761, 379.417, 90.6761, 378.938);
            footer7.curveTo(90.6761, 378.101, 90.3793, 377.386, 89.7856, 376.792);
            footer7.curveTo(89.1919, 376.198, 88.4766, 375.901, 87.6397, 375.901);
            footer7.lineTo(82.586, 375.901);
            footer7.lineTo(84.0989, 372.875);
            footer7.closePath();
            g.fill(footer7);

            // footer8 is an outer contour spanning x 91.17 to 102.29 and y 373.884 to 385.0, plus
            // a nested contour at 1548. The nested contour's slanted side also moves 2.52 across
            // for 5.04 down.
            GeneralPath footer8 = new GeneralPath();
            footer8.moveTo(91.1697, 381.963);
            footer8.curveTo(91.1697, 382.808, 91.463, 383.526, 92.0495, 384.12);
            footer8.curveTo(92.6432, 384.707, 93.3621, 385.0, 94.2062, 385.0);
            footer8.lineTo(99.2491, 385.0);
            footer8.curveTo(100.086, 385.0, 100.801, 384.703, 101.395, 384.109);
            footer8.curveTo(101.989, 383.516, 102.286, 382.8, 102.286, 381.963);
            footer8.lineTo(102.286, 376.921);
            footer8.curveTo(102.286, 376.084, 101.989, 375.368, 101.395, 374.775);
            footer8.curveTo(100.801, 374.181, 100.086, 373.884, 99.2491, 373.884);
            footer8.lineTo(96.7277, 373.884);
            footer8.curveTo(95.4759, 373.884, 94.571, 374.442, 94.0131, 375.558);
            footer8.lineTo(91.4916, 380.612);
            footer8.curveTo(91.277, 381.041, 91.1697, 381.491, 91.1697, 381.963);
            footer8.closePath();
            footer8.moveTo(94.2062, 381.963);
            footer8.lineTo(96.7277, 376.921);
            footer8.lineTo(99.2491, 376.921);
            footer8.lineTo(99.2491, 381.963);
            footer8.closePath();
            g.fill(footer8);

            // footer9 spans x 103.43 to 112.02 and y 369.839 to 385.0.
            GeneralPath footer9 = new GeneralPath();
            footer9.moveTo(112.017, 372.875);
            footer9.lineTo(112.017, 369.839);
            footer9.lineTo(108.992, 369.839);
            footer9.curveTo(107.74, 369.839, 106.835, 370.397, 106.277, 371.513);
            footer9.lineTo(103.756, 376.566);
            footer9.curveTo(103.541, 376.996, 103.434, 377.45, 103.434, 377.929);
            footer9.lineTo(103.434, 385.0);
            footer9.lineTo(106.47, 385.0);
            footer9.lineTo(106.47, 377.929);
            footer9.lineTo(106.974, 376.921);
            footer9.lineTo(112.017, 376.921);
            footer9.lineTo(112.017, 373.884);
            footer9.lineTo(108.487, 373.884);
            footer9.lineTo(108.992, 372.875);
            footer9.closePath();
            g.fill(footer9);

            // footer10 is a straight-edged contour spanning x 113.19 to 119.25 over the full band
            // height; its only curves round the bottom-left corner, from (113.187, 381.963) to
            // (116.223, 385.0).
            GeneralPath footer10 = new GeneralPath();
            footer10.moveTo(119.249, 376.921);
            footer10.lineTo(119.249, 373.884);
            footer10.lineTo(116.223, 373.884);
            footer10.lineTo(116.223, 369.839);
            footer10.lineTo(113.187, 369.839);
            footer10.lineTo(113.187, 381.963);
            footer10.curveTo(113.187, 382.808, 113.48, 383.526, 114.067, 384.12);
            footer10.curveTo(114.66, 384.707, 115.379, 385.0, 116.223, 385.0);
            footer10.lineTo(119.249, 385.0);
            footer10.lineTo(119.249, 381.963);
            footer10.lineTo(116.223, 381.963);
            footer10.lineTo(116.223, 376.921);
            footer10.closePath();
            g.fill(footer10);

            // footer11 is the widest footer contour, spanning x 121.0 to 136.16 and y 373.884 to
            // 385.0. It has two verticals of width 3.036, from 120.998 to 124.035 and from 127.039
            // to 130.075, and a slanted right side.
            GeneralPath footer11 = new GeneralPath();
            footer11.moveTo(133.123, 373.884);
            footer11.lineTo(133.123, 376.921);
            footer11.lineTo(130.601, 381.963);
            footer11.lineTo(130.075, 381.963);
            footer11.lineTo(130.075, 373.884);
            footer11.lineTo(127.039, 373.884);
            footer11.lineTo(127.039, 381.963);
            footer11.lineTo(124.035, 381.963);
            footer11.lineTo(124.035, 373.884);
            footer11.lineTo(120.998, 373.884);
            footer11.lineTo(120.998, 381.963);
            footer11.curveTo(120.998, 382.808, 121.295, 383.526, 121.889, 384.12);
            footer11.curveTo(122.482, 384.707, 123.198, 385.0, 124.035, 385.0);
            footer11.lineTo(130.601, 385.0);
            footer11.curveTo(131.846, 385.0, 132.747, 384.442, 133.305, 383.326);
            footer11.lineTo(135.837, 378.272);
            footer11.curveTo(136.052, 377.843, 136.159, 377.393, 136.159, 376.921);
            footer11.lineTo(136.159, 373.884);
            footer11.closePath();
            g.fill(footer11);

            // footer12 is the footer4 contour shifted 97.747 to the right.
            GeneralPath footer12 = new GeneralPath();
            footer12.moveTo(146.631, 381.963);
            footer12.curveTo(146.631, 382.8, 146.334, 383.516, 145.741, 384.109);
            footer12.curveTo(145.147, 384.703, 144.432, 385.0, 143.595, 385.0);
            footer12.lineTo(139.56, 385.0);
            footer12.curveTo(138.716, 385.0, 137.997, 384.707, 137.404, 384.12);
            footer12.curveTo(136.817, 383.526, 136.524, 382.808, 136.524, 381.963);
            footer12.curveTo(136.524, 381.491, 136.631, 381.041, 136.846, 380.612);
            footer12.lineTo(137.35, 379.603);
            footer12.curveTo(137.908, 378.487, 138.813, 377.929, 140.065, 377.929);
            footer12.lineTo(143.09, 377.929);
            footer12.lineTo(143.09, 380.955);
            footer12.lineTo(140.065, 380.955);
            footer12.lineTo(139.56, 381.963);
            footer12.lineTo(143.595, 381.963);
            footer12.lineTo(143.595, 376.921);
            footer12.lineTo(137.779, 376.921);
            footer12.lineTo(137.779, 373.884);
            footer12.lineTo(143.595, 373.884);
            footer12.curveTo(144.432, 373.884, 145.147, 374.181, 145.741, 374.775);
            footer12.curveTo(146.334, 375.368, 146.631, 376.084, 146.631, 376.921);
            footer12.closePath();
            g.fill(footer12);

            // footer13 is the footer2 contour shifted 120.3 to the right.
            GeneralPath footer13 = new GeneralPath();
            footer13.moveTo(153.702, 376.921);
            footer13.lineTo(151.181, 376.921);
            footer13.lineTo(151.181, 385.0);
            footer13.lineTo(148.144, 385.0);
            footer13.lineTo(148.144, 376.921);
            footer13.curveTo(148.144, 376.084, 148.441, 375.368, 149.035, 374.775);
            footer13.curveTo(149.628, 374.181, 150.344, 373.884, 151.181, 373.884);
            footer13.lineTo(153.702, 373.884);
            footer13.closePath();
            g.fill(footer13);

            // footer14 is the footer6 contour shifted 92.489 to the right; it ends exactly at x
            // 165.0.
            GeneralPath footer14 = new GeneralPath();
            footer14.moveTo(158.434, 380.955);
            footer14.lineTo(161.964, 380.955);
            footer14.curveTo(162.801, 380.955, 163.516, 380.662, 164.11, 380.075);
            footer14.curveTo(164.704, 379.481, 165.0, 378.766, 165.0, 377.929);
            footer14.curveTo(165.0, 377.45, 164.893, 376.996, 164.678, 376.566);
            footer14.lineTo(164.174, 375.558);
            footer14.curveTo(163.616, 374.442, 162.711, 373.884, 161.46, 373.884);
            footer14.lineTo(157.93, 373.884);
            footer14.curveTo(157.093, 373.884, 156.377, 374.181, 155.784, 374.775);
            footer14.curveTo(155.19, 375.368, 154.893, 376.084, 154.893, 376.921);
            footer14.lineTo(154.893, 381.963);
            footer14.curveTo(154.893, 382.8, 155.19, 383.516, 155.784, 384.109);
            footer14.curveTo(156.377, 384.703, 157.093, 385.0, 157.93, 385.0);
            footer14.lineTo(165.0, 385.0);
            footer14.lineTo(165.0, 381.963);
            footer14.lineTo(157.93, 381.963);
            footer14.lineTo(157.93, 376.921);
            footer14.lineTo(161.46, 376.921);
            footer14.lineTo(161.964, 377.929);
            footer14.lineTo(158.434, 377.929);
            footer14.closePath();
            g.fill(footer14);

            // The next three paths, date, semester and pattern2, are filled gray and sit at the
            // right end of the box, between x 541.7 and 623.35.
            g.setPaint(Color.GRAY);

            // date is one GeneralPath of 18 contours spanning x 541.69 to 602.41. All of them stay
            // between y 347.34 and 354.11 except the last one, at 1962, which dips down to y
            // 355.96.
            GeneralPath date = new GeneralPath();
            // Straight-edged contour with two short quadratic pieces, spanning x 541.69 to 548.04
            // over the full date height, 347.34 to 354.0.
            date.moveTo(541.69006, 354.0);
            date.lineTo(541.69006, 347.3446);
            date.lineTo(543.0157, 347.3446);
            date.lineTo(544.5925, 352.05695);
            date.quadTo(544.8104, 352.7137, 544.91034, 353.0406);
            date.quadTo(545.0223, 352.6774, 545.2644, 351.97522);
            date.lineTo(546.8564, 347.3446);
            date.lineTo(548.0428, 347.3446);
            date.lineTo(548.0428, 354.0);
            date.lineTo(547.1923, 354.0);
            date.lineTo(547.1923, 348.4281);
            date.lineTo(545.25836, 354.0);
            date.lineTo(544.4654, 354.0);
            date.lineTo(542.5405, 348.3343);
            date.lineTo(542.5405, 354.0);
            date.lineTo(541.69006, 354.0);
            date.closePath();
            // Contour with a nested contour at 1720. The same pair repeats at 1833 and 1862,
            // shifted 28.424, and at 1896 and 1925, shifted 36.178: 552.5039 + 36.178 = 588.6819.
            date.moveTo(552.5039, 353.40378);
            date.quadTo(552.0499, 353.79117, 551.63074, 353.95007);
            date.quadTo(551.21155, 354.10895, 550.73035, 354.10895);
            date.quadTo(549.9344, 354.10895, 549.5076, 353.72003);
            date.quadTo(549.0809, 353.33115, 549.0809, 352.72885);
            date.quadTo(549.0809, 352.37473, 549.2428, 352.08118);
            date.quadTo(549.4047, 351.7876, 549.665, 351.61053);
            date.quadTo(549.9253, 351.43347, 550.25214, 351.34268);
            date.quadTo(550.49426, 351.2791, 550.9785, 351.22162);
            date.quadTo(551.9682, 351.10358, 552.4373, 350.94016);
            date.quadTo(552.44037, 350.77066, 552.44037, 350.72528);
            date.quadTo(552.44037, 350.2259, 552.2103, 350.0231);
            date.quadTo(551.89557, 349.74466, 551.27814, 349.74466);
            date.quadTo(550.7031, 349.74466, 550.4277, 349.94745);
            date.quadTo(550.1523, 350.1502, 550.02216, 350.6617);
            date.lineTo(549.22314, 350.55276);
            date.quadTo(549.3321, 350.04126, 549.5818, 349.72498);
            date.quadTo(549.8315, 349.40872, 550.3036, 349.23923);
            date.quadTo(550.77576, 349.06973, 551.3962, 349.06973);
            date.quadTo(552.0136, 349.06973, 552.3995, 349.21503);
            date.quadTo(552.7854, 349.3603, 552.967, 349.5797);
            date.quadTo(553.14856, 349.79913, 553.2212, 350.1351);
            date.quadTo(553.2636, 350.34393, 553.2636, 350.8887);
            date.lineTo(553.2636, 351.97827);
            date.quadTo(553.2636, 353.11926, 553.31506, 353.4204);
            date.quadTo(553.36646, 353.72156, 553.5208, 354.0);
            date.lineTo(552.66736, 354.0);
            date.quadTo(552.5402, 353.74576, 552.5039, 353.40378);
            date.closePath();
            date.moveTo(552.4373, 351.57877);
            date.quadTo(551.99243, 351.76035, 551.1026, 351.88745);
            date.quadTo(550.59717, 351.9601, 550.38837, 352.0509);
            date.quadTo(550.1795, 352.1417, 550.06604, 352.31723);
            date.quadTo(549.9525, 352.49277, 549.9525, 352.70462);
            date.quadTo(549.9525, 353.0315, 550.2007, 353.24942);
            date.quadTo(550.4489, 353.46732, 550.9241, 353.46732);
            date.quadTo(551.3962, 353.46732, 551.7639, 353.2615);
            date.quadTo(552.13165, 353.05573, 552.30414, 352.69556);
            date.quadTo(552.4373, 352.42014, 552.4373, 351.8784);
            date.lineTo(552.4373, 351.57877);
            date.closePath();
            // Contour spanning x 554.52 to 557.14 and y 349.07 to 354.0.
            date.moveTo(554.5211, 354.0);
            date.lineTo(554.5211, 349.1787);
            date.lineTo(555.2566, 349.1787);
            date.lineTo(555.2566, 349.90808);
            date.quadTo(555.5381, 349.3966, 555.77563, 349.2332);
            date.quadTo(556.01324, 349.06973, 556.3008, 349.06973);
            date.quadTo(556.71234, 349.06973, 557.1391, 349.33304);
            date.lineTo(556.85767, 350.0897);
            date.quadTo(556.55804, 349.91415, 556.25836, 349.91415);
            date.quadTo(555.99207, 349.91415, 555.7787, 350.07455);
            date.quadTo(555.5653, 350.23495, 555.4745, 350.5225);
            date.quadTo(555.3383, 350.9583, 555.3383, 351.47586);
            date.lineTo(555.3383, 354.0);
            date.lineTo(554.5211, 354.0);
            date.closePath();
            // Mostly straight contour spanning x 557.63 to 561.62 over the full height. Its
            // diagonal runs go from (558.45, 351.14) to (560.38, 349.18), and from (559.60,
            // 350.97) to (561.62, 354.0).
            date.moveTo(557.62946, 354.0);
            date.lineTo(557.62946, 347.3446);
            date.lineTo(558.4466, 347.3446);
            date.lineTo(558.4466, 351.1399);
            date.lineTo(560.38055, 349.1787);
            date.lineTo(561.4399, 349.1787);
            date.lineTo(559.5967, 350.96738);
            date.lineTo(561.6245, 354.0);
            date.lineTo(560.61664, 354.0);
            date.lineTo(559.02466, 351.53336);
            date.lineTo(558.4466, 352.08722);
            date.lineTo(558.4466, 354.0);
            date.lineTo(557.62946, 354.0);
            date.closePath();
            // Outer contour spanning x 562.0 to 566.45 and y 349.07 to 354.11, with its nested
            // contour at 1778.
            date.moveTo(565.5741, 352.4474);
            date.lineTo(566.4185, 352.5503);
            date.quadTo(566.21875, 353.29178, 565.6785, 353.70038);
            date.quadTo(565.1383, 354.10895, 564.2999, 354.10895);
            date.quadTo(563.2406, 354.10895, 562.6217, 353.45673);
            date.quadTo(562.00275, 352.8045, 562.00275, 351.63022);
            date.quadTo(562.00275, 350.41354, 562.6293, 349.74164);
            date.quadTo(563.25574, 349.06973, 564.2545, 349.06973);
            date.quadTo(565.22, 349.06973, 565.8329, 349.72803);
            date.quadTo(566.44574, 350.3863, 566.44574, 351.57877);
            date.quadTo(566.44574, 351.6514, 566.44275, 351.79666);
            date.lineTo(562.84717, 351.79666);
            date.quadTo(562.8926, 352.59265, 563.29663, 353.01486);
            date.quadTo(563.7007, 353.43707, 564.303, 353.43707);
            date.quadTo(564.7539, 353.43707, 565.0717, 353.201);
            date.quadTo(565.38947, 352.9649, 565.5741, 352.4474);
            date.closePath();
            date.moveTo(562.8926, 351.1248);
            date.lineTo(565.5832, 351.1248);
            date.quadTo(565.5287, 350.51645, 565.2745, 350.21378);
            date.quadTo(564.88403, 349.74164, 564.2636, 349.74164);
            date.quadTo(563.7007, 349.74164, 563.3163, 350.11844);
            date.quadTo(562.93195, 350.49524, 562.8926, 351.1248);
            date.closePath();
            // Contour spanning x 566.99 to 569.35 and y 347.49 to 354.06. It is repeated at 1874
            // shifted 15.508: 569.2287 + 15.508 = 584.7368.
            date.moveTo(569.2287, 353.26758);
            date.lineTo(569.34674, 353.9909);
            date.quadTo(569.0017, 354.06357, 568.7293, 354.06357);
            date.quadTo(568.2844, 354.06357, 568.03925, 353.92282);
            date.quadTo(567.7941, 353.78207, 567.6942, 353.55206);
            date.quadTo(567.59436, 353.32205, 567.59436, 352.5866);
            date.lineTo(567.59436, 349.81427);
            date.lineTo(566.9951, 349.81427);
            date.lineTo(566.9951, 349.1787);
            date.lineTo(567.59436, 349.1787);
            date.lineTo(567.59436, 347.98322);
            date.lineTo(568.4085, 347.4929);
            date.lineTo(568.4085, 349.1787);
            date.lineTo(569.2287, 349.1787);
            date.lineTo(569.2287, 349.81427);
            date.lineTo(568.4085, 349.81427);
            date.lineTo(568.4085, 352.632);
            date.quadTo(568.4085, 352.98306, 568.45087, 353.08295);
            date.quadTo(568.4932, 353.18283, 568.5916, 353.24185);
            date.quadTo(568.68994, 353.30087, 568.8716, 353.30087);
            date.quadTo(569.00775, 353.30087, 569.2287, 353.26758);
            date.closePath();
            // Outer contour spanning x 572.3 to 576.5, with its nested contour at 1823.
            date.moveTo(575.73883, 354.0);
            date.lineTo(575.73883, 353.39166);
            date.quadTo(575.2818, 354.10895, 574.39197, 354.10895);
            date.quadTo(573.8139, 354.10895, 573.3312, 353.79117);
            date.quadTo(572.84845, 353.4734, 572.5821, 352.90286);
            date.quadTo(572.3158, 352.33237, 572.3158, 351.5939);
            date.quadTo(572.3158, 350.87054, 572.5564, 350.2834);
            date.quadTo(572.797, 349.69623, 573.2782, 349.383);
            date.quadTo(573.75946, 349.06973, 574.35565, 349.06973);
            date.quadTo(574.7915, 349.06973, 575.13196, 349.25284);
            date.quadTo(575.4725, 349.43594, 575.6843, 349.73254);
            date.lineTo(575.6843, 347.3446);
            date.lineTo(576.4985, 347.3446);
            date.lineTo(576.4985, 354.0);
            date.lineTo(575.73883, 354.0);
            date.closePath();
            date.moveTo(573.15717, 351.5939);
            date.quadTo(573.15717, 352.52002, 573.5476, 352.97855);
            date.quadTo(573.938, 353.43707, 574.46765, 353.43707);
            date.quadTo(575.00336, 353.43707, 575.37866, 352.9982);
            date.quadTo(575.75397, 352.55936, 575.75397, 351.66046);
            date.quadTo(575.75397, 350.67078, 575.3726, 350.20773);
            date.quadTo(574.9913, 349.74466, 574.43134, 349.74466);
            date.quadTo(573.88654, 349.74466, 573.52185, 350.18958);
            date.quadTo(573.15717, 350.63446, 573.15717, 351.5939);
            date.closePath();
            // Copy of the contour at 1691, shifted 28.424.
            date.moveTo(580.92786, 353.40378);
            date.quadTo(580.4739, 353.79117, 580.0547, 353.95007);
            date.quadTo(579.6355, 354.10895, 579.1543, 354.10895);
            date.quadTo(578.35834, 354.10895, 577.9316, 353.72003);
            date.quadTo(577.5048, 353.33115, 577.5048, 352.72885);
            date.quadTo(577.5048, 352.37473, 577.66675, 352.08118);
            date.quadTo(577.8287, 351.7876, 578.0889, 351.61053);
            date.quadTo(578.34924, 351.43347, 578.6761, 351.34268);
            date.quadTo(578.9182, 351.2791, 579.40247, 351.22162);
            date.quadTo(580.39215, 351.10358, 580.86127, 350.94016);
            date.quadTo(580.8643, 350.77066, 580.8643, 350.72528);
            date.quadTo(580.8643, 350.2259, 580.6343, 350.0231);
            date.quadTo(580.3195, 349.74466, 579.7021, 349.74466);
            date.quadTo(579.1271, 349.74466, 578.8516, 349.94745);
            date.quadTo(578.57623, 350.1502, 578.4461, 350.6617);
            date.lineTo(577.6471, 350.55276);
            date.quadTo(577.75604, 350.04126, 578.00574, 349.72498);
            date.quadTo(578.25543, 349.40872, 578.72754, 349.23923);
            date.quadTo(579.1997, 349.06973, 579.8201, 349.06973);
            date.quadTo(580.43756, 349.06973, 580.8234, 349.21503);
            date.quadTo(581.20935, 349.3603, 581.3909, 349.5797);
            date.quadTo(581.5725, 349.79913, 581.64514, 350.1351);
            date.quadTo(581.68756, 350.34393, 581.68756, 350.8887);
            date.lineTo(581.68756, 351.97827);
            date.quadTo(581.68756, 353.11926, 581.739, 353.4204);
            date.quadTo(581.7904, 353.72156, 581.94476, 354.0);
            date.lineTo(581.0913, 354.0);
            date.quadTo(580.9642, 353.74576, 580.92786, 353.40378);
            date.closePath();
            date.moveTo(580.86127, 351.57877);
            date.quadTo(580.4164, 351.76035, 579.52655, 351.88745);
            date.quadTo(579.0211, 351.9601, 578.8123, 352.0509);
            date.quadTo(578.60345, 352.1417, 578.49, 352.31723);
            date.quadTo(578.37646, 352.49277, 578.37646, 352.70462);
            date.quadTo(578.37646, 353.0315, 578.62463, 353.24942);
            date.quadTo(578.87286, 353.46732, 579.348, 353.46732);
            date.quadTo(579.8201, 353.46732, 580.18787, 353.2615);
            date.quadTo(580.5556, 353.05573, 580.7281, 352.69556);
            date.quadTo(580.86127, 352.42014, 580.86127, 351.8784);
            date.lineTo(580.86127, 351.57877);
            date.closePath();
            // Copy of the contour at 1785, shifted 15.508.
            date.moveTo(584.73676, 353.26758);
            date.lineTo(584.8548, 353.9909);
            date.quadTo(584.50977, 354.06357, 584.23737, 354.06357);
            date.quadTo(583.7925, 354.06357, 583.5473, 353.92282);
            date.quadTo(583.3022, 353.78207, 583.2023, 353.55206);
            date.quadTo(583.1024, 353.32205, 583.1024, 352.5866);
            date.lineTo(583.1024, 349.81427);
            date.lineTo(582.5032, 349.81427);
            date.lineTo(582.5032, 349.1787);
            date.lineTo(583.1024, 349.1787);
            date.lineTo(583.1024, 347.98322);
            date.lineTo(583.91656, 347.4929);
            date.lineTo(583.91656, 349.1787);
            date.lineTo(584.73676, 349.1787);
            date.lineTo(584.73676, 349.81427);
            date.lineTo(583.91656, 349.81427);
            date.lineTo(583.91656, 352.632);
            date.quadTo(583.91656, 352.98306, 583.9589, 353.08295);
            date.quadTo(584.0013, 353.18283, 584.0997, 353.24185);
            date.quadTo(584.198, 353.30087, 584.37964, 353.30087);
            date.quadTo(584.5158, 353.30087, 584.73676, 353.26758);
            date.closePath();
            // Copy of the contour at 1691, shifted 36.178; its nested copy follows at 1925.
            date.moveTo(588.6819, 353.40378);
            date.quadTo(588.2279, 353.79117, 587.8087, 353.95007);
            date.quadTo(587.3895, 354.10895, 586.9083, 354.10895);
            date.quadTo(586.11237, 354.10895, 585.6856, 353.72003);
            date.quadTo(585.25885, 353.33115, 585.25885, 352.72885);
            date.quadTo(585.25885, 352.37473, 585.4208, 352.08118);
            date.quadTo(585.5827, 351.7876, 585.84296, 351.61053);
            date.quadTo(586.1033, 351.43347, 586.4301, 351.34268);
            date.quadTo(586.67224, 351.2791, 587.1565, 351.22162);
            date.quadTo(588.1462, 351.10358, 588.6153, 350.94016);
            date.quadTo(588.61835, 350.77066, 588.61835, 350.72528);
            date.quadTo(588.61835, 350.2259, 588.3883, 350.0231);
            date.quadTo(588.07355, 349.74466, 587.4561, 349.74466);
            date.quadTo(586.8811, 349.74466, 586.60565, 349.94745);
            date.quadTo(586.33026, 350.1502, 586.20013, 350.6617);
            date.lineTo(585.4011, 350.55276);
            date.quadTo(585.5101, 350.04126, 585.75977, 349.72498);
            date.quadTo(586.00946, 349.40872, 586.48157, 349.23923);
            date.quadTo(586.95374, 349.06973, 587.57416, 349.06973);
            date.quadTo(588.1916, 349.06973, 588.57745, 349.21503);
            date.quadTo(588.9634, 349.3603, 589.14496, 349.5797);
            date.quadTo(589.32654, 349.79913, 589.3992, 350.1351);
            date.quadTo(589.4416, 350.34393, 589.4416, 350.8887);
            date.lineTo(589.4416, 351.97827);
            date.quadTo(589.4416, 353.11926, 589.49304, 353.4204);
            date.quadTo(589.54443, 353.72156, 589.6988, 354.0);
            date.lineTo(588.84534, 354.0);
            date.quadTo(588.7182, 353.74576, 588.6819, 353.40378);
            date.closePath();
            date.moveTo(588.6153, 351.57877);
            date.quadTo(588.1704, 351.76035, 587.2806, 351.88745);
            date.quadTo(586.77515, 351.9601, 586.56635, 352.0509);
            date.quadTo(586.3575, 352.1417, 586.244, 352.31723);
            date.quadTo(586.1305, 352.49277, 586.1305, 352.70462);
            date.quadTo(586.1305, 353.0315, 586.37866, 353.24942);
            date.quadTo(586.6269, 353.46732, 587.10205, 353.46732);
            date.quadTo(587.57416, 353.46732, 587.9419, 353.2615);
            date.quadTo(588.30963, 353.05573, 588.4821, 352.69556);
            date.quadTo(588.6153, 352.42014, 588.6153, 351.8784);
            date.lineTo(588.6153, 351.57877);
            date.closePath();
            // Outer contour spanning x 593.29 to 597.47, with its nested contour at 1952.
            date.moveTo(594.0449, 354.0);
            date.lineTo(593.2853, 354.0);
            date.lineTo(593.2853, 347.3446);
            date.lineTo(594.1025, 347.3446);
            date.lineTo(594.1025, 349.71744);
            date.quadTo(594.62, 349.06973, 595.42505, 349.06973);
            date.quadTo(595.86993, 349.06973, 596.2664, 349.24832);
            date.quadTo(596.6629, 349.42688, 596.92017, 349.75223);
            date.quadTo(597.1774, 350.07758, 597.3227, 350.5361);
            date.quadTo(597.46796, 350.99463, 597.46796, 351.5152);
            date.quadTo(597.46796, 352.75607, 596.8551, 353.43253);
            date.quadTo(596.24225, 354.10895, 595.3827, 354.10895);
            date.quadTo(594.5292, 354.10895, 594.0449, 353.39468);
            date.lineTo(594.0449, 354.0);
            date.closePath();
            date.moveTo(594.0359, 351.5515);
            date.quadTo(594.0359, 352.42014, 594.2719, 352.8045);
            date.quadTo(594.6563, 353.43707, 595.3161, 353.43707);
            date.quadTo(595.8518, 353.43707, 596.24225, 352.97098);
            date.quadTo(596.6326, 352.50488, 596.6326, 351.5848);
            date.quadTo(596.6326, 350.64053, 596.2574, 350.19107);
            date.quadTo(595.8821, 349.74164, 595.3524, 349.74164);
            date.quadTo(594.8167, 349.74164, 594.4263, 350.2062);
            date.quadTo(594.0359, 350.67078, 594.0359, 351.5515);
            date.closePath();
            // Lowest date contour, spanning x 597.99 to 602.41 and y 349.18 to 355.96.
            date.moveTo(598.42584, 355.8583);
            date.lineTo(598.3351, 355.08957);
            date.quadTo(598.6014, 355.1622, 598.80115, 355.1622);
            date.quadTo(599.07355, 355.1622, 599.23694, 355.0714);
            date.quadTo(599.4004, 354.9806, 599.50635, 354.81717);
            date.quadTo(599.582, 354.6961, 599.7545, 354.20883);
            date.quadTo(599.77875, 354.14224, 599.82715, 354.0091);
            date.lineTo(597.9991, 349.1787);
            date.lineTo(598.8798, 349.1787);
            date.lineTo(599.88165, 351.96918);
            date.quadTo(600.07837, 352.50186, 600.2327, 353.08597);
            date.quadTo(600.37195, 352.52304, 600.56866, 351.98734);
            date.lineTo(601.59766, 349.1787);
            date.lineTo(602.41486, 349.1787);
            date.lineTo(600.58075, 354.08173);
            date.quadTo(600.2872, 354.87772, 600.1237, 355.17734);
            date.quadTo(599.9058, 355.57986, 599.6244, 355.769);
            date.quadTo(599.3429, 355.9582, 598.95245, 355.9582);
            date.quadTo(598.7164, 355.9582, 598.42584, 355.8583);
            date.closePath();
            g.fill(date);

            // semester spans x 577.49 to 602.20 and y 362.96 to 371.99. Its contours at 2011/2040
            // and 2052 are the date contours at 1691/1720 and 1785 scaled by 4/3. Widths go from
            // 4.44 (549.08 to 553.52) to 5.92 (585.93 to 591.86), and heights from 5.04 to 6.72.
            GeneralPath semester = new GeneralPath();
            // Outer contour spanning x 577.49 to 584.83, with its nested contour at 1999 spanning
            // x 578.66 to 583.61.
            semester.moveTo(577.48596, 371.8431);
            semester.lineTo(577.48596, 362.96494);
            semester.lineTo(580.5463, 362.96494);
            semester.quadTo(581.57983, 362.96494, 582.1249, 363.0901);
            semester.quadTo(582.888, 363.26773, 583.42896, 363.728);
            semester.quadTo(584.1315, 364.3215, 584.4787, 365.24402);
            semester.quadTo(584.8259, 366.16656, 584.8259, 367.35355);
            semester.quadTo(584.8259, 368.36694, 584.5897, 369.14816);
            semester.quadTo(584.3535, 369.92938, 583.98413, 370.44012);
            semester.quadTo(583.6147, 370.95084, 583.17664, 371.24557);
            semester.quadTo(582.7386, 371.5403, 582.1168, 371.6917);
            semester.quadTo(581.49506, 371.8431, 580.69165, 371.8431);
            semester.lineTo(577.48596, 371.8431);
            semester.closePath();
            semester.moveTo(578.6608, 370.7934);
            semester.lineTo(580.5584, 370.7934);
            semester.quadTo(581.4345, 370.7934, 581.9352, 370.62988);
            semester.quadTo(582.4358, 370.46637, 582.7305, 370.17163);
            semester.quadTo(583.1504, 369.75174, 583.38257, 369.04724);
            semester.quadTo(583.6147, 368.3427, 583.6147, 367.3374);
            semester.quadTo(583.6147, 365.94452, 583.15845, 365.1956);
            semester.quadTo(582.7023, 364.44666, 582.0482, 364.1923);
            semester.quadTo(581.5758, 364.01062, 580.5261, 364.01062);
            semester.lineTo(578.6608, 364.01062);
            semester.lineTo(578.6608, 370.7934);
            semester.closePath();
            semester.moveTo(590.5004, 371.04776);
            semester.quadTo(589.89484, 371.56454, 589.33563, 371.7765);
            semester.quadTo(588.7765, 371.98846, 588.1345, 371.98846);
            semester.quadTo(587.0727, 371.98846, 586.5034, 371.46967);
            semester.quadTo(585.93414, 370.95084, 585.93414, 370.1474);
            semester.quadTo(585.93414, 369.67505, 586.15015, 369.28342);
            semester.quadTo(586.36615, 368.89178, 586.7134, 368.6556);
            semester.quadTo(587.0606, 368.41943, 587.49664, 368.2983);
            semester.quadTo(587.81964, 368.2135, 588.4656, 368.1368);
            semester.quadTo(589.7858, 367.97934, 590.4116, 367.76132);
            semester.quadTo(590.41565, 367.53525, 590.41565, 367.47467);
            semester.quadTo(590.41565, 366.8085, 590.1088, 366.538);
            semester.quadTo(589.6889, 366.16656, 588.8653, 366.16656);
            semester.quadTo(588.0982, 366.16656, 587.7308, 366.43707);
            semester.quadTo(587.3634, 366.70758, 587.1898, 367.3899);
            semester.lineTo(586.1239, 367.24454);
            semester.quadTo(586.2693, 366.56223, 586.60236, 366.14032);
            semester.quadTo(586.9354, 365.7184, 587.56525, 365.49234);
            semester.quadTo(588.19507, 365.26624, 589.02277, 365.26624);
            semester.quadTo(589.8464, 365.26624, 590.36115, 365.46002);
            semester.quadTo(590.8759, 365.6538, 591.11816, 365.94653);
            semester.quadTo(591.3604, 366.23923, 591.4573, 366.68738);
            semester.quadTo(591.5138, 366.96597, 591.5138, 367.6927);
            semester.lineTo(591.5138, 369.14615);
            semester.quadTo(591.5138, 370.66824, 591.58246, 371.06995);
            semester.quadTo(591.65106, 371.47168, 591.857, 371.8431);
            semester.lineTo(590.71844, 371.8431);
            semester.quadTo(590.5489, 371.50397, 590.5004, 371.04776);
            semester.closePath();
            semester.moveTo(590.4116, 368.61322);
            semester.quadTo(589.8181, 368.85547, 588.6311, 369.02502);
            semester.quadTo(587.9569, 369.12192, 587.67834, 369.24304);
            semester.quadTo(587.3997, 369.36417, 587.24835, 369.59833);
            semester.quadTo(587.0969, 369.8325, 587.0969, 370.1151);
            semester.quadTo(587.0969, 370.55115, 587.428, 370.84183);
            semester.quadTo(587.75903, 371.13254, 588.39294, 371.13254);
            semester.quadTo(589.02277, 371.13254, 589.5133, 370.858);
            semester.quadTo(590.00385, 370.58344, 590.23395, 370.103);
            semester.quadTo(590.4116, 369.7356, 590.4116, 369.0129);
            semester.lineTo(590.4116, 368.61322);
            semester.closePath();
            // The 4/3-scaled counterpart of the date contour at 1785: its height is 8.765 against
            // 6.571.
            semester.moveTo(595.5814, 370.86606);
            semester.lineTo(595.7389, 371.831);
            semester.quadTo(595.2786, 371.9279, 594.9153, 371.9279);
            semester.quadTo(594.3218, 371.9279, 593.99475, 371.74014);
            semester.quadTo(593.6677, 371.55243, 593.5345, 371.24557);
            semester.quadTo(593.40125, 370.93875, 593.40125, 369.95767);
            semester.lineTo(593.40125, 366.25943);
            semester.lineTo(592.60187, 366.25943);
            semester.lineTo(592.60187, 365.4116);
            semester.lineTo(593.40125, 365.4116);
            semester.lineTo(593.40125, 363.81683);
            semester.lineTo(594.4873, 363.16275);
            semester.lineTo(594.4873, 365.4116);
            semester.lineTo(595.5814, 365.4116);
            semester.lineTo(595.5814, 366.25943);
            semester.lineTo(594.4873, 366.25943);
            semester.lineTo(594.4873, 370.01822);
            semester.quadTo(594.4873, 370.48654, 594.5438, 370.61978);
            semester.quadTo(594.60034, 370.75302, 594.73157, 370.83176);
            semester.quadTo(594.8628, 370.9105, 595.10504, 370.9105);
            semester.quadTo(595.28674, 370.9105, 595.5814, 370.86606);
            semester.closePath();
            // Copy of the pair at 2011 and 2040, shifted 10.3438: 590.5004 + 10.3438 = 600.8442.
            semester.moveTo(600.8442, 371.04776);
            semester.quadTo(600.2386, 371.56454, 599.6794, 371.7765);
            semester.quadTo(599.12024, 371.98846, 598.4783, 371.98846);
            semester.quadTo(597.41644, 371.98846, 596.84717, 371.46967);
            semester.quadTo(596.2779, 370.95084, 596.2779, 370.1474);
            semester.quadTo(596.2779, 369.67505, 596.4939, 369.28342);
            semester.quadTo(596.7099, 368.89178, 597.0571, 368.6556);
            semester.quadTo(597.40436, 368.41943, 597.8404, 368.2983);
            semester.quadTo(598.1634, 368.2135, 598.8093, 368.1368);
            semester.quadTo(600.1296, 367.97934, 600.7554, 367.76132);
            semester.quadTo(600.7594, 367.53525, 600.7594, 367.47467);
            semester.quadTo(600.7594, 366.8085, 600.4526, 366.538);
            semester.quadTo(600.03265, 366.16656, 599.20905, 366.16656);
            semester.quadTo(598.44196, 366.16656, 598.0745, 366.43707);
            semester.quadTo(597.70715, 366.70758, 597.53357, 367.3899);
            semester.lineTo(596.46765, 367.24454);
            semester.quadTo(596.61304, 366.56223, 596.9461, 366.14032);
            semester.quadTo(597.2792, 365.7184, 597.909, 365.49234);
            semester.quadTo(598.5388, 365.26624, 599.3665, 365.26624);
            semester.quadTo(600.1901, 365.26624, 600.7049, 365.46002);
            semester.quadTo(601.21967, 365.6538, 601.4619, 365.94653);
            semester.quadTo(601.70416, 366.23923, 601.801, 366.68738);
            semester.quadTo(601.85754, 366.96597, 601.85754, 367.6927);
            semester.lineTo(601.85754, 369.14615);
            semester.quadTo(601.85754, 370.66824, 601.9262, 371.06995);
            semester.quadTo(601.9948, 371.47168, 602.20074, 371.8431);
            semester.lineTo(601.0622, 371.8431);
            semester.quadTo(600.89264, 371.50397, 600.8442, 371.04776);
            semester.closePath();
            semester.moveTo(600.7554, 368.61322);
            semester.quadTo(600.16187, 368.85547, 598.97485, 369.02502);
            semester.quadTo(598.30066, 369.12192, 598.0221, 369.24304);
            semester.quadTo(597.74347, 369.36417, 597.5921, 369.59833);
            semester.quadTo(597.4407, 369.8325, 597.4407, 370.1151);
            semester.quadTo(597.4407, 370.55115, 597.7717, 370.84183);
            semester.quadTo(598.1028, 371.13254, 598.7367, 371.13254);
            semester.quadTo(599.3665, 371.13254, 599.85706, 370.858);
            semester.quadTo(600.3476, 370.58344, 600.5777, 370.103);
            semester.quadTo(600.7554, 369.7356, 600.7554, 369.0129);
            semester.lineTo(600.7554, 368.61322);
            semester.closePath();
            g.fill(semester);

            g.setPaint(Color.GRAY);

            // pattern2 spans x 576.9 to 623.35 and y 375.98 to 385.15, along the footer's bottom.
            // Its pair at 2157 and 2174 repeats at 2240 and 2257, shifted 26.1446: 589.8151 +
            // 26.1446 = 615.9597.
            GeneralPath pattern2 = new GeneralPath();
            pattern2.moveTo(576.9001, 382.15015);
            pattern2.lineTo(578.0086, 382.0534);
            pattern2.quadTo(578.08514, 382.7185, 578.37335, 383.14578);
            pattern2.quadTo(578.6616, 383.57306, 579.26624, 383.83505);
            pattern2.quadTo(579.87085, 384.09708, 580.62463, 384.09708);
            pattern2.quadTo(581.2978, 384.09708, 581.81177, 383.89755);
            pattern2.quadTo(582.3257, 383.698, 582.5756, 383.35135);
            pattern2.quadTo(582.82556, 383.0047, 582.82556, 382.59354);
            pattern2.quadTo(582.82556, 382.17432, 582.5837, 381.86395);
            pattern2.quadTo(582.3418, 381.55356, 581.7856, 381.33994);
            pattern2.quadTo(581.43085, 381.20288, 580.2095, 380.9086);
            pattern2.quadTo(578.9881, 380.61435, 578.49634, 380.35638);
            pattern2.quadTo(577.86346, 380.02182, 577.5511, 379.53003);
            pattern2.quadTo(577.23865, 379.03827, 577.23865, 378.42557);
            pattern2.quadTo(577.23865, 377.75644, 577.6196, 377.17194);
            pattern2.quadTo(578.00055, 376.58746, 578.7321, 376.28513);
            pattern2.quadTo(579.46375, 375.98282, 580.35864, 375.98282);
            pattern2.quadTo(581.3462, 375.98282, 582.09796, 376.30127);
            pattern2.quadTo(582.84973, 376.61972, 583.2548, 377.23645);
            pattern2.quadTo(583.6599, 377.85318, 583.6922, 378.63113);
            pattern2.lineTo(582.56757, 378.7158);
            pattern2.quadTo(582.47485, 377.87735, 581.9528, 377.44806);
            pattern2.quadTo(581.43085, 377.01877, 580.407, 377.01877);
            pattern2.quadTo(579.34283, 377.01877, 578.8571, 377.40775);
            pattern2.quadTo(578.37134, 377.79672, 578.37134, 378.34897);
            pattern2.quadTo(578.37134, 378.82462, 578.714, 379.135);
            pattern2.quadTo(579.0526, 379.44135, 580.4836, 379.76584);
            pattern2.quadTo(581.91455, 380.09033, 582.44666, 380.33218);
            pattern2.quadTo(583.2206, 380.68692, 583.5894, 381.2351);
            pattern2.quadTo(583.95825, 381.78333, 583.95825, 382.4968);
            pattern2.quadTo(583.95825, 383.2022, 583.5531, 383.829);
            pattern2.quadTo(583.148, 384.4558, 582.3882, 384.8045);
            pattern2.quadTo(581.62836, 385.15317, 580.6811, 385.15317);
            pattern2.quadTo(579.4758, 385.15317, 578.66364, 384.80048);
            pattern2.quadTo(577.8514, 384.44775, 577.3878, 383.74435);
            pattern2.quadTo(576.92426, 383.041, 576.9001, 382.15015);
            pattern2.closePath();
            pattern2.moveTo(589.8151, 382.93213);
            pattern2.lineTo(590.93976, 383.06918);
            pattern2.quadTo(590.6737, 384.05676, 589.9542, 384.60095);
            pattern2.quadTo(589.2347, 385.1451, 588.1181, 385.1451);
            pattern2.quadTo(586.7073, 385.1451, 585.883, 384.27646);
            pattern2.quadTo(585.05865, 383.40778, 585.05865, 381.84378);
            pattern2.quadTo(585.05865, 380.22336, 585.89307, 379.3285);
            pattern2.quadTo(586.7274, 378.43362, 588.0577, 378.43362);
            pattern2.quadTo(589.3435, 378.43362, 590.1598, 379.31036);
            pattern2.quadTo(590.976, 380.18707, 590.976, 381.77527);
            pattern2.quadTo(590.976, 381.872, 590.972, 382.0655);
            pattern2.lineTo(586.1833, 382.0655);
            pattern2.quadTo(586.2437, 383.1256, 586.78186, 383.68793);
            pattern2.quadTo(587.32, 384.25024, 588.12213, 384.25024);
            pattern2.quadTo(588.7228, 384.25024, 589.146, 383.93582);
            pattern2.quadTo(589.5693, 383.62143, 589.8151, 382.93213);
            pattern2.closePath();
            pattern2.moveTo(586.2437, 381.17062);
            pattern2.lineTo(589.8272, 381.17062);
            pattern2.quadTo(589.7547, 380.3604, 589.4161, 379.9573);
            pattern2.quadTo(588.89606, 379.3285, 588.06976, 379.3285);
            pattern2.quadTo(587.32, 379.3285, 586.80804, 379.83035);
            pattern2.quadTo(586.29614, 380.33218, 586.2437, 381.17062);
            pattern2.closePath();
            pattern2.moveTo(592.2962, 385.0);
            pattern2.lineTo(592.2962, 378.57874);
            pattern2.lineTo(593.2757, 378.57874);
            pattern2.lineTo(593.2757, 379.5502);
            pattern2.quadTo(593.6506, 378.86896, 593.967, 378.6513);
            pattern2.quadTo(594.28345, 378.43362, 594.6664, 378.43362);
            pattern2.quadTo(595.21454, 378.43362, 595.7829, 378.7843);
            pattern2.lineTo(595.408, 379.79205);
            pattern2.quadTo(595.009, 379.55826, 594.6099, 379.55826);
            pattern2.quadTo(594.2552, 379.55826, 593.971, 379.77188);
            pattern2.quadTo(593.6868, 379.98553, 593.5659, 380.36847);
            pattern2.quadTo(593.3845, 380.9489, 593.3845, 381.6382);
            pattern2.lineTo(593.3845, 385.0);
            pattern2.lineTo(592.2962, 385.0);
            pattern2.closePath();
            pattern2.moveTo(598.2136, 385.0);
            pattern2.lineTo(595.7709, 378.57874);
            pattern2.lineTo(596.9197, 378.57874);
            pattern2.lineTo(598.2982, 382.42422);
            pattern2.quadTo(598.524, 383.045, 598.7094, 383.71817);
            pattern2.quadTo(598.8545, 383.21027, 599.1165, 382.4968);
            pattern2.lineTo(600.54346, 378.57874);
            pattern2.lineTo(601.66003, 378.57874);
            pattern2.lineTo(599.2294, 385.0);
            pattern2.lineTo(598.2136, 385.0);
            pattern2.closePath();
            // Two rectangles at x 602.6275 to 603.7158, 1.0883 wide. The short one runs from y
            // 376.136 to 377.386, and the tall one from 378.579 to 385.0, 1.193 below it.
            pattern2.moveTo(602.6275, 377.3856);
            pattern2.lineTo(602.6275, 376.136);
            pattern2.lineTo(603.7158, 376.136);
            pattern2.lineTo(603.7158, 377.3856);
            pattern2.lineTo(602.6275, 377.3856);
            pattern2.closePath();
            pattern2.moveTo(602.6275, 385.0);
            pattern2.lineTo(602.6275, 378.57874);
            pattern2.lineTo(603.7158, 378.57874);
            pattern2.lineTo(603.7158, 385.0);
            pattern2.lineTo(602.6275, 385.0);
            pattern2.closePath();
            pattern2.moveTo(609.5627, 382.64594);
            pattern2.lineTo(610.6349, 382.78702);
            pattern2.quadTo(610.4575, 383.8915, 609.736, 384.5183);
            pattern2.quadTo(609.01447, 385.1451, 607.9624, 385.1451);
            pattern2.quadTo(606.6443, 385.1451, 605.84216, 384.2825);
            pattern2.quadTo(605.04, 383.4199, 605.04, 381.81152);
            pattern2.quadTo(605.04, 380.77155, 605.38464, 379.99158);
            pattern2.quadTo(605.72925, 379.21158, 606.4347, 378.8226);
            pattern2.quadTo(607.1401, 378.43362, 607.96643, 378.43362);
            pattern2.quadTo(609.01447, 378.43362, 609.67957, 378.96167);
            pattern2.quadTo(610.34467, 379.48972, 610.5301, 380.4652);
            pattern2.lineTo(609.474, 380.62643);
            pattern2.quadTo(609.3208, 379.9815, 608.93787, 379.655);
            pattern2.quadTo(608.55493, 379.3285, 608.0108, 379.3285);
            pattern2.quadTo(607.1885, 379.3285, 606.6745, 379.917);
            pattern2.quadTo(606.1606, 380.50552, 606.1606, 381.78333);
            pattern2.quadTo(606.1606, 383.07724, 606.6564, 383.66376);
            pattern2.quadTo(607.15216, 384.25024, 607.9503, 384.25024);
            pattern2.quadTo(608.59125, 384.25024, 609.0205, 383.85724);
            pattern2.quadTo(609.4498, 383.4642, 609.5627, 382.64594);
            pattern2.closePath();
            pattern2.moveTo(615.9597, 382.93213);
            pattern2.lineTo(617.08435, 383.06918);
            pattern2.quadTo(616.8183, 384.05676, 616.0988, 384.60095);
            pattern2.quadTo(615.3793, 385.1451, 614.2627, 385.1451);
            pattern2.quadTo(612.85187, 385.1451, 612.0276, 384.27646);
            pattern2.quadTo(611.20325, 383.40778, 611.20325, 381.84378);
            pattern2.quadTo(611.20325, 380.22336, 612.03766, 379.3285);
            pattern2.quadTo(612.872, 378.43362, 614.2023, 378.43362);
            pattern2.quadTo(615.4881, 378.43362, 616.3044, 379.31036);
            pattern2.quadTo(617.1206, 380.18707, 617.1206, 381.77527);
            pattern2.quadTo(617.1206, 381.872, 617.1166, 382.0655);
            pattern2.lineTo(612.3279, 382.0655);
            pattern2.quadTo(612.3883, 383.1256, 612.92645, 383.68793);
            pattern2.quadTo(613.4646, 384.25024, 614.2667, 384.25024);
            pattern2.quadTo(614.8674, 384.25024, 615.2906, 383.93582);
            pattern2.quadTo(615.71387, 383.62143, 615.9597, 382.93213);
            pattern2.closePath();
            pattern2.moveTo(612.3883, 381.17062);
            pattern2.lineTo(615.9718, 381.17062);
            pattern2.quadTo(615.8993, 380.3604, 615.56067, 379.9573);
            pattern2.quadTo(615.04065, 379.3285, 614.21436, 379.3285);
            pattern2.quadTo(613.4646, 379.3285, 612.95264, 379.83035);
            pattern2.quadTo(612.44073, 380.33218, 612.3883, 381.17062);
            pattern2.closePath();
            // Last pattern2 contour, spanning x 618.02 to 623.35 and y 378.43 to 385.15.
            pattern2.moveTo(618.0175, 383.08127);
            pattern2.lineTo(619.09375, 382.912);
            pattern2.quadTo(619.18243, 383.56097, 619.59766, 383.9056);
            pattern2.quadTo(620.0128, 384.25024, 620.7545, 384.25024);
            pattern2.quadTo(621.5043, 384.25024, 621.86707, 383.9439);
            pattern2.quadTo(622.22986, 383.63754, 622.22986, 383.22638);
            pattern2.quadTo(622.22986, 382.8596, 621.9114, 382.64594);
            pattern2.quadTo(621.68567, 382.50082, 620.7988, 382.2791);
            pattern2.quadTo(619.6017, 381.9768, 619.1381, 381.7551);
            pattern2.quadTo(618.67456, 381.53342, 618.4367, 381.1444);
            pattern2.quadTo(618.1989, 380.75543, 618.1989, 380.2838);
            pattern2.quadTo(618.1989, 379.8525, 618.3944, 379.4877);
            pattern2.quadTo(618.5899, 379.12292, 618.9285, 378.88104);
            pattern2.quadTo(619.18243, 378.6916, 619.6218, 378.56262);
            pattern2.quadTo(620.0612, 378.43362, 620.56104, 378.43362);
            pattern2.quadTo(621.31885, 378.43362, 621.8892, 378.6513);
            pattern2.quadTo(622.4596, 378.86896, 622.7317, 379.2398);
            pattern2.quadTo(623.0038, 379.61066, 623.1086, 380.23544);
            pattern2.lineTo(622.04443, 380.38055);
            pattern2.quadTo(621.97186, 379.88477, 621.62317, 379.60663);
            pattern2.quadTo(621.27454, 379.3285, 620.64166, 379.3285);
            pattern2.quadTo(619.8919, 379.3285, 619.5715, 379.5764);
            pattern2.quadTo(619.251, 379.82428, 619.251, 380.15482);
            pattern2.quadTo(619.251, 380.36847, 619.38403, 380.53778);
            pattern2.quadTo(619.517, 380.7111, 619.7992, 380.828);
            pattern2.quadTo(619.9645, 380.88846, 620.7626, 381.10614);
            pattern2.quadTo(621.9154, 381.41248, 622.3729, 381.61);
            pattern2.quadTo(622.83044, 381.8075, 623.09045, 382.18237);
            pattern2.quadTo(623.35046, 382.55725, 623.35046, 383.11353);
            pattern2.quadTo(623.35046, 383.6577, 623.032, 384.1374);
            pattern2.quadTo(622.71356, 384.61707, 622.1149, 384.88107);
            pattern2.quadTo(621.51636, 385.1451, 620.7626, 385.1451);
            pattern2.quadTo(619.509, 385.1451, 618.85394, 384.62512);
            pattern2.quadTo(618.1989, 384.10513, 618.0175, 383.08127);
            pattern2.closePath();
            g.fill(pattern2);

            // setColor also sets the paint used by fill, so DARK_GRAY applies to the three
            // peopleIcon paths.
            g.setColor(Color.DARK_GRAY);

            // peopleIcon is a plain rectangle 1.749 wide and 8.645 tall, from (551.448, 376.355)
            // to (553.197, 385.0).
            GeneralPath peopleIcon = new GeneralPath();
            peopleIcon.moveTo(551.448, 385.0);
            peopleIcon.lineTo(553.197, 385.0);
            peopleIcon.lineTo(553.197, 376.355);
            peopleIcon.lineTo(551.448, 376.355);
            peopleIcon.closePath();
            g.fill(peopleIcon);

            // peopleIcon2 uses straight and cubic segments and has no closePath. Its last curve
            // ends back at the start point (559.212, 377.425), and fill closes open subpaths
            // anyway, so the shape is the same either way. It spans x 554.58 to 561.47.
            GeneralPath peopleIcon2 = new GeneralPath();
            peopleIcon2.moveTo(559.212, 377.425);
            peopleIcon2.curveTo(560.077, 377.425, 560.626, 377.636, 560.934, 377.811);
            peopleIcon2.lineTo(561.054, 377.88);
            peopleIcon2.lineTo(561.465, 376.477);
            peopleIcon2.lineTo(561.384, 376.437);
            peopleIcon2.curveTo(560.974, 376.23, 560.157, 375.989, 559.212, 375.989);
            peopleIcon2.curveTo(557.848, 375.989, 556.681, 376.437, 555.84, 377.286);
            peopleIcon2.curveTo(555.027, 378.106, 554.577, 379.275, 554.577, 380.572);
            peopleIcon2.curveTo(554.577, 381.871, 554.983, 382.977, 555.753, 383.773);
            peopleIcon2.curveTo(556.527, 384.576, 557.608, 385.0, 558.882, 385.0);
            peopleIcon2.curveTo(559.973, 385.0, 560.896, 384.721, 561.352, 384.481);
            peopleIcon2.lineTo(561.425, 384.442);
            peopleIcon2.lineTo(561.117, 383.084);
            peopleIcon2.lineTo(560.996, 383.136);
            peopleIcon2.curveTo(560.546, 383.334, 559.996, 383.546, 559.16, 383.546);
            peopleIcon2.curveTo(557.474, 383.546, 556.343, 382.324, 556.343, 380.503);
            peopleIcon2.curveTo(556.343, 379.642, 556.605, 378.868, 557.08, 378.322);
            peopleIcon2.curveTo(557.593, 377.735, 558.328, 377.425, 559.212, 377.425);
            g.fill(peopleIcon2);

            // peopleIcon3 has two subpaths and no closePath. The small one, from 2333 to 2337,
            // spans x 563.76 to 568.0 and y 377.29 to 379.56. The outer one starts at 2338, spans
            // x 562.05 to 569.70, and ends at its own start point (568.97, 377.425).
            GeneralPath peopleIcon3 = new GeneralPath();
            peopleIcon3.moveTo(565.984, 377.286);
            peopleIcon3.curveTo(566.56, 377.286, 567.025, 377.461, 567.366, 377.809);
            peopleIcon3.curveTo(567.91, 378.363, 567.992, 379.193, 568.0, 379.558);
            peopleIcon3.lineTo(563.758, 379.558);
            peopleIcon3.curveTo(563.897, 378.66, 564.5, 377.286, 565.984, 377.286);
            peopleIcon3.moveTo(568.97, 377.425);
            peopleIcon3.curveTo(568.343, 376.474, 567.352, 375.971, 566.105, 375.971);
            peopleIcon3.curveTo(564.896, 375.971, 563.865, 376.442, 563.126, 377.329);
            peopleIcon3.curveTo(562.429, 378.167, 562.046, 379.336, 562.046, 380.624);
            peopleIcon3.curveTo(562.046, 381.915, 562.435, 383.008, 563.174, 383.785);
            peopleIcon3.curveTo(563.929, 384.58, 565.009, 385.0, 566.299, 385.0);
            peopleIcon3.curveTo(567.649, 385.0, 568.592, 384.7, 569.145, 384.449);
            peopleIcon3.lineTo(569.227, 384.413);
            peopleIcon3.lineTo(568.916, 383.104);
            peopleIcon3.lineTo(568.797, 383.153);
            peopleIcon3.curveTo(568.274, 383.375, 567.634, 383.581, 566.508, 383.581);
            peopleIcon3.curveTo(565.721, 383.581, 565.052, 383.353, 564.572, 382.922);
            peopleIcon3.curveTo(564.047, 382.451, 563.765, 381.762, 563.728, 380.873);
            peopleIcon3.lineTo(569.632, 380.873);
            peopleIcon3.lineTo(569.651, 380.707);
            peopleIcon3.curveTo(569.67, 380.546, 569.697, 380.327, 569.697, 380.05);
            peopleIcon3.curveTo(569.697, 379.592, 569.626, 378.421, 568.97, 377.425);
            g.fill(peopleIcon3);

            // The last fixed paint, used only by pattern1.
            g.setPaint(new Color(0x73C7E8));

            // pattern1 is a straight-edged bracket 2.579 thick: x 541.0 to 543.579, and y 356.236
            // to 358.815. It has a top bar from x 541.0 to 569.764, and a left leg down to y 385.0
            // with a foot out to x 546.675. A right leg stops at y 371.843, level with the bottom
            // of semester.
            GeneralPath pattern1 = new GeneralPath();
            pattern1.moveTo(541.0, 356.236);
            pattern1.lineTo(541.0, 385.0);
            pattern1.lineTo(546.675, 385.0);
            pattern1.lineTo(546.675, 382.42);
            pattern1.lineTo(543.579, 382.42);
            pattern1.lineTo(543.579, 358.815);
            pattern1.lineTo(567.184, 358.815);
            pattern1.lineTo(567.184, 371.843);
            pattern1.lineTo(569.764, 371.843);
            pattern1.lineTo(569.764, 356.236);
            pattern1.closePath();

            // Filled last, so it paints over any earlier footer shape it overlaps.
            g.fill(pattern1);
        }
    }
}
