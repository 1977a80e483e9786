/*
 * Fills an eye outline in one colour on a 24-unit grid, built as a single path of four nested
 * closed curves.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class EyeIcon extends ScalableIcon{

	private final Color color;

	public EyeIcon(int width, int height, Color color) {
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
		// All four curves share one path and one fill, so which rings show depends on their
		// directions under the default non-zero winding rule: the outer curve and the iris run one
		// way, the inner outline and the pupil the other.
		GeneralPath path = new GeneralPath();

		// Outer eye shape
		path.moveTo(12f, 4f);
		path.curveTo(4f, 4f, 1f, 12f, 1f, 12f);
		path.curveTo(1f, 12f, 4f, 20f, 12f, 20f);
		path.curveTo(20f, 20f, 23f, 12f, 23f, 12f);
		path.curveTo(23f, 12f, 20f, 4f, 12f, 4f);
		path.closePath();

		// Inner eye shape
		path.moveTo(12f, 6f);
		path.curveTo(17.276, 6, 19.944593, 10.267094, 20.808594, 11.996094);
		path.curveTo(19.943594, 13.713094, 17.255, 18d, 12.0, 18d);
		path.curveTo(6.724, 18.0, 4.055406, 13.732906, 3.1914062, 12.003906);
		path.curveTo(4.0574064, 10.286906, 6.745, 6d, 12.0, 6d);
		path.closePath();

		// Inner iris shape
		path.moveTo(12f, 8f);
		path.curveTo(9.791, 8d, 8d, 9.791, 8d, 12d);
		path.curveTo(8.0, 14.209, 9.791, 16, 12.0, 16);
		path.curveTo(14.209, 16.0, 16.0, 14.209, 16.0, 12.0);
		path.curveTo(16.0, 9.791, 14.209, 8.0, 12.0, 8.0);
		path.closePath();

		// Pupil shape
		path.moveTo(12f, 10f);
		path.curveTo(13.105, 10d, 14d, 10.895, 14d, 12d);
		path.curveTo(14.0, 13.105, 13.105, 14, 12.0, 14);
		path.curveTo(10.895, 14.0, 10.0, 13.105, 10.0, 12.0);
		path.curveTo(10.0, 10.895, 10.895, 10.0, 12.0, 10.0);
		path.closePath();

		// Winding counts: between the outer and inner outline 1 (filled), between the inner
		// outline and the iris 0 (empty), within the iris ring 1 (filled), inside the pupil 0 (a
		// hole).
		g.setPaint(color);
		g.fill(path);

	}

}
