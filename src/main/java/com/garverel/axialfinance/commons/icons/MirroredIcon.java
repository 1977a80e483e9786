/*
 * Paints the DoubleChevronIcon shape reflected left to right within the same natural box.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class MirroredIcon extends DoubleChevronIcon {
	public MirroredIcon(int width, int height, Color color) {
		super(width, height, color);
	}

	@Override
	protected void paintShape(Graphics2D g) {
		// Mirror horizontally across the natural width
		g.transform(new AffineTransform(-1, 0, 0, 1, getNaturalWidth(), 0));
		// Everything the parent fills now lands mirrored, with x mapped to natural width minus x.
		super.paintShape(g);
	}

}
