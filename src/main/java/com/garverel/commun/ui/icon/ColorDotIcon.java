/*
 * Draws a filled circle of 18 pixels inset by 2 in a 22 by 22 natural space, reported to
 * ScalableIcon through getNaturalWidth and getNaturalHeight; defaults are 22 by 22 and green.
 */
package com.garverel.commun.ui.icon;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;

public class ColorDotIcon extends ScalableIcon {

	private final Color fillColor;

	public ColorDotIcon() {
		this(22, 22);
	}

	public ColorDotIcon(final int width, final int height) {
		this(width, height, Color.GREEN);
	}

	public ColorDotIcon(final int width, final int height, final Color fillColor) {
		super(width, height);
		this.fillColor = fillColor;
	}

	@Override
	protected int getNaturalWidth() {
		return 22;
	}

	@Override
	protected int getNaturalHeight() {
		return 22;
	}

	@Override
	protected void paintShape(final Graphics2D g) {
		g.setPaint(fillColor);
		g.fillOval(2, 2, 18, 18);
	}
}
