/*
 * Fills two downward chevrons stacked 8 units apart in a 24 by 24 box, in the color given at
 * construction.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ChevronIcon2 extends ScalableIcon {
	private Color color;

	public ChevronIcon2(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 24;
	}

	@Override
	protected int getNaturalHeight() {
		return 24;
	}

	@Override
	protected void paintShape(Graphics2D g) {

		GeneralPath path = new GeneralPath();

		path.moveTo(3.0001206, 15.737453);
		path.lineTo(5.1150923, 17.852425);
		path.lineTo(12.0, 10.982517);
		path.lineTo(18.884909, 17.852425);
		path.lineTo(20.99988, 15.737453);
		path.lineTo(12.0, 6.7375746);
		path.closePath();

		g.setPaint(color);

		// Gap between the two copies. With the shift of -top/2 and then +top, the first copy maps
		// y to 29 - y and the second to 21 - y, so the apex at 6.74 lands at 22.26 and at 14.26.
		double top = 8;

		// Flip vertically, then draw the chevron twice, offset by top
		g.transform(AffineTransform.getTranslateInstance(0, 25));
		g.transform(AffineTransform.getScaleInstance(1, -1));
		g.transform(AffineTransform.getTranslateInstance(0, -top/2));
		g.fill(path);
		g.transform(AffineTransform.getTranslateInstance(0, top));
		g.fill(path);
	}

}
