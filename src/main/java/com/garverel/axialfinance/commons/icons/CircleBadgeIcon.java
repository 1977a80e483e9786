/*
 * Fills one closed outline in a caller-supplied color inside a 439 by 439 box; the path's
 * coordinates span 0 to about 438.5 on both axes, so the shape fills the box edge to edge.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CircleBadgeIcon extends ScalableIcon {

	private Color	color;

	public CircleBadgeIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 439;
	}

	@Override
	protected int getNaturalHeight() {
		return 439;
	}

	@Override
	protected void paintShape(Graphics2D g) {
		GeneralPath p0 = new GeneralPath();
		// The path starts and ends at (421.125, 134.191), so the last curve already returns here
		// and closePath adds no visible segment.
		p0.moveTo(421.125, 134.191);
		p0.curveTo(409.517, 107.160995, 393.908, 83.843994, 374.306, 64.242);
		p0.curveTo(354.7, 44.639, 331.384, 29.033, 304.353, 17.42);
		p0.curveTo(277.325, 5.807, 248.969, 0.005, 219.275, 0.005);
		p0.curveTo(191.297, 0.005, 164.22299, 5.282, 138.048, 15.848001);
		p0.curveTo(111.879, 26.412, 88.61, 41.305, 68.243, 60.531);
		// These straight edges and short curves at the upper left form a block reaching back to
		// the origin, with rounded corners near (0, 36.5), (18.3, 182.7) and (146.2, 182.7).
		p0.lineTo(31.122997, 23.696);
		p0.curveTo(25.411997, 17.794998, 18.847998, 16.463999, 11.421997, 19.696999);
		p0.curveTo(3.807, 22.937, 0.0, 28.554, 0.0, 36.547);
		p0.lineTo(0.0, 164.454);
		p0.curveTo(0.0, 169.402, 1.809, 173.685, 5.426, 177.301);
		p0.curveTo(9.045, 180.918, 13.328, 182.72699, 18.276001, 182.72699);
		p0.lineTo(146.183, 182.72699);
		p0.curveTo(154.179, 182.72699, 159.793, 178.91998, 163.02899, 171.30598);
		p0.curveTo(166.26299, 163.88298, 164.93199, 157.31798, 159.03, 151.60498);
		p0.lineTo(119.91499, 112.206985);
		p0.curveTo(133.243, 99.64398, 148.46799, 89.984985, 165.59799, 83.22699);
		// From here the curves sweep an inner arc around a centre near (219.27, 219.27) at a
		// radius of about 146; for example, the rightmost point at x 365.451 minus 219.27 gives
		// 146.18.
		p0.curveTo(182.72899, 76.469986, 200.61899, 73.08899, 219.273, 73.08899);
		p0.curveTo(239.066, 73.08899, 257.96, 76.94699, 275.947, 84.65199);
		p0.curveTo(293.93698, 92.36199, 309.491, 102.78299, 322.62598, 115.91699);
		p0.curveTo(335.75998, 129.04799, 346.18097, 144.607, 353.891, 162.596);
		p0.curveTo(361.594, 180.583, 365.451, 199.471, 365.451, 219.26999);
		p0.curveTo(365.451, 239.068, 361.595, 257.956, 353.891, 275.942);
		p0.curveTo(346.181, 293.929, 335.75998, 309.486, 322.62598, 322.62097);
		p0.curveTo(309.49097, 335.75497, 293.93097, 346.179, 275.94696, 353.886);
		p0.curveTo(257.95996, 361.593, 239.06596, 365.447, 219.27296, 365.447);
		p0.curveTo(196.62196, 365.447, 175.20897, 360.498, 155.03197, 350.604);
		p0.curveTo(134.85797, 340.71, 117.82297, 326.721, 103.92796, 308.631);
		p0.curveTo(102.59696, 306.729, 100.40697, 305.58502, 97.36096, 305.20203);
		p0.curveTo(94.50496, 305.20203, 92.12496, 306.05704, 90.22196, 307.76804);
		// This edge and the curves after it join the inner arc to the outer one, which then runs
		// back at a radius of about 219, since 438.53 minus 219.27 gives 219.26.
		p0.lineTo(51.107964, 347.17004);
		p0.curveTo(49.586964, 348.70004, 48.77796, 350.64804, 48.681965, 353.02304);
		p0.curveTo(48.587963, 355.40805, 49.208965, 357.54703, 50.539967, 359.45004);
		p0.curveTo(71.28897, 384.57504, 96.410965, 404.03705, 125.912964, 417.83203);
		p0.curveTo(155.41496, 431.63004, 186.53796, 438.53302, 219.27496, 438.53302);
		p0.curveTo(248.96896, 438.53302, 277.32495, 432.725, 304.35297, 421.117);
		p0.curveTo(331.38397, 409.51, 354.69296, 393.897, 374.30197, 374.29602);
		p0.curveTo(393.90698, 354.687, 409.51297, 331.37503, 421.12396, 304.34702);
		p0.curveTo(432.73495, 277.319, 438.53497, 248.95502, 438.53497, 219.26701);
		p0.curveTo(438.536, 189.569, 432.732, 161.22, 421.125, 134.191);
		p0.closePath();
		g.setPaint(color);
		g.fill(p0);
	}

}
