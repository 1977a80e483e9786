/*
 * Draws one stacked vertical bar per index, rising from the pixel row of zero. drawOverlay reads
 * five series and maps them through a pane price scale. It shifts each stacked value by the pixel
 * height of the segment beneath it, giving open, then the fifth series, then close, then low,
 * outward from zero; the first series is mapped without a shift. drawBar then fills the segments
 * or, for narrow bars, draws two lines; draw does nothing.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

/**
 * Draws five series as stacked bars.
 */
public class Candles extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int wo, int ho, int w, int h) {
	}

	
	
	@Override
	public void drawOverlay(Graphics2D g, int wo, int ho, int w, int h, int margin) {
		List<Double> hours = seriesArray[0];
		List<Double> lows = seriesArray[1];
		List<Double> opens = seriesArray[2];
		List<Double> closes = seriesArray[3];
		List<Double> times = seriesArray[4];
		
		PriceScale ps = chart.newPaneView(margin);
		LineStyle backupStyle = new LineStyle(g);
		
		// Keep zero inside the value range
		if (upper < 0 && lower < 0) { // Only negative values
			upper = 0; 
		} else if (upper > 0 && lower > 0) { // Only positive values
			lower = 0; 
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		int barWidth = barWidth();
		int barYZero = ps.priceToY(0.0);
		
		for (int n=startIndex; n<=endIndex; n++) {
			int x = timeScale.toX(n);
			
			int yT = ps.priceToY(getValue(hours, n));
			int yO = ps.priceToY(getValue(opens, n));
			
			// Each series is stacked on top of the previous one
			int yTi = ps.priceToY(getValue(times, n)) + (yO - barYZero);
			int yC = ps.priceToY(getValue(closes, n)) + (yTi - barYZero);
			int yL = ps.priceToY(getValue(lows, n)) + (yC - barYZero);
			
			drawBar(g, barYZero, x, yT, yO, yTi, yC, yL, barWidth);
		}
		
		backupStyle.apply(g);
	}

	private void drawBar(Graphics2D g, int barYZero, int x, int yT, int yO, int yTi, int yC, int yL, int barWidth) {
		int w = barWidth;
		int x0 = x - w/2;
		Color shadowColor; // outline color
		if (GraphColorPalette.isBackgroundDark(chart)) {
			shadowColor = Color.BLACK;
		} else {
			shadowColor = Color.WHITE;
		}
		
		// The two middle segments are translucent, more so on dark backgrounds.
		float alphaValue;
		if (GraphColorPalette.isBackgroundDark(chart)) {
			alphaValue = 0.25f;
		} else {
			alphaValue = 0.40f;
		}
		
		// Bars wider than 2 px get four filled segments and outlines; narrower ones get only an
		// adaptive line from the first series to yTi and an alert line from yTi to zero.
		if (barWidth > 2) {
			g.setColor(GraphColorPalette.getAdaptiveColor());
			// Fill heights use Math.abs, so a bar that goes below zero still gets a positive
			// height, measured from the upper of the two y values.
			g.fillRect(x0, Math.min(yT, yC), w-1, Math.abs(yC - yT));
			
			g.setColor(GraphColorPalette.getAdaptiveColor().brighter().brighter());
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaValue));
			g.fillRect(x0, Math.min(yC, yTi), w-1, Math.abs(yTi - yC));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.f));
			
			g.setColor(GraphColorPalette.getAlertColor().brighter().brighter());
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaValue));
			g.fillRect(x0, Math.min(yTi, yO), w-1, Math.abs(yO - yTi));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.f));
			
			g.setColor(GraphColorPalette.getAlertColor());
			g.fillRect(x0, Math.min(yO, barYZero), w-1, Math.abs(barYZero - yO));
			
			g.setColor(shadowColor); // Black or white according to background luminosity
			g.drawLine(x0, yC, x0+w-1, yC);
			g.drawLine(x0, yTi, x0+w-1, yTi);
			g.drawLine(x0, yO, x0+w-1, yO);
			// The outline frames the whole span from the first series down to zero.
			g.drawRect(x0, Math.min(yT, barYZero), w-1, Math.abs(barYZero - yT));
		} else {
			g.setColor(GraphColorPalette.getAdaptiveColor());
			g.drawLine(x0, yT, x0, yTi);
			g.setColor(GraphColorPalette.getAlertColor());
			g.drawLine(x0, yTi, x0, barYZero);
		}
	}

	/**
	 * Bar width in pixels, chosen from the horizontal spacing between bars.
	 */
	protected int barWidth() {
		// A spacing of 10 px gives width 8; 4 px or less keeps 2, which selects the line-only
		// drawing in drawBar.
		int w = 2;
		double deltaPx = chart.getScale().getBarSpacing();
		if (deltaPx > 30) {
			w = 18;
		} else if (deltaPx > 20) {
			w = 14;
		} else if (deltaPx > 12) {
			w = 10;
		} else if (deltaPx > 8) {
			w = 8;
		} else if (deltaPx > 6) {
			w = 6;
		} else if (deltaPx > 4) {
			w = 4;
		}
		return w;
	}
	
}
