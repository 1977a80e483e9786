/*
 * Fills a bar 16 units wide and 2 tall, from y 7 to 9, in the SmallIcon colour.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class MinusIcon extends SmallIcon {

	public MinusIcon(Color color) {
		super(color);
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		Shape shape;
		g2d.setPaint(color);

		shape = new Rectangle2D.Double(0, 7, 16, 2);
		g2d.fill(shape);
	}
}
