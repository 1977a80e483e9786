/*
 * Fills a right-pointing chevron in the caller's color inside a 24 by 24 box.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ChevronRightIcon extends ScalableIcon {

	private Color	color;

	public ChevronRightIcon(int width, int height, Color color) {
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
		GeneralPath p0 = new GeneralPath();
		// The six points form a band mirrored about y 12, with its tip at (17.85, 12) and both
		// arms ending at x 6.74, which leaves about 3 units free above and below.
		p0.moveTo(8.852547, 3.0001206);
		p0.lineTo(6.7375746, 5.1150923);
		p0.lineTo(13.607483, 12.0);
		p0.lineTo(6.7375746, 18.884909);
		p0.lineTo(8.852547, 20.99988);
		p0.lineTo(17.852425, 12.0);
		p0.closePath();
		g.setPaint(color);
		g.fill(p0);
	}

}
