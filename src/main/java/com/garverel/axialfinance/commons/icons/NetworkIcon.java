/*
 * Builds one GeneralPath of eight subpaths in a 489 by 387 space and fills it once in the given
 * color. Which areas come out solid or empty depends on the default non-zero winding rule. A
 * subpath traced clockwise on screen adds one to the winding count inside it, and a
 * counterclockwise one subtracts one. An area stays unpainted only where those counts sum to zero,
 * so reversing the direction of any subpath can turn a hole solid or a solid area into a hole.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class NetworkIcon extends ScalableIcon {

    private final Color color;

    public NetworkIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 489;
    }

    @Override
    protected int getNaturalHeight() {
        return 387;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        GeneralPath shape = new GeneralPath();
        // Clockwise ellipse about (334, 192), roughly 52 wide and 30 tall. It lies inside both the
        // slab and the inner outline below, so its winding is +1 (slab) - 1 (inner) + 1 = 1 and it
        // shows solid within the hollow.
        shape.moveTo(350.902, 202.475);
        shape.curveTo(341.602, 207.875, 326.502, 207.875, 317.102, 202.475);
        shape.curveTo(307.802, 197.075, 307.702, 188.275, 317.002, 182.875);
        shape.curveTo(326.302, 177.475, 341.402, 177.475, 350.802, 182.875);
        shape.curveTo(360.202, 188.275, 360.302, 197.075, 350.902, 202.475);
        shape.closePath();

        // Ellipse about (156, 90), traced counterclockwise, the opposite way from the first. It
        // also lies inside the slab and the inner outline, giving +1 - 1 - 1 = -1, which is
        // non-zero, so it is solid too.
        shape.moveTo(172.802, 80.075);
        shape.curveTo(163.402, 74.675, 148.302, 74.675, 139.002, 80.075);
        shape.curveTo(129.702, 85.475, 129.802, 94.275, 139.102, 99.675);
        shape.curveTo(148.502, 105.075, 163.602, 105.075, 172.902, 99.675);
        shape.curveTo(182.202, 94.275, 182.102, 85.475, 172.802, 80.075);
        shape.closePath();

        // Outer slab: a diamond with rounded corners spanning roughly x 0 to 490 and y 0 to 285.
        // It is traced clockwise (right, bottom, left, top), so it contributes +1 to everything
        // inside it.
        shape.moveTo(477.602, 192.875);
        shape.lineTo(334.802, 275.875);
        shape.curveTo(319.502, 284.775, 294.502, 284.775, 279.102, 275.875);
        shape.lineTo(12.5024, 121.975);
        shape.curveTo(-2.89759, 113.075, -2.99759, 98.575, 12.3024, 89.675);
        shape.lineTo(155.102, 6.675);
        shape.curveTo(170.402, -2.225, 195.402, -2.225, 210.802, 6.675);
        shape.lineTo(477.302, 160.575);
        shape.curveTo(492.802, 169.475, 492.902, 183.975, 477.602, 192.875);
        shape.closePath();

        // Inner outline, traced counterclockwise and lying inside the slab, with a curved notch
        // bowing inward at each of its four corners. Where only the slab and this outline overlap,
        // the winding is +1 - 1 = 0. That leaves a band of slab visible around a hollow middle.
        shape.moveTo(423.702, 196.475);
        shape.curveTo(420.902, 195.475, 418.202, 194.375, 415.802, 192.975);
        shape.curveTo(400.202, 183.975, 400.102, 169.375, 415.602, 160.275);
        shape.curveTo(418.002, 158.875, 420.502, 157.775, 423.302, 156.775);
        shape.lineTo(215.802, 36.975);
        shape.curveTo(214.502, 38.175, 212.902, 39.275, 211.102, 40.275);
        shape.curveTo(195.602, 49.275, 170.302, 49.275, 154.702, 40.275);
        shape.curveTo(153.002, 39.275, 151.502, 38.275, 150.202, 37.175);
        shape.lineTo(64.9024, 86.775);
        shape.curveTo(66.8024, 87.575, 68.6024, 88.375, 70.3024, 89.375);
        shape.curveTo(85.9024, 98.375, 86.0024, 112.975, 70.5024, 121.975);
        shape.curveTo(68.7024, 122.975, 66.8024, 123.875, 64.8024, 124.675);
        shape.lineTo(271.702, 244.175);
        shape.curveTo(272.702, 243.475, 273.802, 242.675, 275.002, 241.975);
        shape.curveTo(290.502, 232.975, 315.702, 232.975, 331.402, 241.975);
        shape.curveTo(333.802, 243.375, 335.802, 244.875, 337.502, 246.475);
        shape.closePath();

        // Lower strip: a thin V-shaped band from x 0 to about 489 whose lowest point is near (308,
        // 337). It lies below the slab and clear of the other subpaths, so its direction does not
        // change how it fills.
        shape.moveTo(5.00241, 166.875);
        shape.lineTo(284.202, 328.075);
        shape.lineTo(288.102, 330.375);
        shape.lineTo(293.702, 333.575);
        shape.curveTo(301.602, 338.175, 314.302, 338.175, 322.202, 333.575);
        shape.lineTo(482.302, 240.575);
        shape.curveTo(488.802, 236.775, 488.802, 230.575, 482.202, 226.775);
        shape.curveTo(475.602, 222.975, 465.002, 222.975, 458.402, 226.775);
        shape.lineTo(307.802, 314.275);
        shape.lineTo(29.3024, 153.475);
        shape.curveTo(22.8024, 149.775, 12.3024, 149.175, 5.50241, 152.675);
        shape.curveTo(-1.69759, 156.475, -1.79759, 162.975, 5.00241, 166.875);
        shape.closePath();

        // A second strip of the same shape, about 50 units lower (for example, 314.275 becomes
        // 364.675). It also lies clear of every other subpath.
        shape.moveTo(482.502, 277.075);
        shape.curveTo(475.902, 273.275, 465.302, 273.275, 458.702, 277.075);
        shape.lineTo(308.102, 364.675);
        shape.lineTo(29.6024, 203.775);
        shape.curveTo(23.1024, 200.075, 12.6024, 199.475, 5.80241, 202.975);
        shape.curveTo(-1.39759, 206.775, -1.59759, 213.175, 5.20241, 217.075);
        shape.lineTo(284.502, 378.375);
        shape.lineTo(288.502, 380.675);
        shape.lineTo(294.102, 383.875);
        shape.curveTo(302.002, 388.475, 314.702, 388.475, 322.602, 383.875);
        shape.lineTo(482.702, 290.875);
        shape.curveTo(489.202, 287.075, 489.102, 280.875, 482.502, 277.075);
        shape.closePath();

        // Large ellipse about (245, 141), roughly 190 wide and 110 tall, traced clockwise inside
        // the hollow. Its winding is +1 - 1 + 1 = 1, so it is solid.
        shape.moveTo(305.802, 176.375);
        shape.curveTo(272.302, 195.875, 217.902, 195.975, 184.202, 176.475);
        shape.curveTo(150.502, 157.075, 150.502, 125.575, 184.002, 106.075);
        shape.curveTo(217.502, 86.575, 271.902, 86.475, 305.602, 105.975);
        shape.curveTo(339.302, 125.375, 339.302, 156.975, 305.802, 176.375);
        shape.closePath();

        // inner core
        shape.moveTo(297.002, 135.775);
        // The glyph outline runs counterclockwise (right, top, left, bottom) inside the large
        // clockwise ellipse. The sum there is 1 - 1 = 0, so the glyph is cut out of the ellipse
        // rather than painted over it.
        shape.lineTo(296.402, 134.675);
        shape.curveTo(293.302, 130.675, 289.302, 127.075, 284.102, 124.075);
        shape.curveTo(282.102, 122.875, 279.902, 121.875, 277.602, 120.875);
        shape.curveTo(271.602, 118.375, 265.002, 116.575, 257.702, 116.075);
        shape.curveTo(248.402, 115.375, 239.602, 116.575, 231.402, 119.075);
        shape.lineTo(230.402, 119.375);
        shape.lineTo(223.002, 115.075);
        shape.curveTo(221.802, 114.375, 219.902, 114.375, 218.802, 115.075);
        shape.lineTo(214.102, 117.775);
        shape.curveTo(212.902, 118.475, 212.902, 119.575, 214.102, 120.275);
        shape.lineTo(219.902, 123.575);
        shape.curveTo(218.602, 124.275, 217.302, 125.075, 216.102, 125.775);
        shape.lineTo(210.302, 122.475);
        shape.curveTo(209.102, 121.775, 207.202, 121.775, 206.102, 122.475);
        shape.lineTo(201.402, 125.175);
        shape.curveTo(200.202, 125.875, 200.202, 126.975, 201.402, 127.675);
        shape.lineTo(208.402, 131.675);
        shape.curveTo(207.202, 132.975, 205.902, 134.175, 204.902, 135.575);
        shape.curveTo(200.002, 142.575, 199.902, 149.475, 205.902, 156.375);
        shape.curveTo(208.502, 159.275, 211.702, 161.775, 215.402, 163.975);
        shape.curveTo(219.002, 166.075, 223.202, 167.875, 227.802, 169.375);
        shape.curveTo(230.302, 170.175, 232.902, 170.875, 235.502, 171.475);
        shape.curveTo(238.102, 171.975, 239.902, 171.475, 240.902, 170.075);
        shape.curveTo(242.102, 168.575, 243.202, 166.975, 244.102, 165.375);
        shape.curveTo(244.802, 164.275, 244.602, 163.575, 243.502, 162.875);
        shape.curveTo(243.202, 162.675, 242.802, 162.475, 242.302, 162.375);
        shape.curveTo(239.402, 161.375, 236.502, 160.475, 233.702, 159.375);
        shape.curveTo(231.202, 158.375, 228.902, 157.375, 226.802, 156.175);
        shape.curveTo(224.402, 154.775, 222.402, 153.275, 220.802, 151.475);
        shape.curveTo(217.002, 147.275, 218.102, 143.275, 221.402, 139.275);
        shape.lineTo(236.302, 147.875);
        shape.curveTo(237.502, 148.575, 239.402, 148.575, 240.502, 147.875);
        shape.lineTo(245.202, 145.175);
        shape.curveTo(246.402, 144.475, 246.402, 143.375, 245.202, 142.675);
        shape.lineTo(228.802, 133.275);
        shape.curveTo(230.102, 132.475, 231.402, 131.775, 232.602, 131.075);
        shape.lineTo(249.002, 140.475);
        shape.curveTo(250.202, 141.175, 252.102, 141.175, 253.202, 140.475);
        shape.lineTo(257.902, 137.775);
        shape.curveTo(259.102, 137.075, 259.102, 135.975, 257.902, 135.275);
        shape.lineTo(243.602, 127.075);
        shape.lineTo(243.802, 126.975);
        shape.curveTo(249.402, 125.675, 255.002, 125.275, 260.802, 126.775);
        shape.curveTo(264.602, 127.675, 267.802, 129.075, 270.602, 130.675);
        shape.curveTo(272.702, 131.875, 274.602, 133.275, 276.202, 134.775);
        shape.curveTo(278.102, 136.375, 279.702, 138.175, 281.502, 139.775);
        shape.curveTo(281.802, 139.975, 282.002, 140.175, 282.302, 140.375);
        shape.curveTo(283.402, 141.075, 284.802, 141.175, 286.602, 140.775);
        shape.curveTo(289.302, 140.175, 291.902, 139.575, 294.502, 138.875);
        shape.curveTo(296.902, 138.275, 297.702, 137.275, 297.002, 135.775);
        shape.closePath();

        // A single fill of the combined path is what lets the subpaths cancel each other; filling
        // them as separate shapes would paint every hole solid.
        g.fill(shape);
    }
}
