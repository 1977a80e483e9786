/*
 * Fills the whole 16 by 16 natural area with one color, then fills a white plus sign on top, so
 * the cross shows as white on a solid square. The two-argument constructor keeps a fixed RGB
 * default color, and the three-argument one replaces it.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class AddIcon3 extends ScalableIcon {

	private Color color=new Color(7057420);

	public AddIcon3(int width, int height) {
		super(width, height);
	}

	public AddIcon3(int width, int height, Color color) {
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
			// The rectangle matches the natural width and height, so the colored square covers the
			// icon's whole drawing area before the cross goes on.
			Rectangle2D background=new Rectangle2D.Double(0.0,0.0,16.0,16.0);
			g.fill(background);
			// Twelve corners trace the cross. Each arm is 2 units thick (7 to 9) and runs from 4
			// to 12, centered on 8.
			GeneralPath path = new GeneralPath();
			path.moveTo(7.0F, 4.0F);
			path.lineTo(7.0F, 7.0F);
			path.lineTo(4.0F, 7.0F);
			path.lineTo(4.0F, 9.0F);
			path.lineTo(7.0F, 9.0F);
			path.lineTo(7.0F, 12.0F);
			path.lineTo(9.0F, 12.0F);
			path.lineTo(9.0F, 9.0F);
			path.lineTo(12.0F, 9.0F);
			path.lineTo(12.0F, 7.0F);
			path.lineTo(9.0F, 7.0F);
			path.lineTo(9.0F, 4.0F);
			path.closePath();
			g.setPaint(Color.WHITE);
			g.fill(path);

	}

}
