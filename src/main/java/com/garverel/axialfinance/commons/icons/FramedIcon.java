/*
 * Base for 12-unit icons that keeps a colour and a filled flag for subclasses and offers
 * paintFrame, which fills a rounded-square outline. The frame uses whatever paint is already set
 * on the context, so a subclass sets its paint first and calls paintFrame itself.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public abstract class FramedIcon extends ScalableIcon {
	protected final Color color;
	protected final boolean filled;
	protected final float alpha = .50f;

	public FramedIcon(int width, int height, Color color, boolean filled) {
		super(width, height);

		this.color = color;
		this.filled = filled;
	}

	@Override
	protected int getNaturalWidth() {
		return 12;
	}

	@Override
	protected int getNaturalHeight() {
		return 12;
	}

	protected void paintFrame(Graphics2D g) {
		GeneralPath p1;

		// This half-opacity composite stays on the context after paintFrame returns, so anything
		// painted later with the same context also blends at alpha 0.5 unless the composite is
		// reset.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		p1 = new GeneralPath();
		p1.moveTo(0, 1);
		p1.lineTo(0, 11);
		p1.curveTo(0, 11.552285, 0.44771525, 12, 1, 12);
		p1.lineTo(11, 12);
		p1.curveTo(11.552285, 12, 12, 11.552285, 12, 11);
		p1.lineTo(12, 1);
		p1.curveTo(12, 0.44771525, 11.552285, 8.881784e-16, 11, 0.0);
		p1.lineTo(1, 0.0);
		p1.curveTo(0.44771525, 1.110223e-16, 0, 0.44771525, 0, 1);
		p1.closePath();

		p1.moveTo(1.25, 1);
		p1.lineTo(10.75, 1);
		p1.curveTo(10.888071, 1, 11, 1.1119288, 11, 1.25);
		p1.lineTo(11, 10.75);
		p1.curveTo(11, 10.888071, 10.888071, 11, 10.75, 11);
		p1.lineTo(1.25, 11);
		p1.curveTo(1.1119288, 11, 1, 10.888071, 1, 10.75);
		p1.lineTo(1, 1.25);
		p1.curveTo(1, 1.1119288, 1.1119288, 1, 1.25, 1);
		p1.closePath();

		g.fill(p1);

	}

}
