/*
 * Draws the price bars as a stepped line: a vertical segment per bar, joined to the previous one
 * by a horizontal step. A running direction flag, together with the last stored low and open,
 * decides the colour: adaptive while up, red while down. A segment crossing the stored level is
 * split there and flips the direction. The visible range sets the spacing, which sets the stroke
 * width.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.ColorSettingsPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws the bars as a stepped line, red or adaptive-colored according to direction.
 */
public class OhlcBars extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int wo, int ho, int w, int h) {
		if (values.isEmpty()) { return; }
		
		int date1 = 0;
		int date2 = 0;
		// If the first or last bar of the visible range cannot be located, nothing is drawn and g
		// is left unchanged.
		try { 
			date1 = PatternRenderer.indexOfDate(chart, values, this.chart.getScale().getMinIndex());
			date2 = PatternRenderer.indexOfDate(chart, values, this.chart.getScale().getMaxIndex());
		} catch (Exception e) {
			return;
		}
		
		LineStyle backupStyle = new LineStyle(g);
		double delta = PatternRenderer.computeSpacing(chart, date1, date2);
		
		float fatness = 1;
		if (delta >= 8) {
			fatness = 3;
		} else if (delta >= 3) {
			fatness = 2;
		} else {
			// Below 3 px spacing the stroke is one device pixel wide: a scale of 2 gives 0.5.
			fatness = (float) (1 / g.getTransform().getScaleX());
		}
		BasicStroke hairForgProp = new BasicStroke(fatness,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		g.setStroke(hairForgProp);
			
		double lastLow = 0;
		double lastOpen = 0;
		boolean lastSignalUp = false;
		boolean modernFoot = false;
	
		for (int n=0; n<values.size(); n++) {
			PriceBar bar = (PriceBar) values.get(n);
			
			if (n == 0) {
				// The first bar seeds both levels from the first tick's close and takes its own
				// flag as the starting direction.
				lastOpen = this.chart.getTicks().getTick(0).getClose();
				lastLow = lastOpen;
				lastSignalUp = bar.isVisible();
				modernFoot = bar.isVisible();
			}
			
			int xo = (int)Math.round(ColorSettingsPanel.defaultThickness + (n-date1) * delta);
			int cy = (int)Math.round(this.chart.getRenderer().valueToY(bar.getLow()));
			int oy = (int)Math.round(this.chart.getRenderer().valueToY(bar.getOpen()));
			
			int modernFootCy = (int)Math.round(this.chart.getRenderer().valueToY(lastLow));
			int modernFootOy = (int)Math.round(this.chart.getRenderer().valueToY(lastOpen));
			
			int footY = 0;
			
			// Horizontal step from the previous bar
			if (n>0) {
				// The step sits at the open row after a visible bar and at the low row after any
				// other.
				if (modernFoot) {
					footY = oy;
				} else {
					footY = cy;
				}
				g.drawLine(xo-(int)delta, footY, xo, footY);
				g.drawLine(xo-(int)delta, footY, xo, footY);
			}
			
			// Vertical segment, split in two colors where it crosses the last reversal level
			if (bar.isVisible() && lastSignalUp) {
				g.setColor(GraphColorPalette.getAdaptiveColor());
				g.drawLine(xo, cy, xo, oy);
				lastSignalUp = true;
			} else if (bar.isVisible() && !lastSignalUp) {
				// In a down run a visible bar stays red unless its open rises above the stored
				// open; then the part above that level turns adaptive and the run becomes up.
				if (bar.getOpen() <= lastOpen) {
					g.setColor(Color.RED);
					g.drawLine(xo, cy, xo, oy);
				} else if (bar.getOpen() > lastOpen) {
					g.setColor(Color.RED);
					g.drawLine(xo, cy, xo, modernFootOy);
					g.setColor(GraphColorPalette.getAdaptiveColor());
					g.drawLine(xo, modernFootOy, xo, oy);
					lastSignalUp = true;
				}
			} else if (!bar.isVisible() && !lastSignalUp) {
				g.setColor(Color.RED);
				g.drawLine(xo, oy, xo, cy);
				lastSignalUp = false;
			} else if (!bar.isVisible() && lastSignalUp) {
				// Mirror case: an up run turns down when a low drops below the stored low, red
				// below that level.
				if (bar.getLow() >= lastLow) {
					g.setColor(GraphColorPalette.getAdaptiveColor());
					g.drawLine(xo, cy, xo, oy);
				} else if (bar.getLow() < lastLow) {
					g.setColor(GraphColorPalette.getAdaptiveColor());
					g.drawLine(xo, oy, xo, modernFootCy);
					g.setColor(Color.RED);
					g.drawLine(xo, modernFootCy, xo, cy);
					lastSignalUp = false;
				}
			}
			
			// These are the levels the next reversal test compares against.
			if (bar.isVisible()) {
				lastLow = bar.getLow();
			} else {
				lastOpen = bar.getOpen();
			}
			modernFoot = bar.isVisible();
		}
		
		backupStyle.apply(g);
	}
		
	@Override
	public void drawOverlay(Graphics2D g, int wo, int ho, int w, int h, int margin) {
	}
	
}
