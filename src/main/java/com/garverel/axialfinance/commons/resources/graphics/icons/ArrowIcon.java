/*
 * Fills two slanted four-point shapes with the colour held by SmallIcon, with coordinates spanning
 * 0 to 16 on both axes.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Draws two parallel diagonal bars
 */
public class ArrowIcon extends SmallIcon {

	public ArrowIcon(Color color) {
		super(color);
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		Shape shape;
		// The paint is set once and used by both fills.
		g2d.setPaint(color);

		// Each bar is its own closed path, filled before the next one is built.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(14.890624, 6.335938);
		((GeneralPath) shape).lineTo(2.890625, 14.3359375);
		((GeneralPath) shape).lineTo(4.0F, 16.0F);
		((GeneralPath) shape).lineTo(16.0F, 8.0F);
		((GeneralPath) shape).closePath();
		g2d.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(12.0F, 0.0F);
		((GeneralPath) shape).lineTo(0.0F, 8.0F);
		((GeneralPath) shape).lineTo(1.109375, 9.664062);
		((GeneralPath) shape).lineTo(13.109376, 1.6640624);
		((GeneralPath) shape).closePath();
		g2d.fill(shape);
	}

}
