/*
 * Draws, in fixed 58×58 coordinates, a page frame with a folded top-right corner that holds a
 * two-part pie and five rounded horizontal bars, overlapped at the lower left by a framed panel
 * with three vertical bars of rising height. paintShape builds each part as a GeneralPath or
 * Rectangle2D and fills them in sequence, so later fills cover earlier ones: colored interiors
 * first, then dark gray outlines over them. Holes come from inner subpaths wound opposite to their
 * outer subpath under GeneralPath's default non-zero rule. Two pieces are drawn under a temporary
 * (-3,-3) shift whose transform is saved and restored through xfStack.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class ReportIcon extends ScalableIcon {

	/**
	 * width and height only reach ScalableIcon; paintShape never reads them.
	 */
	public ReportIcon(int width, int height) {
		super(width, height);
	}

	/**
	 * Every point drawn, after the two shifts below, lies within 0..58 on both axes, and the frame
	 * p12 touches both x 58 and y 58.
	 */
	@Override
	protected int getNaturalWidth() {
		return 58;
	}

	@Override
	protected int getNaturalHeight() {
		return 58;
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		// Holds the saved transform, and each offer is polled before the next offer, so it never
		// has more than one entry. offer adds at the tail and poll removes from the head, so a
		// save nested inside a block would get back the outer transform first.
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		// Base fill of the page interior, the detached wedge, the pie body and the five bars, all
		// in the color set after the path is built.
		GeneralPath p1 = new GeneralPath();
		// Same outline as p12's second inner subpath: the page interior 18..56 by 2..52, 2 units
		// inside the frame, cut at the fold and where the panel overlaps.
		p1.moveTo(48.0, 9.0);
		p1.lineTo(48.0, 2.0);
		p1.lineTo(18.0, 2.0);
		p1.lineTo(18.0, 31.0);
		p1.lineTo(29.0, 31.0);
		// Control points offset 0.552284 from a corner give the usual cubic Bezier for a radius-1
		// quarter circle, here the turn from (29,31) to (30,32); every rounded corner in this
		// method uses it.
		p1.curveTo(29.552284, 31.0, 30.0, 31.447716, 30.0, 32.0);
		p1.lineTo(30.0, 52.0);
		p1.lineTo(56.0, 52.0);
		p1.lineTo(56.0, 10.0);
		p1.lineTo(49.0, 10.0);
		p1.curveTo(48.447716, 10.0, 48.0, 9.552285, 48.0, 9.0);
		p1.closePath();
		// Detached wedge: the arc from (34.565,4) to (46,15.435) has radius 11.435 about
		// (34.565,15.435).
		p1.moveTo(33.565, 5.0);
		p1.curveTo(33.565, 4.4477153, 34.012714, 4.0, 34.565, 4.0);
		p1.curveTo(40.879005, 4.0033097, 45.99669, 9.1209955, 46.0, 15.435);
		p1.curveTo(46.0, 15.700217, 45.89464, 15.954571, 45.707108, 16.142107);
		p1.curveTo(45.51957, 16.329645, 45.265217, 16.435001, 45.0, 16.435001);
		p1.lineTo(34.565, 16.435001);
		p1.curveTo(34.012714, 16.435001, 33.565, 15.987287, 33.565, 15.435001);
		p1.closePath();
		// Pie body: a disc of radius 11.435 about (31.435,18.565), spanning x 20 to 42.87, missing
		// the up-right quadrant beside the wedge.
		p1.moveTo(20.0, 18.565);
		p1.curveTo(20.00331, 12.250997, 25.120995, 7.133311, 31.435, 7.13);
		p1.curveTo(31.987284, 7.130001, 32.434998, 7.577716, 32.434998, 8.13);
		p1.lineTo(32.434998, 17.565);
		p1.lineTo(41.87, 17.565);
		p1.curveTo(42.422283, 17.565, 42.87, 18.012716, 42.87, 18.565);
		p1.curveTo(42.87, 24.880377, 37.750374, 30.0, 31.434998, 30.0);
		p1.curveTo(25.119621, 30.0, 19.999998, 24.880377, 19.999998, 18.565);
		p1.closePath();
		// Five bars, each 18 wide and 2 high with radius-1 ends, at y 48, 44, 40, 36 and 32; p6 to
		// p10 later refill them dark gray.
		p1.moveTo(53.0, 50.0);
		p1.lineTo(37.0, 50.0);
		p1.curveTo(36.447716, 50.0, 36.0, 49.552284, 36.0, 49.0);
		p1.curveTo(36.0, 48.447716, 36.447716, 48.0, 37.0, 48.0);
		p1.lineTo(53.0, 48.0);
		p1.curveTo(53.552284, 48.0, 54.0, 48.447716, 54.0, 49.0);
		p1.curveTo(54.0, 49.552284, 53.552284, 50.0, 53.0, 50.0);
		p1.closePath();
		p1.moveTo(53.0, 46.0);
		p1.lineTo(37.0, 46.0);
		p1.curveTo(36.447716, 46.0, 36.0, 45.552284, 36.0, 45.0);
		p1.curveTo(36.0, 44.447716, 36.447716, 44.0, 37.0, 44.0);
		p1.lineTo(53.0, 44.0);
		p1.curveTo(53.552284, 44.0, 54.0, 44.447716, 54.0, 45.0);
		p1.curveTo(54.0, 45.552284, 53.552284, 46.0, 53.0, 46.0);
		p1.closePath();
		p1.moveTo(53.0, 42.0);
		p1.lineTo(37.0, 42.0);
		p1.curveTo(36.447716, 42.0, 36.0, 41.552284, 36.0, 41.0);
		p1.curveTo(36.0, 40.447716, 36.447716, 40.0, 37.0, 40.0);
		p1.lineTo(53.0, 40.0);
		p1.curveTo(53.552284, 40.0, 54.0, 40.447716, 54.0, 41.0);
		p1.curveTo(54.0, 41.552284, 53.552284, 42.0, 53.0, 42.0);
		p1.closePath();
		p1.moveTo(53.0, 38.0);
		p1.lineTo(37.0, 38.0);
		p1.curveTo(36.447716, 38.0, 36.0, 37.552284, 36.0, 37.0);
		p1.curveTo(36.0, 36.447716, 36.447716, 36.0, 37.0, 36.0);
		p1.lineTo(53.0, 36.0);
		p1.curveTo(53.552284, 36.0, 54.0, 36.447716, 54.0, 37.0);
		p1.curveTo(54.0, 37.552284, 53.552284, 38.0, 53.0, 38.0);
		p1.closePath();
		p1.moveTo(54.0, 33.0);
		p1.curveTo(54.0, 33.552284, 53.552284, 34.0, 53.0, 34.0);
		p1.lineTo(37.0, 34.0);
		p1.curveTo(36.447716, 34.0, 36.0, 33.552284, 36.0, 33.0);
		p1.curveTo(36.0, 32.447716, 36.447716, 32.0, 37.0, 32.0);
		p1.lineTo(53.0, 32.0);
		p1.curveTo(53.552284, 32.0, 54.0, 32.447716, 54.0, 33.0);
		p1.closePath();
		// Color(int, true) takes the int as packed ARGB including its alpha byte; the same value
		// is reused for the bar interiors below.
		g2d.setPaint(new Color(-2135706701, true));
		g2d.fill(p1);
		
		// getTransform returns a copy, so the shift below cannot change the saved value.
		xfStack.offer(g2d.getTransform());
		{
			AffineTransform one = new AffineTransform(1, 0, 0, 1, -3, -3);
			g2d.transform(one);
			
			// Shifted by (-3,-3), this triangle lands on (55.069,8), (50,3.293) and (50,8), the
			// same triangle p12 leaves open at the fold.
			GeneralPath p2 = new GeneralPath();
			p2.moveTo(58.069, 11.0);
			p2.lineTo(53.0, 6.293);
			p2.lineTo(53.0, 11.0);
			p2.closePath();
			g2d.setPaint(new Color(-2135772494, true));
			g2d.fill(p2);
		}
		// Without this restore every later part would be drawn 3 units up and left.
		g2d.setTransform(xfStack.poll());
		
		// Pie interior, a notched disc of radius 9.435 about the same center, 2 units inside the
		// body edge, painted over p1's base inside ring p3.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(31.435, 19.565);
		p2.curveTo(30.882715, 19.565, 30.435, 19.117285, 30.435, 18.565);
		p2.lineTo(30.435, 9.183);
		p2.curveTo(25.511103, 9.707917, 21.830807, 13.95009, 22.006073, 18.898785);
		p2.curveTo(22.18134, 23.847479, 26.152523, 27.818663, 31.10122, 27.993927);
		p2.curveTo(36.04991, 28.169191, 40.292084, 24.488895, 40.817, 19.564999);
		p2.closePath();
		g2d.setPaint(new Color(-2130706433, true));
		g2d.fill(p2);
		// Pie ring: the inner subpath starting at (31.435,28) runs opposite to the outer one, so
		// the non-zero rule leaves a band 11.435 - 9.435 = 2 units wide.
		GeneralPath p3 = new GeneralPath();
		p3.moveTo(42.87, 18.565);
		p3.curveTo(42.87, 18.012716, 42.422283, 17.565, 41.87, 17.565);
		p3.lineTo(32.435, 17.565);
		p3.lineTo(32.435, 8.13);
		p3.curveTo(32.435, 7.5777154, 31.987286, 7.13, 31.435001, 7.13);
		p3.curveTo(25.119625, 7.1300006, 20.000002, 12.249625, 20.000002, 18.565);
		p3.curveTo(20.000002, 24.880377, 25.119627, 30.000002, 31.435003, 30.0);
		p3.curveTo(37.750378, 30.0, 42.870003, 24.880377, 42.870003, 18.565);
		p3.closePath();
		p3.moveTo(31.435, 28.0);
		p3.curveTo(26.418245, 28.000711, 22.278189, 24.075386, 22.011955, 19.0657);
		p3.curveTo(21.745724, 14.056017, 25.446426, 9.714006, 30.435, 9.183001);
		p3.lineTo(30.435, 18.565);
		p3.curveTo(30.435, 19.117285, 30.882715, 19.565, 31.435, 19.565);
		p3.lineTo(40.817, 19.565);
		p3.curveTo(40.303112, 24.360256, 36.25771, 27.99732, 31.435, 28.0);
		p3.closePath();
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p3);
		// Wedge interior, 2 units inside outline p5, in the same color as p2.
		GeneralPath p4 = new GeneralPath();
		p4.moveTo(35.565, 6.052);
		p4.lineTo(35.565, 14.435);
		p4.lineTo(43.947998, 14.435);
		p4.curveTo(43.472984, 10.01687, 39.98313, 6.527013, 35.565, 6.052);
		p4.closePath();
		g2d.setPaint(new Color(-2130706433, true));
		g2d.fill(p4);
		// Wedge rim: the second subpath retraces p4's edge in the opposite direction, cutting the
		// interior out.
		GeneralPath p5 = new GeneralPath();
		p5.moveTo(34.565, 16.435);
		p5.lineTo(45.0, 16.435);
		p5.curveTo(45.552284, 16.435, 46.0, 15.987285, 46.0, 15.434999);
		p5.curveTo(45.99669, 9.120995, 40.879, 4.0033097, 34.565, 4.0);
		p5.curveTo(34.012714, 4.0, 33.565, 4.4477153, 33.565, 5.0);
		p5.lineTo(33.565, 15.435);
		p5.curveTo(33.565, 15.700217, 33.670357, 15.954571, 33.85789, 16.142107);
		p5.curveTo(34.04543, 16.329645, 34.29978, 16.435001, 34.565, 16.435001);
		p5.closePath();
		p5.moveTo(35.565, 6.051999);
		p5.curveTo(39.98313, 6.527012, 43.472984, 10.016869, 43.947998, 14.434999);
		p5.lineTo(35.565, 14.434999);
		p5.closePath();
		// This dark gray also fills p6 to p10, which set no paint of their own; a setPaint placed
		// before them would recolor all five bars.
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p5);
		GeneralPath p6 = new GeneralPath();
		p6.moveTo(36.0, 33.0);
		p6.curveTo(36.0, 33.552284, 36.447716, 34.0, 37.0, 34.0);
		p6.lineTo(53.0, 34.0);
		p6.curveTo(53.552284, 34.0, 54.0, 33.552284, 54.0, 33.0);
		p6.curveTo(54.0, 32.447716, 53.552284, 32.0, 53.0, 32.0);
		p6.lineTo(37.0, 32.0);
		p6.curveTo(36.447716, 32.0, 36.0, 32.447716, 36.0, 33.0);
		p6.closePath();
		g2d.fill(p6);
		GeneralPath p7 = new GeneralPath();
		p7.moveTo(53.0, 36.0);
		p7.lineTo(37.0, 36.0);
		p7.curveTo(36.447716, 36.0, 36.0, 36.447716, 36.0, 37.0);
		p7.curveTo(36.0, 37.552284, 36.447716, 38.0, 37.0, 38.0);
		p7.lineTo(53.0, 38.0);
		p7.curveTo(53.552284, 38.0, 54.0, 37.552284, 54.0, 37.0);
		p7.curveTo(54.0, 36.447716, 53.552284, 36.0, 53.0, 36.0);
		p7.closePath();
		g2d.fill(p7);
		GeneralPath p8 = new GeneralPath();
		p8.moveTo(53.0, 40.0);
		p8.lineTo(37.0, 40.0);
		p8.curveTo(36.447716, 40.0, 36.0, 40.447716, 36.0, 41.0);
		p8.curveTo(36.0, 41.552284, 36.447716, 42.0, 37.0, 42.0);
		p8.lineTo(53.0, 42.0);
		p8.curveTo(53.552284, 42.0, 54.0, 41.552284, 54.0, 41.0);
		p8.curveTo(54.0, 40.447716, 53.552284, 40.0, 53.0, 40.0);
		p8.closePath();
		g2d.fill(p8);
		GeneralPath p9 = new GeneralPath();
		p9.moveTo(53.0, 44.0);
		p9.lineTo(37.0, 44.0);
		p9.curveTo(36.447716, 44.0, 36.0, 44.447716, 36.0, 45.0);
		p9.curveTo(36.0, 45.552284, 36.447716, 46.0, 37.0, 46.0);
		p9.lineTo(53.0, 46.0);
		p9.curveTo(53.552284, 46.0, 54.0, 45.552284, 54.0, 45.0);
		p9.curveTo(54.0, 44.447716, 53.552284, 44.0, 53.0, 44.0);
		p9.closePath();
		g2d.fill(p9);
		GeneralPath p10 = new GeneralPath();
		p10.moveTo(53.0, 48.0);
		p10.lineTo(37.0, 48.0);
		p10.curveTo(36.447716, 48.0, 36.0, 48.447716, 36.0, 49.0);
		p10.curveTo(36.0, 49.552284, 36.447716, 50.0, 37.0, 50.0);
		p10.lineTo(53.0, 50.0);
		p10.curveTo(53.552284, 50.0, 54.0, 49.552284, 54.0, 49.0);
		p10.curveTo(54.0, 48.447716, 53.552284, 48.0, 53.0, 48.0);
		p10.closePath();
		g2d.fill(p10);
		// Panel background 2..28 by 33..56, the hole in p12's first inner subpath; the three bar
		// subpaths wind opposite and stay unfilled for the framed bars.
		GeneralPath p11 = new GeneralPath();
		p11.moveTo(2.0, 33.0);
		p11.lineTo(2.0, 56.0);
		p11.lineTo(28.0, 56.0);
		p11.lineTo(28.0, 33.0);
		p11.closePath();
		p11.moveTo(10.677, 52.962997);
		p11.curveTo(10.677, 53.51528, 10.229285, 53.962997, 9.677, 53.962997);
		p11.lineTo(4.586, 53.962997);
		p11.curveTo(4.0337152, 53.962997, 3.586, 53.51528, 3.586, 52.962997);
		p11.lineTo(3.586, 44.262997);
		p11.curveTo(3.586, 43.710712, 4.0337152, 43.262997, 4.586, 43.262997);
		p11.lineTo(9.677, 43.262997);
		p11.curveTo(10.229285, 43.262997, 10.677, 43.710712, 10.677, 44.262997);
		p11.closePath();
		p11.moveTo(18.313, 52.962997);
		p11.curveTo(18.313, 53.51528, 17.865284, 53.962997, 17.313, 53.962997);
		p11.lineTo(12.222, 53.962997);
		p11.curveTo(11.669715, 53.962997, 11.222, 53.51528, 11.222, 52.962997);
		p11.lineTo(11.222, 40.3);
		p11.curveTo(11.222, 39.747715, 11.669715, 39.3, 12.222, 39.3);
		p11.lineTo(17.313, 39.3);
		p11.curveTo(17.865284, 39.3, 18.313, 39.747715, 18.313, 40.3);
		p11.closePath();
		p11.moveTo(24.949, 35.962997);
		p11.curveTo(25.501284, 35.962997, 25.949, 36.410713, 25.949, 36.962997);
		p11.lineTo(25.949, 52.962997);
		p11.curveTo(25.949, 53.51528, 25.501284, 53.962997, 24.949, 53.962997);
		p11.lineTo(19.859, 53.962997);
		p11.curveTo(19.306715, 53.962997, 18.859, 53.51528, 18.859, 52.962997);
		p11.lineTo(18.859, 36.962997);
		p11.curveTo(18.859, 36.410713, 19.306715, 35.962997, 19.859, 35.962997);
		p11.closePath();
		g2d.setPaint(new Color(-2131561732, true));
		g2d.fill(p11);
		// Page frame 16..58 by 0..54 joined with panel frame 0..30 by 31..58; the three
		// opposite-wound inner subpaths leave 2-unit borders and the fold triangle open.
		GeneralPath p12 = new GeneralPath();
		p12.moveTo(57.68, 7.7);
		p12.lineTo(49.68, 0.2709999);
		p12.curveTo(49.49573, 0.09797017, 49.25277, 0.0011435965, 49.0, 0.0);
		p12.lineTo(17.0, 0.0);
		p12.curveTo(16.447716, 0.0, 16.0, 0.44771525, 16.0, 1.0);
		p12.lineTo(16.0, 31.0);
		p12.lineTo(1.0, 31.0);
		p12.curveTo(0.44771525, 31.0, 1.110223e-16, 31.447716, 0.0, 32.0);
		p12.lineTo(0.0, 57.0);
		p12.curveTo(1.110223e-16, 57.552284, 0.44771525, 58.0, 1.0, 58.0);
		p12.lineTo(29.0, 58.0);
		p12.curveTo(29.552284, 58.0, 30.0, 57.552284, 30.0, 57.0);
		p12.lineTo(30.0, 54.0);
		p12.lineTo(57.0, 54.0);
		p12.curveTo(57.552284, 54.0, 58.0, 53.552284, 58.0, 53.0);
		p12.lineTo(58.0, 8.429);
		p12.curveTo(57.998833, 8.152183, 57.88297, 7.8882346, 57.68, 7.7);
		p12.closePath();
		p12.moveTo(28.0, 56.0);
		p12.lineTo(2.0, 56.0);
		p12.lineTo(2.0, 33.0);
		p12.lineTo(28.0, 33.0);
		p12.closePath();
		p12.moveTo(56.0, 52.0);
		p12.lineTo(30.0, 52.0);
		p12.lineTo(30.0, 32.0);
		p12.curveTo(30.0, 31.447716, 29.552284, 31.0, 29.0, 31.0);
		p12.lineTo(18.0, 31.0);
		p12.lineTo(18.0, 2.0);
		p12.lineTo(48.0, 2.0);
		p12.lineTo(48.0, 9.0);
		p12.curveTo(48.0, 9.552285, 48.447716, 10.0, 49.0, 10.0);
		p12.lineTo(56.0, 10.0);
		p12.closePath();
		// Leaving this open keeps the shifted triangle drawn earlier visible.
		p12.moveTo(50.0, 8.0);
		p12.lineTo(50.0, 3.293);
		p12.lineTo(55.069, 8.0);
		p12.closePath();
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p12);
		// Interiors are filled before frames: this rectangle spans 5.586..8.677 by 45.259..51.963,
		// the hole of p13.
		g2d.setPaint(new Color(-2135706701, true));
		g2d.fill(new Rectangle2D.Double(5.586000442504883, 45.25899887084961, 3.0910000801086426, 6.703999996185303));
		// Rounded box 3.586..10.677 by 43.259..53.959 with an opposite-wound inner box, giving a
		// 2-unit border around the rectangle.
		GeneralPath p13 = new GeneralPath();
		p13.moveTo(9.677, 43.259);
		p13.lineTo(4.586, 43.259);
		p13.curveTo(4.0337152, 43.259, 3.586, 43.706715, 3.586, 44.259);
		p13.lineTo(3.586, 52.959);
		p13.curveTo(3.586, 53.511284, 4.0337152, 53.959, 4.586, 53.959);
		p13.lineTo(9.677, 53.959);
		p13.curveTo(10.229285, 53.959, 10.677, 53.511284, 10.677, 52.959);
		p13.lineTo(10.677, 44.259);
		p13.curveTo(10.677, 43.706715, 10.229285, 43.259, 9.677, 43.259);
		p13.closePath();
		p13.moveTo(8.677, 51.959);
		p13.lineTo(5.586, 51.959);
		p13.lineTo(5.586, 45.259);
		p13.lineTo(8.677, 45.259);
		p13.closePath();
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p13);
		g2d.setPaint(new Color(-2135706701, true));
		// Middle bar interior 13.222..16.313 by 41.303..51.963, inside frame p14.
		g2d.fill(new Rectangle2D.Double(13.222000122070312, 41.303001403808594, 3.0910000801086426, 10.65999984741211));
		GeneralPath p14 = new GeneralPath();
		p14.moveTo(17.313, 39.3);
		p14.lineTo(12.222, 39.3);
		p14.curveTo(11.669715, 39.3, 11.222, 39.747715, 11.222, 40.3);
		p14.lineTo(11.222, 52.96);
		p14.curveTo(11.222, 53.512283, 11.669715, 53.96, 12.222, 53.96);
		p14.lineTo(17.313, 53.96);
		p14.curveTo(17.865284, 53.96, 18.313, 53.512283, 18.313, 52.96);
		p14.lineTo(18.313, 40.3);
		p14.curveTo(18.313, 39.747715, 17.865284, 39.3, 17.313, 39.3);
		p14.closePath();
		p14.moveTo(16.313, 51.96);
		p14.lineTo(13.222, 51.96);
		p14.lineTo(13.222, 41.3);
		p14.lineTo(16.313, 41.3);
		p14.closePath();
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p14);
		
		// Same save, shift and restore as for the fold triangle.
		xfStack.offer(g2d.getTransform());
		{
			AffineTransform one = new AffineTransform(1, 0, 0, 1, -3, -3);
			g2d.transform(one);

			// After the shift this becomes 20.859..23.949 by 37.963..51.963, the inner hole of
			// frame p16 and so the tallest bar's interior.
			GeneralPath p15 = new GeneralPath();
			p15.moveTo(23.859, 54.963);
			p15.lineTo(26.949, 54.963);
			p15.lineTo(26.949, 40.963);
			p15.lineTo(23.859, 40.963);
			p15.closePath();
			g2d.setPaint(new Color(-2135706701, true));
			g2d.fill(p15);
		}
		g2d.setTransform(xfStack.poll());

		// Tallest bar frame 18.859..25.949 by 35.963..53.963, drawn unshifted after the restore.
		GeneralPath p16 = new GeneralPath();
		p16.moveTo(18.859, 36.963);
		p16.lineTo(18.859, 52.963);
		p16.curveTo(18.859, 53.515285, 19.306715, 53.963, 19.859, 53.963);
		p16.lineTo(24.949, 53.963);
		p16.curveTo(25.501284, 53.963, 25.949, 53.515285, 25.949, 52.963);
		p16.lineTo(25.949, 36.963);
		p16.curveTo(25.949, 36.410717, 25.501284, 35.963, 24.949, 35.963);
		p16.lineTo(19.859, 35.963);
		p16.curveTo(19.306715, 35.963, 18.859, 36.410717, 18.859, 36.963);
		p16.closePath();
		p16.moveTo(23.949, 37.963);
		p16.lineTo(23.949, 51.963);
		p16.lineTo(20.859, 51.963);
		p16.lineTo(20.859, 37.963);
		p16.closePath();
		g2d.setPaint(Color.DARK_GRAY);
		g2d.fill(p16);
	}
}
