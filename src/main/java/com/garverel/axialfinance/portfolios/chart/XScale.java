/*
 * Maps series indexes to x pixels. The spacing is the width less both panel gaps, divided by the
 * number of points from first onward but never fewer than 92, so short series keep a fixed spacing
 * instead of stretching. layout must run before toPixelX and the width getters.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.portfolios.PortfolioPerformancePanel;

import java.awt.Dimension;
import java.util.List;

public class XScale {
	private double barSpacing;

	public void layout(final List values, final Dimension size, int first) {
		computeSpacing(values, size, first);
	}
	
	public int toPixelX(int i) {
		return (int) Math.round(PortfolioPerformancePanel.horizontalGap + (barSpacing * i));
	}
	
	/**
	 * Label room is 22 point spacings, and the full width is 260 spacings.
	 */
	public int getLabelWidth(){
		return (int) Math.floor(barSpacing * 22.0);
	}
	
	public int getFullWidth(){
		return (int) Math.floor(barSpacing * 260);
	}
	
	private void computeSpacing(List values, Dimension size, int first) {
		int itemsQty = Math.max(values.size() - first, 92); // Show at least 92 days
		barSpacing = ((1.0 * (size.getWidth() - PortfolioPerformancePanel.horizontalGap - PortfolioPerformancePanel.verticalGap)) / (double) itemsQty);
	}

}
