/*
 * Fills a shape in the given colour on a 512 by 512 grid, then two small quadrilaterals in the
 * same colour at half opacity. The solid path's notches share corner points with the two
 * translucent pieces, so those pieces sit in the gaps it leaves.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class BrokenLinkIcon extends ScalableIcon {

	private Color color;
	
	public BrokenLinkIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 512;
	}

	@Override
	protected int getNaturalHeight() {
		return 512;
	}

	@Override
	public void paintShape(Graphics2D g2) {
		g2.setPaint(new Color(0xda4453));
		g2.setPaint(color);
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(206.03, 64.635);
		p0.lineTo(50.0, 220.685);
		p0.curveTo(-16.656998, 287.34198, -16.656998, 395.385, 50.0, 462.025);
		p0.curveTo(116.657, 528.682, 224.72, 528.682, 291.35, 462.025);
		p0.lineTo(447.41, 305.995);
		p0.lineTo(371.971, 381.40298);
		p0.lineTo(289.009, 298.44098);
		p0.lineTo(208.376, 379.05896);
		p0.curveTo(187.595, 399.87097, 153.751, 399.87097, 132.97, 379.05896);
		p0.curveTo(112.157, 358.27795, 112.157, 324.43497, 132.97, 303.65295);
		p0.lineTo(213.587, 223.01794);
		p0.lineTo(130.62701, 140.05695);
		p0.lineTo(206.03302, 64.63495);
		p0.closePath();
		g2.fill(p0);
		
		g2.setPaint(new Color(0xccd1d9));
		// Keeps the colour's RGB but sets alpha to 128 of 255, so both pieces blend about half
		// with whatever lies beneath; a null colour throws NullPointerException here.
		g2.setPaint(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128) );
		GeneralPath p1 = new GeneralPath();
		// Corners match the solid path's points near (447.41, 306), (371.97, 381.4) and (289,
		// 298.44), so this piece fills that notch exactly.
		p1.moveTo(447.41, 306.0);
		p1.lineTo(364.44, 223.03);
		p1.lineTo(289.0, 298.43);
		p1.lineTo(371.97, 381.4);
		p1.closePath();
		g2.fill(p1);
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(130.62, 140.05);
		p2.lineTo(213.58, 223.02);
		p2.lineTo(288.99, 147.58);
		p2.lineTo(206.02, 64.627);
		p2.closePath();
		g2.fill(p2);
	}
}
