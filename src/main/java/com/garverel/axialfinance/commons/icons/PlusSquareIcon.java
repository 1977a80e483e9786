/*
 * Fills a rounded 12 by 12 square with a plus cut out of it in the top-left of a 17 by 17 box, and
 * draws a dashed outline of a second square offset below and to the right.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PlusSquareIcon extends ScalableIcon {
	private Color color;

	public PlusSquareIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 17;
	}

	@Override
	protected int getNaturalHeight() {
		return 17;
	}

	@Override
	protected void paintShape(Graphics2D g) {
		g.setPaint(color);
		GeneralPath path = new GeneralPath();
		// The square and the plus share one path and run in opposite directions, so under the
		// default non-zero winding rule the plus cancels to zero and shows as a hole.
		path.moveTo(1, 0);
		path.curveTo(0.5285955, 0, 0, 0.5285955, 0, 1);
		path.lineTo(0, 11);
		path.curveTo(0, 11.471405, 0.5285955, 12, 1, 12);
		path.lineTo(11, 12);
		path.curveTo(11.471405, 12, 12, 11.471405, 12, 11);
		path.lineTo(12, 1);
		path.curveTo(12, 0.5285955, 11.471405, 0, 11, 0);
		path.closePath();
		path.moveTo(5, 2);
		path.lineTo(7, 2);
		path.lineTo(7, 5);
		path.lineTo(10, 5);
		path.lineTo(10, 7);
		path.lineTo(7, 7);
		path.lineTo(7, 10);
		path.lineTo(5, 10);
		path.lineTo(5, 7);
		path.lineTo(2, 7);
		path.lineTo(2, 5);
		path.lineTo(5, 5);
		path.closePath();
		g.fill(path);

		// Bottom-left corner piece of the dashed outline, 2 units thick; the next two paths add
		// the bottom-right and top-right corners.
		path = new GeneralPath();
		path.moveTo(4, 17);
		path.lineTo(7, 17);
		path.lineTo(7, 15);
		path.lineTo(5, 15);
		path.lineTo(5, 13);
		path.lineTo(3, 13);
		path.lineTo(3, 16);
		path.curveTo(3, 16.471405, 3.5285954, 17, 4, 17);
		path.closePath();
		g.fill(path);

		path = new GeneralPath();
		path.moveTo(17, 16);
		path.lineTo(17, 13);
		path.lineTo(15, 13);
		path.lineTo(15, 15);
		path.lineTo(13, 15);
		path.lineTo(13, 17);
		path.lineTo(16, 17);
		path.curveTo(16.471405, 17, 17, 16.471403, 17, 16);
		path.closePath();
		g.fill(path);

		path = new GeneralPath();
		path.moveTo(16, 3);
		path.lineTo(13, 3);
		path.lineTo(13, 5);
		path.lineTo(15, 5);
		path.lineTo(15, 7);
		path.lineTo(17, 7);
		path.lineTo(17, 4);
		path.curveTo(17, 3.528595, 16.471403, 3, 16, 3);
		path.closePath();
		g.fill(path);

		// Middle dashes of the right and bottom edges, 4 units long, between the corner pieces.
		g.fill(new Rectangle2D.Double(15, 8, 2, 4));
		g.fill(new Rectangle2D.Double(8, 15, 4, 2));
	}

}
