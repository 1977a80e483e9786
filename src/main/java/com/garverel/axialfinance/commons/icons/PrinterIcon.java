/*
 * Draws a printer in one color inside a 16 by 16 natural area. All parts are contours of one path
 * filled together, so each part's winding decides whether it is painted or cut out under the
 * default non-zero rule.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class PrinterIcon extends ScalableIcon {

	private Color color;

	public PrinterIcon(int width, int height, Color color) {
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
		// The outer printer outline, with corners of radius 1, winds counterclockwise. The paper
		// slot (4,2)-(12,4), the small indicator circle of radius 0.707 at (13.5, 6.5), and the
		// output sheet (4,9)-(12,14) wind clockwise, so their winding is zero and they are cut
		// out. The two 6 by 1 bars at y 10 and 12 wind like the outline again, bringing the
		// winding inside the cut-out sheet back to one, so they are painted as lines on the sheet.
		GeneralPath shape = new GeneralPath();shape.moveTo(4,1);shape.curveTo(3.5286,1.0,3,1.5286,3,2);shape.lineTo(3,4);shape.lineTo(1,4);shape.curveTo(0.5285955,4.0,0,4.5286,0,5);shape.lineTo(0,10);shape.curveTo(0.0,10.4713,0.5286987,11,1,11);shape.lineTo(3,11);shape.lineTo(3,14);shape.curveTo(3,14.4714,3.5286,15,4,15);shape.lineTo(12,15);shape.curveTo(12.4714,15,13,14.4714,13,14);shape.lineTo(13,11);shape.lineTo(15,11);shape.curveTo(15.4714,11,16,10.4714,16,10);shape.lineTo(16,5);shape.curveTo(16.0,4.5286,15.4714,4,15,4);shape.lineTo(13,4);shape.lineTo(13,2);shape.curveTo(13.0,1.5286,12.4714,1,12,1);shape.closePath();shape.moveTo(4,2);shape.lineTo(12,2);shape.lineTo(12,4);shape.lineTo(4,4);shape.closePath();shape.moveTo(13.5,5.7929697);shape.curveTo(13.6875,5.7929597,13.8674,5.8674498,14,6.0000396);shape.curveTo(14.1326,6.1326394,14.207,6.3124795,14.207,6.4999995);shape.curveTo(14.207,6.6875196,14.1326,6.8673596,14,6.9999595);shape.curveTo(13.8674,7.13255,13.6875,7.20704,13.5,7.20703);shape.curveTo(13.3125,7.20704,13.1326,7.13255,13,6.99996);shape.curveTo(12.8674,6.86736,12.793,6.68752,12.793,6.5);shape.curveTo(12.793,6.31248,12.8674,6.13264,13,6.00004);shape.curveTo(13.1326,5.86745,13.3125,5.79296,13.5,5.79297);shape.closePath();shape.moveTo(4,9);shape.lineTo(12,9);shape.lineTo(12,14);shape.lineTo(4,14);shape.closePath();shape.moveTo(5,10);shape.lineTo(5,11);shape.lineTo(11,11);shape.lineTo(11,10);shape.closePath();shape.moveTo(5,12);shape.lineTo(5,13);shape.lineTo(11,13);shape.lineTo(11,12);shape.closePath();g.fill(shape);
	}

}
