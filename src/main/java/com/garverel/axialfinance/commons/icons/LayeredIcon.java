/*
 * Paints a multicoloured 512-unit figure of three overlapping round lobes, with every colour fixed
 * in the code rather than passed in. Seven closed paths are filled in turn, each after setting its
 * own paint, and later fills cover earlier ones where they overlap. The figure is mirror-symmetric
 * about x = 256: each left-hand x equals 512 minus the matching right-hand x. The last paint stays
 * set on the context.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LayeredIcon extends ScalableIcon {

	public LayeredIcon(int width, int height) {
		super(width, height);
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
	protected void paintShape(Graphics2D g2) {
		GeneralPath p0 = new GeneralPath();
		// Right lobe; its end points (256, 463.594) and (411.045, 195.046) are shared with the
		// lower centre piece and the top lobe, so the seams meet without gaps.
		p0.moveTo(433.479, 205.747);
		p0.curveTo(508.569, 249.09799, 534.291, 345.117, 490.94, 420.207);
		p0.curveTo(447.589, 495.297, 351.57, 521.019, 276.47998, 477.668);
		p0.curveTo(269.176, 473.458, 262.34497, 468.738, 255.99998, 463.594);
		p0.lineTo(287.82397, 292.69098);
		p0.lineTo(411.04498, 195.04599);
		p0.curveTo(418.677, 197.97, 426.175, 201.537, 433.479, 205.747);
		p0.closePath();
		g2.setPaint(new Color(0xffce47));
		g2.fill(p0);
		GeneralPath p1 = new GeneralPath();
		// Left lobe, the mirror of p0: for example 78.521 = 512 - 433.479.
		p1.moveTo(78.521, 205.747);
		p1.curveTo(3.4310074, 249.09799, -22.290993, 345.117, 21.060005, 420.207);
		p1.curveTo(64.411, 495.297, 160.43, 521.019, 235.52002, 477.668);
		p1.curveTo(242.82402, 473.458, 249.65501, 468.738, 256.00003, 463.594);
		p1.lineTo(224.17603, 292.69098);
		p1.lineTo(100.955025, 195.04599);
		p1.curveTo(93.323, 197.97, 85.825, 201.537, 78.521, 205.747);
		p1.closePath();
		g2.setPaint(new Color(0xff4181));
		g2.fill(p1);
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(412.999, 170.271);
		p2.curveTo(412.999, 178.703, 412.332, 186.978, 411.046, 195.04599);
		p2.lineTo(256.0, 256.196);
		p2.lineTo(100.953995, 195.04602);
		p2.curveTo(99.66799, 186.97803, 99.00099, 178.70302, 99.00099, 170.27103);
		p2.curveTo(99.00099, 83.55803, 169.29898, 13.272034, 255.99998, 13.272034);
		p2.curveTo(342.701, 13.272034, 412.999, 83.557, 412.999, 170.271);
		p2.closePath();
		g2.setPaint(new Color(0x4eb9ff));
		g2.fill(p2);
		GeneralPath p3 = new GeneralPath();
		p3.moveTo(312.09, 316.957);
		p3.lineTo(199.91, 316.957);
		p3.curveTo(191.21, 371.482, 211.933, 427.9, 256.0, 463.594);
		p3.curveTo(300.066, 427.9, 320.789, 371.482, 312.09, 316.957);
		p3.closePath();
		g2.setPaint(new Color(0xff755c));
		g2.fill(p3);
		// p4 and p5 are the right and left overlaps of the top lobe with the side lobes, and p6 is
		// the central region where all three meet; they are filled after the lobes so they sit on
		// top.
		GeneralPath p4 = new GeneralPath();
		p4.moveTo(256.0, 219.797);
		p4.lineTo(312.09, 316.957);
		p4.curveTo(363.667, 297.217, 402.176, 251.051, 411.04498, 195.04599);
		p4.curveTo(358.098, 174.724, 298.865, 185.0, 256.0, 219.797);
		p4.closePath();
		g2.setPaint(new Color(0x85c250));
		g2.fill(p4);
		GeneralPath p5 = new GeneralPath();
		p5.moveTo(100.954, 195.046);
		p5.curveTo(109.823006, 251.05101, 148.33301, 297.217, 199.909, 316.957);
		p5.lineTo(255.999, 219.797);
		p5.curveTo(213.134, 185.0, 153.902, 174.724, 100.954, 195.046);
		p5.closePath();
		g2.setPaint(new Color(0x3b8bc0));
		g2.fill(p5);
		GeneralPath p6 = new GeneralPath();
		p6.moveTo(292.981, 263.208);
		p6.curveTo(302.857, 280.327, 309.154, 298.539, 312.09, 316.956);
		p6.curveTo(294.667, 323.617, 275.764, 327.26898, 256.0, 327.26898);
		p6.curveTo(236.236, 327.26898, 217.33301, 323.61697, 199.91, 316.956);
		p6.curveTo(202.84601, 298.538, 209.143, 280.327, 219.019, 263.207);
		p6.curveTo(228.895, 246.1, 241.513, 231.54001, 256.0, 219.796);
		p6.curveTo(270.486, 231.542, 283.105, 246.101, 292.981, 263.208);
		p6.closePath();
		g2.setPaint(new Color(0x174461));
		g2.fill(p6);

	}

}
