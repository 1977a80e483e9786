/*
 * Paints a 16-unit arrow centred in a square box of adjustable size, between two bands that fade
 * in from the top and bottom edges. The chainable setters change the colors and the size, and
 * paintShape reads these fields each time it runs.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class GradientArrowIcon extends ScalableIcon {

	/**
	 * Side length of the natural box, used for both width and height.
	 */
	private int		size		= 17;
	private Color	arrowColor	= Color.DARK_GRAY;
	private Color	topColor	= Color.RED;
	private Color	bottomColor	= new Color(32768);

	public GradientArrowIcon(int width, int height) {
		super(width, height);
	}

	public GradientArrowIcon setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
		return this;
	}

	public GradientArrowIcon setTopColor(Color topColor) {
		this.topColor = topColor;
		return this;
	}

	public GradientArrowIcon setBottomColor(Color bottomColor) {
		this.bottomColor = bottomColor;
		return this;
	}

	public GradientArrowIcon setSize(int size) {
		this.size = size;
		return this;
	}

	@Override
	protected int getNaturalWidth() {
		return size;
	}

	@Override
	protected int getNaturalHeight() {
		return size;
	}

	@Override
	protected void paintShape(Graphics2D g) {
		int bandHeight = 4;
		// fading band along the top edge
		Color topTransparent = new Color(topColor.getRed(), topColor.getGreen(), topColor.getBlue(), 0);
		Color topOpaque = new Color(topColor.getRed(), topColor.getGreen(), topColor.getBlue(), 128);
		// Both bands ramp alpha between 0 and 128 and ignore any alpha in the chosen colors. This
		// ramp starts one unit above the icon, at y -1, so row 0 is already faintly tinted, and it
		// peaks at y 3, where a solid 1-unit line is drawn.
		g.setPaint(new LinearGradientPaint(new Point2D.Double(0, -1), new Point2D.Double(0, bandHeight - 1), new float[] { 0.0f, 1.0f }, new Color[] { topTransparent, topOpaque }));
		g.fillRect(0, 0, getNaturalWidth(), bandHeight);
		g.setPaint(topColor);
		g.fillRect(0, bandHeight - 1, getNaturalWidth(), 1);

		// fading band along the bottom edge
		Color bottomOpaque = new Color(bottomColor.getRed(), bottomColor.getGreen(), bottomColor.getBlue(), 128);
		Color bottomTransparent = new Color(bottomColor.getRed(), bottomColor.getGreen(), bottomColor.getBlue(), 0);
		// With size 17 the bottom band covers y 13 to 17, its solid line sits at y 13, and the
		// ramp fades from 128 at y 14 to 0 at y 17.
		g.setPaint(new LinearGradientPaint(new Point2D.Double(0, getNaturalHeight() - bandHeight + 1), new Point2D.Double(0, getNaturalHeight()), new float[] { 0.0f, 1.0f }, new Color[] { bottomOpaque, bottomTransparent }));
		g.fillRect(0, getNaturalHeight() - bandHeight, getNaturalWidth(), bandHeight);
		g.setPaint(bottomColor);
		g.fillRect(0, getNaturalHeight() - bandHeight, getNaturalWidth(), 1);

		// center the 16x16 arrow within the icon
		double offset = (getNaturalWidth() - 16) / 2.0;
		g.translate(offset, offset);
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(5.0, 4.080078);
		p0.lineTo(0.5410156, 8.541016);
		p0.lineTo(1.4589844, 9.458984);
		p0.lineTo(5.0, 5.9179688);
		p0.lineTo(11.128906, 12.048828);
		p0.lineTo(14.082031, 7.125);
		p0.lineTo(14.898438, 7.6132812);
		p0.lineTo(14.949219, 4.4160156);
		p0.lineTo(12.152344, 5.966797);
		p0.lineTo(12.96875, 6.4570312);
		p0.lineTo(10.871094, 9.953125);
		p0.lineTo(5.0, 4.080078);
		p0.closePath();
		g.setPaint(arrowColor);
		g.fill(p0);
		// Undoing the translation restores the origin for anything drawn with this Graphics2D
		// afterwards.
		g.translate(-offset, -offset);
	}

}
