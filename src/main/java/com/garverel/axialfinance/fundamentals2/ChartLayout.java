/*
 * Computes chart margins and the plot area from the panel size and the axis values to label.
 * setData must come before draw, and draw before adjustForSecondAxis, because those methods read
 * the stored scale, graphics and ratios. draw sizes the label column from the primary axis.
 * adjustForSecondAxis widens the left margin for a secondary axis, and resetLayout restores it to
 * 10.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.fundamentals.ScaleCalculator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;

public class ChartLayout {

	private Dimension dimension;
	private Graphics2D graphics;
	private Ratio ratio;
	private Ratio previousRatio;
	private ScaleCalculator data;
	
	/**
	 * Fixed top and bottom margins; for example, a 600-pixel height leaves 600 - 60 - 30 = 510 for
	 * the plot.
	 */
	private int topMargin = 60;
	private int leftMargin = 10;
	private int labelWidth;
	private int bottomMargin = 30;
	
	public ChartLayout() {
		super();
	}
 
	public void setData(Dimension dimension, ScaleCalculator data) {
		this.dimension = dimension;
		this.data = data;
	}

	public void draw(Graphics2D graphics, Ratio ratio, Ratio previousRatio) {
		this.graphics = graphics; 
		this.ratio = ratio;
		this.previousRatio = previousRatio;
		 
		computeLabelWidth();
	}
	
	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}
	 
	public void resetLayout() {
		leftMargin = 10;
	}
	
	public Dimension getDimension() {
		return dimension;
	}
 
	public int getWidth() {
		return dimension != null ? dimension.width : 0;
	}

	public int getHeight() {
		return dimension != null ? dimension.height : 0;
	}
 
	/**
	 * Width left after the left margin and the label column, e.g. 800 - 10 - 40 = 750; it is 0
	 * before any dimension is set.
	 */
	public int getPlotWidth() {
		return dimension != null ? (dimension.width - leftMargin - labelWidth) : 0;
	}

	public int getPlotHeight() {
		return dimension != null ? (dimension.height - topMargin - bottomMargin) : 0;
	}
	
	public int getLabelWidth() {
		return labelWidth;
	}
 
	public int getLeftMargin() {
		return leftMargin;
	}
 
	public int getTopMargin() {
		return topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Measures the widest expected label: the larger absolute value of the primary top and bottom,
	 * in the small font and the ratio's format. Adds 10 pixels of padding with a floor of 40, so a
	 * 25-pixel text gives 40 and a 52-pixel one gives 62.
	 */
	private void computeLabelWidth() {
		graphics.setFont(FontFactory.getSmallFont());
		double value = Math.max(Math.abs(data.getPrimaryTop()), Math.abs(data.getPrimaryBottom()));
		String text = ratio.isPercent() ? PriceFormats.getTwoToThreeDecimals().format(value) : PriceFormats.getOneDecimal().format(value);
		TextLayout layout = new TextLayout(text, graphics.getFont(),
				graphics.getFontRenderContext());
		if (layout != null) {
			labelWidth = (int) Math.max(40, layout.getBounds().getWidth() + 10);
		}
		else {
			labelWidth = 40;
		}
	}
 
	/**
	 * Same measurement for the secondary axis, formatted with the previous ratio, but the result
	 * is stored in the left margin until resetLayout.
	 */
	public void adjustForSecondAxis() {
		graphics.setFont(FontFactory.getSmallFont());
		double value = Math.max(Math.abs(data.getSecondaryTop()), Math.abs(data.getSecondaryBottom()));
		String text = previousRatio.isPercent() ? PriceFormats.getTwoToThreeDecimals().format(value) : PriceFormats.getOneDecimal().format(value);
		TextLayout layout = new TextLayout(text,  graphics.getFont(),
				graphics.getFontRenderContext());
		if (layout != null) {
			leftMargin = (int) Math.max(40, layout.getBounds().getWidth() + 10);
		}
		else {
			leftMargin = 40;
		}
	}
}
