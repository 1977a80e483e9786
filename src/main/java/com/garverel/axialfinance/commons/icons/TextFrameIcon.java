/*
 * Fills a 16-unit glyph in one colour: a rounded-square frame and, inside it, a serifed vertical
 * bar. Both fills use the paint set in the first block; the braces only scope the path variables.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class TextFrameIcon extends ScalableIcon {

	private final Color color;

	public TextFrameIcon(int width, int height, Color color) {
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
	protected void paintShape(Graphics2D g2) {

		{
			g2.setPaint(color);

			// The outer square has corner radius 2 and the inner one radius 1, running the
			// opposite direction, so non-zero winding leaves a 2-unit ring between 0 and 2 and
			// between 14 and 16.
			GeneralPath p1 = new GeneralPath();
			p1.moveTo(2.0, 0.0);
			p1.curveTo(0.892, 0.0, 0.0, 0.892, 0.0, 2.0);
			p1.lineTo(0.0, 14.0);
			p1.curveTo(0.0, 15.108, 0.892, 16.0, 2.0, 16.0);
			p1.lineTo(14.0, 16.0);
			p1.curveTo(15.108, 16.0, 16.0, 15.108, 16.0, 14.0);
			p1.lineTo(16.0, 2.0);
			p1.curveTo(16.0, 0.892, 15.108, 0.0, 14.0, 0.0);
			p1.lineTo(2.0, 0.0);
			p1.closePath();
			p1.moveTo(3.0, 2.0);
			p1.lineTo(13.0, 2.0);
			p1.curveTo(13.554, 2.0, 14.0, 2.446, 14.0, 3.0);
			p1.lineTo(14.0, 13.0);
			p1.curveTo(14.0, 13.554, 13.554, 14.0, 13.0, 14.0);
			p1.lineTo(3.0, 14.0);
			p1.curveTo(2.446, 14.0, 2.0, 13.554, 2.0, 13.0);
			p1.lineTo(2.0, 3.0);
			p1.curveTo(2.0, 2.446, 2.446, 2.0, 3.0, 2.0);
			p1.closePath();
			g2.fill(p1);

		}
		{
			// Caps span x 5.85 to 10.15 at the top (y 4 to 5.4) and bottom (y 10.6 to 12), joined
			// by a stem from x 7 to 9; both are centred on x = 8.
			GeneralPath p0 = new GeneralPath();
			p0.moveTo(10.154474, 12.000015);
			p0.lineTo(5.8455257, 12.000015);
			p0.lineTo(5.8455257, 10.603099);
			p0.lineTo(6.9952955, 10.603099);
			p0.lineTo(6.9952955, 5.3969007);
			p0.lineTo(5.8455257, 5.3969007);
			p0.lineTo(5.8455257, 3.9999847);
			p0.lineTo(10.154474, 3.9999847);
			p0.lineTo(10.154474, 5.3969007);
			p0.lineTo(9.004705, 5.3969007);
			p0.lineTo(9.004705, 10.603099);
			p0.lineTo(10.154474, 10.603099);
			p0.closePath();
			g2.fill(p0);

		}

	}


}
