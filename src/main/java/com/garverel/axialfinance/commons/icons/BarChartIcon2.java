/*
 * Paints five 2-unit-wide bars standing on the bottom edge of a 16 by 16 box, three in one paint
 * and two in a second.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class BarChartIcon2 extends ScalableIcon {

	public BarChartIcon2(int width, int height) {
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
		g.setPaint(new Color(32768));
		g.fill(new Rectangle2D.Double(1, 8, 2, 8));
		g.fill(new Rectangle2D.Double(7, 6, 2, 10));
		g.fill(new Rectangle2D.Double(10, 1, 2, 15));
		// Only the bars at x 13 and x 4 take this paint, so the bars are grouped by paint rather
		// than drawn left to right.
		g.setPaint(new Color(16722474));
		g.fill(new Rectangle2D.Double(13, 3, 2, 13));
		g.fill(new Rectangle2D.Double(4, 10, 2, 6));
	}
}
