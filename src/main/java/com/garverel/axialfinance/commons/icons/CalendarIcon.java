/*
 * Fills, in one colour on a 16-unit grid, a hollow frame enclosing a header bar and a
 * three-by-three grid of squares.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class CalendarIcon extends ScalableIcon {

	private Color color;
	
	public CalendarIcon(int width, int height, Color color) {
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
		g2.setPaint(color);
		
		// The inner rectangle runs the opposite way round from the outer one, so under
		// GeneralPath's default non-zero winding rule it becomes a hole, leaving a frame one unit
		// thick from x 2 to 14.
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(2.0, 0.0);
		p0.lineTo(2.0, 16.0);
		p0.lineTo(14.0, 16.0);
		p0.lineTo(14.0, 0.0);
		p0.closePath();
		p0.moveTo(3.0, 1.0);
		p0.lineTo(13.0, 1.0);
		p0.lineTo(13.0, 15.0);
		p0.lineTo(3.0, 15.0);
		p0.closePath();
		g2.fill(p0);
		
		// Squares are 2 units wide at x 4, 7 and 10, in rows at y 6, 9 and 12, leaving 1-unit gaps
		// and keeping every cell inside the frame's inner edges at 3 and 13.
		Rectangle2D.Double r1 = new Rectangle2D.Double(4.0, 6.0, 2, 2);
		Rectangle2D.Double r2 = new Rectangle2D.Double(7.0, 6.0, 2, 2);
		Rectangle2D.Double r3 = new Rectangle2D.Double(10, 6.0, 2, 2);

		Rectangle2D.Double r4 = new Rectangle2D.Double(4.0, 9.0, 2, 2);
		Rectangle2D.Double r5 = new Rectangle2D.Double(7.0, 9.0, 2, 2);
		Rectangle2D.Double r6 = new Rectangle2D.Double(10, 9.0, 2, 2);

		Rectangle2D.Double r7 = new Rectangle2D.Double(4.0, 12.0, 2, 2);
		Rectangle2D.Double r8 = new Rectangle2D.Double(7.0, 12.0, 2, 2);
		Rectangle2D.Double r9 = new Rectangle2D.Double(10, 12.0, 2, 2);
		
		Rectangle2D.Double r10 = new Rectangle2D.Double(4.0, 2, 8.0, 3);
		
		g2.fill(r1);
		g2.fill(r2);
		g2.fill(r3);

		g2.fill(r4);
		g2.fill(r5);
		g2.fill(r6);

		g2.fill(r7);
		g2.fill(r8);
		g2.fill(r9);
		
		g2.fill(r10);

	}
}
