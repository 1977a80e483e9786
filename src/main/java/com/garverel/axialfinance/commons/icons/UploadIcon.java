/*
 * Fills one closed arrow outline in the inherited color: a head spanning x 5..60 at y 35 up to the
 * tip (32.5,7.5), over a shaft x 20..45 reaching y 55.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class UploadIcon extends ColorIcon {
	public UploadIcon() {
		// 33<<10 is 33792, which the RGB constructor reads as red 0, green 132, blue 0, fully
		// opaque.
		super(new Color(33<<10));
	}
	public UploadIcon(Color aColor) {
		super(aColor);
	}

	public UploadIcon(int width, int height, Color aColor) {
		super(width, height, aColor);
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(60, 35);
		arrow.lineTo(45, 35);
		arrow.lineTo(45, 55);
		arrow.lineTo(20, 55);
		arrow.lineTo(20, 35);
		arrow.lineTo(5, 35);
		arrow.lineTo(32.5, 7.5);

		arrow.closePath();

		g2d.setPaint(color);
		g2d.fill(arrow);
	}

}
