/*
 * Draws markers for the PriceBar entries between the indexes matching the chart's visible minimum
 * and maximum, one column per bar, with the column spacing taken from PatternRenderer. Each
 * Coordinate of a bar holds two prices that become two y positions. Visible bars get a cross
 * spanning those positions, and other bars get an oval between them in the alert color.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.commons.Coordinate;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.PriceBar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;

/**
 * Marker plot
 */
public class MarkerPlot extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int x, int y, int width, int height) {
		if (this.values.isEmpty()) {
			return;
		}
		int startIndex = 0;
		int endIndex = 0;
		try {
			startIndex = PatternRenderer.indexOfDate(chart, values, chart.getScale().getMinIndex());
			endIndex = PatternRenderer.indexOfDate(chart, values, chart.getScale().getMaxIndex());
		} catch (Exception e) {
			// If either visible bound cannot be mapped to an index, nothing is drawn.
			return;
		}
		double barSpacing = PatternRenderer.computeSpacing(this.chart, startIndex, endIndex);
		// Marker width is 80% of the bar spacing, capped at 36 px: a spacing of 10 gives 8, and a
		// spacing of 60 gives 36.
		int markerSize = (int) Math.min(0.8 * barSpacing, 36);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = startIndex; i <= endIndex; i++) {
			PriceBar marker = (PriceBar) values.get(i);
			g.setFont(FontFactory.getLabelFont());
			// Centres the marker in its column: with a spacing of 10, the bar at i - startIndex =
			// 2 sits at x = 25.
			int deltaX = (int) Math.round(barSpacing * (i - startIndex + 0.5));
			Iterator<Coordinate> it = marker.getPoints().iterator();
			while (it.hasNext()) {
				Coordinate price = it.next();
				int yMin = (int) Math.round(chart.getRenderer().toY(price.getX()));
				int yMax = (int) Math.round(chart.getRenderer().toY(price.getY()));
				if (marker.isVisible()) {
					drawCross(g, yMin, yMax, deltaX, markerSize, GraphColorPalette.getAdaptiveColor());
				} else {
					// The two y values are passed in swapped order, so the oval's top edge is the
					// y of the coordinate's x price and its height is the distance between the two
					// values; equal prices give a zero-height oval.
					drawCircle(g, yMax, yMin, deltaX, markerSize, GraphColorPalette.getAlertColor());
				}
			}
		}
		// Antialiasing is switched off again so later renderers start from the default.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	@Override
	public void drawOverlay(Graphics2D g, int graphX, int y, int graphWidth, int graphHeight, int x) {
	}

	/**
	 * Draw a cross made of two diagonal lines
	 * 
	 * @param g
	 * @param yMin
	 * @param yMax
	 */
	private void drawCross(Graphics2D g, int yMin, int yMax, int deltaX, int markerSize, Color color) {
		g.setColor(color);
		// The two diagonals cross at deltaX, with their ends markerSize/2 to the left and right,
		// at yMin and yMax.
		g.drawLine(deltaX - markerSize / 2, yMin, deltaX + markerSize / 2, yMax);
		g.drawLine(deltaX + markerSize / 2, yMin, deltaX - markerSize / 2, yMax);
	}

	
	private void drawCircle(Graphics2D g, int yMin, int yMax, int deltaX, int markerSize, Color color) {
		g.setColor(color);
		g.drawOval(deltaX - markerSize / 2, yMax, markerSize, Math.abs(yMax - yMin));
	}


}
