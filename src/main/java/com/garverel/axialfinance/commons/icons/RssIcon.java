/*
 * Fills one path of three closed shapes in a 16 by 16 box: a round dot in the bottom-left corner
 * and two curved bands of growing radius that each run from the left edge to the bottom edge.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class RssIcon extends ScalableIcon {
	private final Color color;

	public RssIcon(int width, int height, Color color) {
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
       	// The dot: eight cubic segments around (2.18, 13.82), reaching from x 0 to 4.36 and from y
       	// 11.64 to 16, so it touches the left and bottom edges.
       	GeneralPath path = new GeneralPath();
       	path.moveTo(4.36236, 13.8186);
       	path.curveTo(4.36236, 14.4243, 4.15012, 14.9403, 3.72564, 15.3632);
       	path.curveTo(3.30116, 15.7877, 2.78689, 16, 2.18118, 16);
       	path.curveTo(1.57548, 16, 1.05957, 15.7877, 0.636725, 15.3632);
       	path.curveTo(0.212244, 14.9387, 3e-06, 14.4243, 3e-06, 13.8186);
       	path.curveTo(3e-06, 13.2128, 0.212244, 12.6968, 0.636725, 12.2739);
       	path.curveTo(1.06121, 11.8494, 1.57548, 11.6371, 2.18118, 11.6371);
       	path.curveTo(2.78689, 11.6371, 3.30279, 11.8494, 3.72564, 12.2739);
       	path.curveTo(4.15012, 12.6984, 4.36236, 13.2128, 4.36236, 13.8186);
       	path.closePath();
       	// Inner band: its end on the bottom edge spans x 7.92 to 9.45 and its end on the left edge
       	// spans y 6.54 to 8.08, with small rounded corners; the inner arc is drawn first, then the
       	// outer arc back to the start.
       	path.moveTo(10.181, 15.2162);
       	path.curveTo(10.1957, 15.4285, 10.132, 15.6098, 9.98837, 15.7616);
       	path.curveTo(9.85286, 15.92, 9.67328, 16, 9.45451, 16);
       	path.lineTo(7.91984, 16);
       	path.curveTo(7.73046, 16, 7.5672, 15.938, 7.43169, 15.8122);
       	path.curveTo(7.29455, 15.6865, 7.21945, 15.5297, 7.20476, 15.3403);
       	path.curveTo(7.03823, 13.6063, 6.33947, 12.1221, 5.10847, 10.8909);
       	path.curveTo(3.87748, 9.65976, 2.39506, 8.96091, 0.659581, 8.79437);
       	path.curveTo(0.470198, 8.77967, 0.313466, 8.70293, 0.187754, 8.5674);
       	path.curveTo(0.0620426, 8.43025, 3e-06, 8.2686, 3e-06, 8.07919);
       	path.lineTo(3e-06, 6.54434);
       	path.curveTo(3e-06, 6.32391, 0.0800014, 6.14593, 0.238366, 6.01041);
       	path.curveTo(0.367342, 5.88142, 0.530604, 5.81774, 0.726519, 5.81774);
       	path.lineTo(0.783661, 5.81774);
       	path.curveTo(1.99506, 5.9157, 3.15422, 6.22104, 4.26114, 6.73211);
       	path.curveTo(5.36642, 7.24319, 6.34763, 7.9306, 7.20312, 8.79437);
       	path.curveTo(8.06678, 9.64996, 8.75411, 10.6313, 9.26512, 11.7367);
       	path.curveTo(9.77613, 12.8454, 10.0814, 14.0047, 10.181, 15.2162);
       	path.closePath();
       	// Outer band, traced in the same order, from the bottom edge between x 13.65 and 15.27
       	// round to the top-left corner, where its end spans y 0 to 2.35 on the left edge.
       	path.moveTo(15.998, 15.2391);
       	path.curveTo(16.0127, 15.4432, 15.9458, 15.6212, 15.794, 15.773);
       	path.curveTo(15.6568, 15.9249, 15.4838, 16, 15.2715, 16);
       	path.lineTo(13.6471, 16);
       	path.curveTo(13.4495, 16, 13.2814, 15.9331, 13.141, 15.8008);
       	path.curveTo(13.0006, 15.6685, 12.9271, 15.5069, 12.9189, 15.3175);
       	path.curveTo(12.8275, 13.6896, 12.4455, 12.1416, 11.7712, 10.6754);
       	path.curveTo(11.0969, 9.2091, 10.2202, 7.93714, 9.14104, 6.85784);
       	path.curveTo(8.06188, 5.77855, 6.78844, 4.90172, 5.32398, 4.22737);
       	path.curveTo(3.85788, 3.55301, 2.31179, 3.16604, 0.682438, 3.06807);
       	path.curveTo(0.493054, 3.0599, 0.331425, 2.98643, 0.199183, 2.846);
       	path.curveTo(0.0669404, 2.70558, 3e-06, 2.54067, 3e-06, 2.35126);
       	// The values 3e-06 and -2e-06 keep these points within a few millionths of the left and
       	// top edges.
       	path.lineTo(3e-06, 0.726603);
       	path.curveTo(3e-06, 0.514336, 0.0751035, 0.339625, 0.226937, 0.204101);
       	path.curveTo(0.364077, 0.0669436, 0.530604, -2e-06, 0.726519, -2e-06);
       	path.lineTo(0.760804, -2e-06);
       	path.curveTo(2.74607, 0.0979672, 4.64481, 0.553524, 6.45865, 1.3634);
       	path.curveTo(8.27249, 2.17328, 9.88388, 3.28686, 11.2928, 4.70415);
       	path.curveTo(12.7099, 6.11328, 13.8234, 7.72487, 14.6332, 9.53893);
       	path.curveTo(15.4446, 11.3546, 15.8985, 13.2552, 15.998, 15.2391);
       	path.closePath();

       	// When called from renderImage, the graphics already has antialiasing on.
       	g.setPaint(color);
       	g.fill(path);
	}

}
