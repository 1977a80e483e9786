/*
 * Fills the whole 16 by 16 box with a color, red unless the three-argument constructor sets one,
 * then paints a white bar across the middle.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ColoredSquareMinusIcon extends ScalableIcon {

	private Color	color	= Color.RED;

	public ColoredSquareMinusIcon(int width, int height) {
		super(width, height);
	}

	public ColoredSquareMinusIcon(int width, int height, Color color) {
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
		g.fill(new Rectangle2D.Double(0, 0, 16, 16));
		g.setPaint(Color.WHITE);
		// The 8 by 2 bar at (4, 7) leaves 4 units on each side and spans y 7 to 9, centred on y 8.
		g.fill(new Rectangle2D.Double(4, 7, 8, 2));
	}

}
