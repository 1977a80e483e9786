/*
 * Draws one value series in the form its style selects: a plain polyline, a polyline split into
 * rising and falling segments, a gradient-filled area down to the bottom of the visible range, or
 * a diamond per value. Indices map to x through timeScale and values to y through mapIndex. The
 * line forms skip consecutive identical pixels and turn antialiasing on only when the index span
 * is under antialiasLimit, setting it off again afterwards. Each drawing method takes a style
 * snapshot of g first and applies it back at the end.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

public class LineSeriesPlot extends PlotRenderer {
	/**
	 * Index spans of 2000 or more are drawn without antialiasing.
	 */
	private int antialiasLimit = 2000;
	
	@Override
	public void draw(Graphics2D g, int x0, int y0, int w, int h) {
		if (style.isVisible()) {
			// Each form value picks one drawing method; any other form falls through to drawBars.
			switch (style.getForm()) {
			case LINE_BI:
				drawArea(g, x0, y0, w, h);
				break;
			case MOUNTAIN_UNI:
				drawCandles(g, x0, y0, w, h);
				break;
			case MOUNTAIN_BI:
				drawDots(g, x0, y0, w, h);
				break;
			case DOT_UNI:
				drawBand(g, x0, y0, w, h);
				break;
			case DOT_BI:
				drawSteps(g, x0, y0, w, h);
				break;
			default:
				drawBars(g, x0, y0, w, h);
			}
		}
	}
	

	@Override
	public void drawOverlay(Graphics2D g, int x0, int y0, int w, int h,
			int dayOffset) {
	}
	
	

	/**
	 * Draws the values as one polyline, continued past the last quote when there are more values.
	 */
	@Override
	protected void drawBars(Graphics2D g, int x0, int y0, int w, int h) {
		LineStyle backupStyle = new LineStyle(g);
		
		// Values beyond the tick count extend the line to the right: 120 values over 100 ticks
		// give a margin of 20, so indices up to endIndex + 20 are drawn.
		int rightMargin = Math.max(0, values.size() - chart.getTicks().count());
		
		// 1) Collect the points, skipping consecutive duplicates
		Polygon castle = new Polygon();
		castle.xpoints = new int[endIndex+rightMargin-startIndex+1];
		castle.ypoints = new int[endIndex+rightMargin-startIndex+1];
		
		for (int n=startIndex; n<=endIndex+rightMargin; n++) {
			if (hasValue(n)) {
				int x = timeScale.toX(n);
				int y = mapIndex(y0, h, n);
			
				// A point is skipped only when it repeats both coordinates of the last one, so
				// indices sharing a pixel column still keep their distinct y values.
				if (castle.npoints == 0
						|| x != castle.xpoints[castle.npoints-1]
						|| y != castle.ypoints[castle.npoints-1]) {
					castle.addPoint(x, y);
				}
			}
		}

		// 2) Draw the polyline
		style.apply(g);
		if (endIndex+rightMargin-startIndex < antialiasLimit) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		g.drawPolyline(castle.xpoints, castle.ypoints, castle.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		backupStyle.apply(g);
	}
	
	
	/**
	 * True only for an index inside the list whose entry is non-null; negative or past-the-end
	 * indices count as empty.
	 */
	private boolean hasValue(int n) {
		boolean has = false;
		if (n>=0 && n < values.size()) {
			has = values.get(n) != null;
		}
		return has;
	}

	/**
	 * Draws the line in segments, split wherever the direction changes.
	 */
	@Override
	protected void drawArea(Graphics2D g, int x0, int y0, int w, int h) {
		LineStyle backupStyleLine = new LineStyle(g);
		
		style.apply(g);
		double prevV = 0;
		boolean prevBull = false;
		boolean bull = false;
		
		// 1) Collect the points of the current segment
		Polygon castle = new Polygon();
		castle.xpoints = new int[endIndex-startIndex+1];
		castle.ypoints = new int[endIndex-startIndex+1];
		
		for (int n=startIndex; n<=endIndex; n++) {
			if (isIndexValid(n)) {
				double v = getValue(n);
				int x = timeScale.toX(n);
				int y = mapIndex(y0, h, n);
				
				if (n == startIndex) {
					castle.addPoint(x, y);
				} else if (n == startIndex+1) {
					bull = v < prevV;
					castle.addPoint(x, y);
				} else {
					// A segment is bull while each value is lower than the one before: 10, 8, 7
					// stays one segment, and a following 9 closes it and starts a new one.
					bull = v < prevV;
					if (v == prevV) { bull = prevBull; } // A flat step keeps the previous direction
					
					if (bull == prevBull) { // Tendance identical
						if (castle.npoints == 0
								|| x != castle.xpoints[castle.npoints-1]
								|| y != castle.ypoints[castle.npoints-1]) {
							castle.addPoint(x, y);
						}
					} else { // Direction changed: draw the segment so far
						if (castle.npoints == 0) {
							castle.addPoint(x, y);
						} else {
							if (castle.npoints > 1) {
								// A one-point segment is not drawn but still anchors the next one.
								drawHighlightedPolyline(g, castle, prevBull);
							}
							
							// Last point becomes anchor of next wedge
							int x1 = castle.xpoints[castle.npoints-1];
							int y1 = castle.ypoints[castle.npoints-1];
							castle.reset();
							castle.addPoint(x1, y1);
							
							// The new point is added only when it differs from the anchor in both
							// x and y, or at the last index so the final segment reaches the end.
							if (x != x1 && y != y1 || n == endIndex) {
								castle.addPoint(x, y);
							}
						}
					}
				}
				
				prevV = v;
				prevBull = bull;
			}			
		}
		
		// 2) Draw the last segment
		if (endIndex-startIndex < antialiasLimit) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		// The last segment is drawn with the direction of the final step.
		drawHighlightedPolyline(g, castle, prevBull);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		backupStyleLine.apply(g);
	}
	

	@Override
	protected void drawCandles(Graphics2D g, int x0, int y0, int w, int h) {
		// 0) Baseline at the bottom of the visible range
		double bottomValue =  this.chart.getRenderer().getMinValue();
		int yWaterline = (int)Math.round(this.chart.getRenderer().valueToY(bottomValue));
		
		LineStyle backupStyle = new LineStyle(g);
		
		// 1) Collect the points, skipping consecutive duplicates
		Polygon castle = new Polygon();
		// Two extra slots hold the baseline corners added after the loop.
		castle.xpoints = new int[endIndex-startIndex+1+2];
		castle.ypoints = new int[endIndex-startIndex+1+2];
		for (int n=startIndex; n<=endIndex; n++) {
			if (isIndexValid(n)) {
				int x = timeScale.toX(n);
				int y = mapIndex(y0, h, n);
				
				if (castle.npoints == 0
						|| x != castle.xpoints[castle.npoints-1]
						|| y != castle.ypoints[castle.npoints-1]) {
					castle.addPoint(x, y);
				}
			}
		}
		
		// 2) Close the polygon down to the baseline
		int np = castle.npoints;
		// With fewer than two points there is no area to fill, so nothing is drawn.
		if (np <= 1) { return; }
		
		// Fermer le polygone pour le remplir
		castle.addPoint(castle.xpoints[np-1], yWaterline);
		castle.addPoint(castle.xpoints[0], yWaterline);
		
		
		// 3) Remplir
		style.apply(g);
		
		float weight = 0.6f;
		Color c1 = blendWithWhite(style.getColorMono(), weight);
		Color c2 = style.getColorMono();
		// Vertical gradient from the colour blended with white (weight 0.6) at y0 to the full
		// colour at the baseline, filled at 30% opacity.
		GradientPaint gp = new GradientPaint(0, y0, c1, 0, yWaterline, c2);
		g.setPaint(gp);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.30f));
		g.fillPolygon(castle.xpoints, castle.ypoints, castle.npoints);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		
		// 4) Dessiner le filet supérieur
		castle.npoints -= 2;
		g.setColor(style.getColorMono());
		if (endIndex-startIndex < antialiasLimit) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		g.drawPolyline(castle.xpoints, castle.ypoints, castle.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		backupStyle.apply(g);
	}
	
	
	@Override
	protected void drawDots(Graphics2D g, int x0, int y0, int w, int h) {
	}
	
	
	/**
	 * Draws a marker at each value.
	 */
	@Override
	protected void drawBand(Graphics2D g, int x0, int y0, int w, int h) {
		LineStyle backupStyle = new LineStyle(g);
		style.apply(g);
		
		for (int n=startIndex; n<=endIndex; n++) {
			if (isIndexValid(n)) {
				int x  = timeScale.toX(n);
				int y = mapIndex(y0, h, n);
				
				drawDiamond(g, x, y);
			}
		}
		
		backupStyle.apply(g);
	}	
	
	@Override
	protected void drawSteps(Graphics2D g, int x0, int y0, int w, int h) {
	}

	
	@Override
	protected int mapIndex(int y0, int h, int n) {
		// Maps the value at n through the chart renderer and rounds to the nearest pixel row.
		double v = getValue(n);
		
		int y = (int)Math.round(this.chart.getRenderer().valueToY(v));
	
		return y;
	}
		

}
