/*
 * Paints a glyph in fixed 16×16 coordinates in the one color given to the constructor. It draws
 * three horizontal bars whose right edges line up at x 8, plus a vertical stem with two arms, all
 * slanted by a single shear.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class BarsIcon2 extends ScalableIcon {
	private final Color color;

	public BarsIcon2(int width, int height, Color color) {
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
	protected void paintShape(Graphics2D g2d) {
		// italic slant for the whole glyph
		AffineTransform xForm = new AffineTransform(1, 0, -0.2f, 1, 2.6f, 0);
		// The shear maps (x, y) to (x - 0.2y + 2.6, y), so (0,13) at the lowest bar's bottom left
		// lands at x 0 and (14,3) at the top arm's tip lands at x 16.
		g2d.transform(xForm);
		
		g2d.setPaint(color);

		g2d.fill(new Rectangle2D.Double(4, 3, 4, 2)); // |XX |
		g2d.fill(new Rectangle2D.Double(2, 7, 6, 2)); // |XX    |
		g2d.fill(new Rectangle2D.Double(0, 11, 8, 2)); // |XX       |
		GeneralPath check = new GeneralPath();
		check.moveTo(11, 9);
		check.lineTo(14, 9);
		check.lineTo(14, 7);
		check.lineTo(11, 7);
		check.lineTo(11, 5);
		check.lineTo(14, 5);
		check.lineTo(14, 3);
		check.lineTo(9, 3);
		check.lineTo(9, 13);
		check.lineTo(11, 13);
		check.closePath();
		g2d.fill(check);
	}

}
