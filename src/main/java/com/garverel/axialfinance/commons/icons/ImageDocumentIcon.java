/*
 * Draws, in one color on a 16 by 17 natural area, a page outline with a clipped top-right corner
 * that frames a picture. A small circle is filled separately inside the frame.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class ImageDocumentIcon extends ScalableIcon {

	private Color color;

	public ImageDocumentIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 16;
	}

	@Override
	protected int getNaturalHeight() {
		// The height is 17, not 16, because the page's bottom edge sits at y 17.
		return 17;
	}

	@Override
	protected void paintShape(Graphics2D g) {
			g.setPaint(color);
			// The outer contour runs up the right side, and the inner contour runs up the left,
			// the opposite direction. Under GeneralPath's default non-zero winding rule, the inner
			// area above the zigzag at y 8 to 13 stays unfilled, and only the border and the strip
			// below the zigzag are painted.
			GeneralPath shape = new GeneralPath();shape.moveTo(12,0);shape.lineTo(2,0);shape.curveTo(1.51363,0.0,1,0.57614,1,1.0625);shape.lineTo(1,16);shape.curveTo(1,16.50086,1.5286,17,2,17);shape.lineTo(14,17);shape.curveTo(14.4714,17,15,16.50086,15,16);shape.lineTo(15,3);shape.closePath();shape.moveTo(11,1);shape.lineTo(11,3);shape.curveTo(11,3.4714,11.5286,4,12,4);shape.lineTo(14,4);shape.lineTo(14,11);shape.lineTo(11,8);shape.lineTo(7.5,11.5);shape.curveTo(7.36824,11.63176,7.18634,11.75,7,11.75);shape.curveTo(6.81366,11.75,6.63176,11.63176,6.5,11.5);shape.lineTo(5,10);shape.lineTo(2,13);shape.lineTo(2,1);shape.closePath();g.fill(shape);
			g.fill(new Ellipse2D.Double(4.5, 3.5, 3.0, 3.0));
	}

}
