/*
 * Fills a rounded square frame and a glyph inside it in one caller-supplied color within a 16 by
 * 16 box. The frame and the glyph are two separate paths, filled one after the other with the same
 * paint.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class FramedGlyphIcon extends ScalableIcon {

	private final Color	color;

	public FramedGlyphIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 16;
	}

	@Override
	protected int getNaturalHeight() {
		return 16;
	}

	@Override
	protected void paintShape(Graphics2D g) {
		g.setPaint(color);
		// rounded frame with a hollow inner square
		GeneralPath p0 = new GeneralPath();
		// The outer outline runs counterclockwise on screen: from the top edge down the left side,
		// across the bottom and up the right, with corners of radius 2.
		p0.moveTo(2.0, 0.0);
		p0.curveTo(0.892, 0.0, 0.0, 0.892, 0.0, 2.0);
		p0.lineTo(0.0, 14.0);
		p0.curveTo(0.0, 15.108, 0.892, 16.0, 2.0, 16.0);
		p0.lineTo(14.0, 16.0);
		p0.curveTo(15.108, 16.0, 16.0, 15.108, 16.0, 14.0);
		p0.lineTo(16.0, 2.0);
		p0.curveTo(16.0, 0.892, 15.108, 0.0, 14.0, 0.0);
		p0.lineTo(2.0, 0.0);
		p0.closePath();
		// The inner outline runs the other way, clockwise, with corners of radius 1. Because
		// GeneralPath defaults to the non-zero winding rule, the opposite direction cancels the
		// outer loop and leaves the centre unfilled, which gives a frame 2 units thick. Reversing
		// either loop would fill the whole square.
		p0.moveTo(3.0, 2.0);
		p0.lineTo(13.0, 2.0);
		p0.curveTo(13.554, 2.0, 14.0, 2.446, 14.0, 3.0);
		p0.lineTo(14.0, 13.0);
		p0.curveTo(14.0, 13.554, 13.554, 14.0, 13.0, 14.0);
		p0.lineTo(3.0, 14.0);
		p0.curveTo(2.446, 14.0, 2.0, 13.554, 2.0, 13.0);
		p0.lineTo(2.0, 3.0);
		p0.curveTo(2.0, 2.446, 2.446, 2.0, 3.0, 2.0);
		p0.closePath();
		g.fill(p0);

		GeneralPath p1 = new GeneralPath();
		// The glyph is one closed outline of quadratic curves spanning about x 4.8 to 11.2 and y
		// 3.85 to 12.15, so it sits inside the frame with clearance; as a separate path, the
		// frame's winding does not affect it.
		p1.moveTo(7.717931, 12.14508);
		p1.quadTo(6.79919, 12.14508, 6.100732, 11.967778);
		p1.quadTo(5.4076467, 11.790478, 4.8112707, 11.527213);
		p1.lineTo(4.8112707, 9.625258);
		p1.lineTo(4.993944, 9.625258);
		p1.quadTo(5.5956926, 10.135671, 6.3210144, 10.40968);
		p1.quadTo(7.046336, 10.683691, 7.728676, 10.683691);
		p1.quadTo(7.900604, 10.683691, 8.179987, 10.646081);
		p1.quadTo(8.464743, 10.608471, 8.636671, 10.527881);
		p1.quadTo(8.846209, 10.436541, 8.991273, 10.275361);
		p1.quadTo(9.136337, 10.108806, 9.136337, 9.840168);
		p1.quadTo(9.136337, 9.539294, 8.899936, 9.351248);
		p1.quadTo(8.663535, 9.163201, 8.335797, 9.077237);
		p1.quadTo(7.927468, 8.969782, 7.4600387, 8.873073);
		p1.quadTo(6.9979815, 8.776363, 6.595025, 8.636671);
		p1.quadTo(5.665539, 8.308933, 5.2625823, 7.75554);
		p1.quadTo(4.859626, 7.202146, 4.859626, 6.369369);
		p1.quadTo(4.859626, 5.246464, 5.810603, 4.553378);
		p1.quadTo(6.7615805, 3.8549201, 8.18536, 3.8549201);
		p1.quadTo(8.899936, 3.8549201, 9.603767, 3.9999845);
		p1.quadTo(10.312971, 4.145049, 10.8717375, 4.3921957);
		p1.lineTo(10.8717375, 6.218932);
		p1.lineTo(10.694436, 6.218932);
		p1.quadTo(10.248498, 5.8374667, 9.603767, 5.5742016);
		p1.quadTo(8.96441, 5.310937, 8.287442, 5.310937);
		p1.quadTo(8.024178, 5.310937, 7.81464, 5.348546);
		p1.quadTo(7.6051025, 5.386155, 7.3740745, 5.4936104);
		p1.quadTo(7.186028, 5.5795746, 7.0463367, 5.7515025);
		p1.quadTo(6.912018, 5.918058, 6.912018, 6.1275954);
		p1.quadTo(6.912018, 6.4338427, 7.126928, 6.616516);
		p1.quadTo(7.347211, 6.793817, 7.97045, 6.9388814);
		p1.quadTo(8.373406, 7.030218, 8.744126, 7.116182);
		p1.quadTo(9.120219, 7.202146, 9.544667, 7.3525834);
		p1.quadTo(10.377444, 7.6534576, 10.7804, 8.163869);
		p1.quadTo(11.18873, 8.668908, 11.18873, 9.501684);
		p1.quadTo(11.18873, 10.694435, 10.248498, 11.419758);
		p1.quadTo(9.313639, 12.14508, 7.717931, 12.14508);
		p1.closePath();
		g.fill(p1);
	}
}
