/*
 * Paints a fixed red 14 by 14 square inset 1 unit inside a 16 by 16 box, leaving that border
 * unpainted, with a white bar across its middle.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class RedSquareMinusIcon extends ScalableIcon {

	public RedSquareMinusIcon(int width, int height) {
		super(width, height);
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
		g.setPaint(Color.RED);
		g.fill(new Rectangle2D.Double(1, 1, 14, 14));
		g.setPaint(Color.WHITE);
		g.fill(new Rectangle2D.Double(4, 7, 8, 2));
	}

}
