/*
 * Draws a scalable logo. paintShape builds four closed outlines side by side, fills them in one
 * colour, and then restores the caller's transform. The natural width and height bound the outline
 * coordinates, which reach x 1341.7 and y 500.
 */
package com.garverel.axialfinance.trading.brokers.lynx;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LynxLogoIcon extends ScalableIcon {

	public LynxLogoIcon(int width, int height) {
		super(width, height);
	}

	@Override
	protected int getNaturalWidth() {
		return 1342;
	}

	@Override
	protected int getNaturalHeight() {
		return 500;
	}

	@Override
	protected void paintShape(Graphics2D g2) {
		// The caller's transform is saved first because g2.transform below adds to it rather than
		// replacing it. The last line puts it back, so later painting on g2 is unaffected.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.offer(g2.getTransform());

		AffineTransform transform = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.000015258789f);
		g2.transform(transform);

		// One path holds all four outlines, each begun by moveTo and ended by closePath, so a
		// single fill paints them together.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(0.0d, 0.0d);
		shape.lineTo(0.0d, 500.0d);
		shape.lineTo(279.5d, 500.0d);
		shape.lineTo(279.5d, 417.3d);
		shape.lineTo(100.9d, 417.3d);
		shape.lineTo(100.9d, 0.0d);
		shape.closePath();

		shape.moveTo(470.7d, 0.0d);
		shape.lineTo(400.7d, 193.3d);
		shape.lineTo(399.30002d, 193.3d);
		shape.lineTo(333.2d, 0.0d);
		shape.lineTo(220.0d, 0.0d);
		shape.lineTo(349.6d, 303.2d);
		shape.lineTo(349.6d, 500.0d);
		shape.lineTo(450.5d, 500.0d);
		shape.lineTo(450.5d, 303.2d);
		shape.lineTo(579.9d, 0.0d);
		shape.closePath();

		shape.moveTo(849.5d, 0.0d);
		shape.lineTo(849.5d, 342.4d);
		shape.lineTo(848.1d, 342.4d);
		shape.lineTo(726.3d, 0.0d);
		shape.lineTo(610.0d, 0.0d);
		shape.lineTo(610.0d, 500.0d);
		shape.lineTo(702.5d, 500.0d);
		shape.lineTo(702.5d, 149.9d);
		shape.lineTo(703.9d, 149.9d);
		shape.lineTo(827.1d, 500.0d);
		shape.lineTo(942.0d, 500.0d);
		shape.lineTo(942.0d, 0.0d);
		shape.closePath();

		shape.moveTo(1223.4d, 0.0d);
		shape.lineTo(1159.9d, 161.7d);
		shape.lineTo(1095.5d, 0.0d);
		shape.lineTo(983.9d, 0.0d);
		shape.lineTo(1098.7d, 247.2d);
		shape.lineTo(974.1d, 500.0d);
		shape.lineTo(1084.7d, 500.0d);
		shape.lineTo(1156.1d, 330.5d);
		shape.lineTo(1228.2d, 500.0d);
		shape.lineTo(1341.7d, 500.0d);
		shape.lineTo(1217.0d, 247.2d);
		shape.lineTo(1333.3d, 0.0d);
		shape.closePath();

		// Color(int) reads 0xRRGGBB and makes the colour fully opaque.
		g2.setPaint(new Color(0x00a651));
		g2.fill(shape);

		// poll returns the transform stored by offer, which is the only element in the list.
		g2.setTransform(stack.poll());
	}
}
