/*
 * Fills five horizontal bars down the left of a 16 by 16 box, and an up and a down triangle on the
 * right, in one color.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class ListIcon extends ScalableIcon {
	private final Color color;

	public ListIcon(int width, int height, Color color) {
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
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

		g.setPaint(color);

       	GeneralPath path = new GeneralPath();

       // Down-pointing triangle with its base at y 11 spanning x 10 to 16 and its tip at (13, 14).
       path.moveTo(10.0f, 11.0f);
       path.lineTo(16.0f, 11.0f);
       path.lineTo(13.0f, 14.0f);
       path.closePath();
       g.fill(path);

       // Up-pointing twin, tip at (13, 2).
       path = new GeneralPath();
       path.moveTo(10.0f, 5.0f);
       path.lineTo(16.0f, 5.0f);
       path.lineTo(13.0f, 2.0f);
       path.closePath();

       g.fill(path);

       // Bars are 9 wide and 2 tall at y 1, 4, 7, 10 and 13, leaving 1-unit gaps.
       g.fill(new Rectangle2D.Double(0, 1, 9, 2));

       g.fill(new Rectangle2D.Double(0, 4, 9, 2));
       g.fill(new Rectangle2D.Double(0, 7, 9, 2));
       g.fill(new Rectangle2D.Double(0, 10, 9, 2));
       g.fill(new Rectangle2D.Double(0, 13, 9, 2));
	}

}
