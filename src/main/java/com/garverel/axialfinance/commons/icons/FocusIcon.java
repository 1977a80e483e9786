/*
 * Fills a small circle at the center of a 24 by 24 box with four rounded corner brackets around
 * it, as one path in one color.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class FocusIcon extends ScalableIcon {
	private Color color;

	public FocusIcon() {
		this(18, 18, Color.BLACK);
	}
	public FocusIcon(int width, int height, Color color) {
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
		GeneralPath path = new GeneralPath();
		// Circle of radius 4 about (12, 12) built from four cubic arcs; 2.21 is about 0.55 of the
		// radius, the usual control offset for a quarter circle.
		path.moveTo(12, 8);
		path.curveTo(9.79, 8, 8, 9.79, 8, 12);
		path.curveTo(8, 14.21, 9.79, 16, 12, 16);
		path.curveTo(14.21, 16, 16, 14.21, 16, 12);
		path.curveTo(16, 9.79, 14.21, 8, 12, 8);
		path.closePath();
		// Corner brackets follow in the order bottom-left, top-left, top-right, bottom-right; each
		// is 2 units thick, with 6-unit arms and a rounded outer corner.
		path.moveTo(5, 15);
		path.lineTo(3, 15);
		path.lineTo(3, 19);
		path.curveTo(3,  20.1, 3.9, 21,5, 21);
		path.lineTo(9.0, 21);
		path.lineTo(9.0, 19);
		path.lineTo(5, 19);
		path.lineTo(5, 15);
		path.closePath();

		path.moveTo(5, 5);
		path.lineTo(9, 5);
		path.lineTo(9, 3);
		path.lineTo(5, 3);
		path.curveTo(3.9, 3, 3, 3.9, 3, 5);
		path.lineTo(3, 9);
		path.lineTo(5, 9);
		path.lineTo(5, 5);
		path.closePath();

		path.moveTo(19, 3);
		path.lineTo(15, 3);
		path.lineTo(15, 5);
		path.lineTo(19, 5);
		path.lineTo(19, 9);
		path.lineTo(21, 9);
		path.lineTo(21, 5);
		path.curveTo(21, 3.9, 20.1, 3, 19, 3);
		path.closePath();

		path.moveTo(19, 19);
		path.lineTo(15, 19);
		path.lineTo(15, 21);
		path.lineTo(19, 21);
		path.curveTo(20.1, 21, 21, 20.1, 21, 19);
		path.lineTo(21, 15);
		path.lineTo(19, 15);
		path.lineTo(19, 19);
		path.closePath();

		// The subpaths do not overlap, so a single fill paints them all.
		g.setPaint(color);
		g.fill(path);
	}
}
