/*
 * Draws the portfolio value series, and optionally a reference index series, as antialiased
 * polylines. The shared ValueRange maps values vertically and XScale maps them horizontally. Both
 * series start at index first, with x positions counted from it, so the first point lands at the
 * left gap.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.portfolios.PortfolioPerformancePanel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

public class LinePlotter {
	private ValueRange range;
	private XScale xScale;
	private Double base;
	private List<Double> indexValues;
	
	public LinePlotter(ValueRange range, XScale xScale, Double base, List<Double> indexValues){
		this.range = range;
		this.xScale = xScale;
		this.base = base;
		this.indexValues = indexValues;
	}
	
	public void drawSeries(Graphics2D g, Dimension size, List<? extends Number> values, int first){
		int bottom = (int) size.getHeight() - PortfolioPerformancePanel.chartMargin;
		if (values.isEmpty()) return;
		double max = range.getMax();
		double min = range.getMin();
		double point;
		g.setColor(PortfolioChart.lineColor);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		point = values.get(first).doubleValue() / base;
		int lastX = xScale.toPixelX(0);
		int lastY = toPixelFromNumber(bottom, values.get(first), point, max, min);
		for (int i = first + 1; i < values.size(); i++) {
			int y = toPixelFromNumber(bottom, values.get(i), point, max, min);
			int x = xScale.toPixelX(i - first);
			g.drawLine(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
		}
		
		// The index line appears only when the performance panel's box is selected; it is read
		// from the same first index as the portfolio values.
		if(ContexteBourse.getEcranPortfolio().getPerformancePanel().isBoxSelected() && !indexValues.isEmpty()){
			g.setColor(PortfolioChart.indexColor);
			lastX = xScale.toPixelX(0);
			lastY = toPixelFromPrice(bottom, indexValues.get(first), max, min);
			for (int i = first + 1; i < indexValues.size(); i++) {
				int y = toPixelFromPrice(bottom, indexValues.get(i), max, min);
				int x = xScale.toPixelX(i - first);
				g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Converts a raw value to a percent of base, then maps max to y 0 and min to bottom. Example:
	 * base 200, value 210 gives 105%; with max 110, min 90 and bottom 400 that is 400*5/20 = 100.
	 */
	private int toPixelFromNumber(int y, Object r, double value, double max, double min) {
		return (int) Math.round(y * ((max - (100 * ((Number) r).doubleValue() / base))/ (max - min)));
	}
	
	/**
	 * Index values are already percentages, so they are mapped directly without dividing by base.
	 */
	private int toPixelFromPrice(int y, Double price, double max, double min) {
		return (int) Math.round(y * (max - price) / (max - min));
	}
}
