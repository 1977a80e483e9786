/*
 * Fills one closed outline that bends twice, spanning roughly 1.7 to 14.1 on each axis, in the
 * colour held by SmallIcon.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Draws a zig-zag polyline icon
 */
public class ZigzagIcon extends SmallIcon {

	public ZigzagIcon(Color color) {
		super(color);
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		Shape shape;
		g2d.setPaint(color);

		// The last lineTo returns to the start point, so closePath adds no further segment; the
		// band is filled as one shape.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(2.3164062, 1.0507812);
		((GeneralPath) shape).lineTo(1.6835938, 2.9492188);
		((GeneralPath) shape).lineTo(6.5898438, 4.5839844);
		((GeneralPath) shape).lineTo(2.4570312, 12.851562);
		((GeneralPath) shape).lineTo(13.900391, 13.994141);
		((GeneralPath) shape).lineTo(14.099609, 12.005859);
		((GeneralPath) shape).lineTo(5.5429688, 11.150391);
		((GeneralPath) shape).lineTo(9.410156, 3.4160156);
		((GeneralPath) shape).lineTo(2.3164062, 1.0507812);
		((GeneralPath) shape).closePath();
		g2d.fill(shape);
	}
}
