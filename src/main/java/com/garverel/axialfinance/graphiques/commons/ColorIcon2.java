/*
 * A 13 by 28 px icon that paints an up arrow in its color, anchored at the horizontal centre (x +
 * 6) and the bottom pixel row (y + 27).
 */
package com.garverel.axialfinance.graphiques.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ColorIcon2 implements Icon {

	private Color color;
	
	public ColorIcon2(Color color) {
		this.color = color;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		ChartRenderer.drawUpArrow((Graphics2D)g, color, x + (getIconWidth() / 2), (y + getIconHeight() - 1) , true, false);
	}

	@Override
	public int getIconWidth() {
		return 13;
	}

	@Override
	public int getIconHeight() {
		return 28;
	}

}
