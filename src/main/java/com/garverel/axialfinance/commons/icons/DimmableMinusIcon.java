/*
 * Draws a horizontal bar at full or half opacity depending on the inherited filled flag, then
 * draws the inherited frame.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DimmableMinusIcon extends FramedIcon {

	public DimmableMinusIcon(int width, int height, Color color, boolean filled) {
		super(width, height, color, filled);
	}

	@Override
	protected void paintShape(Graphics2D g) {
		g.setPaint(color);
		// half transparent when not filled
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, filled ? 1.0f : 0.5f));
		g.fill(new Rectangle2D.Double(2, 5, 8, 2));
		// The composite set above is still active here, so the frame gets the same alpha unless
		// paintFrame sets its own.
		paintFrame(g);
	}

}
