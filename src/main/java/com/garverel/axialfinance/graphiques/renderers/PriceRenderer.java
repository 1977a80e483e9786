/*
 * Draws the first series of Tick values as either a close-price line or candlesticks, depending on
 * the style's ChartType; other forms draw nothing. draw stores the series in values, which the
 * line, candle and hasValueAt code all read. Both paths map bar indices with timeScale and prices
 * with toY, and they skip bars that would land on an already used pixel column or point.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

public class PriceRenderer extends IndicatorBase {

	/**
	 * Threshold on the visible span for antialiasing the line: shorter spans are smoothed, and
	 * longer ones are drawn without smoothing.
	 */
	private int antialiasLimit = 1010;

	@Override
	public void draw(Graphics2D g, int x, int y, int width, int height) {
		
		// values must be set before the drawing helpers run, because they read it rather than
		// seriesArray.
		values = seriesArray[0];
		
		if(values == null || values.isEmpty())
			return;

		if (style.getForm() == ChartType.LINE_UNI) {			
			drawLineSeries(g, x, y, width, height);			
		} else if (style.getForm() == ChartType.CANDLE_UNI || style.getForm() == ChartType.CANDLE_BI) {
			drawCandles(g, x, y, width, height);
		}				
	}

	/**
	 * Draws a line series
	 */
	private void drawLineSeries(Graphics2D g, int x, int y, int width, int height) {

		LineStyle saved = new LineStyle(g);

		// Number of values beyond the last tick; the line extends that many bars past endIndex.
		// Example: 105 values over 100 ticks with endIndex 99 draws up to index 104.
		int missingTicks = Math.max(0, values.size() - chart.getTicks().count());

		Polygon p = new Polygon();

		// The arrays hold one slot per bar in the extended range, while npoints counts only the
		// vertices actually added.
		p.xpoints = new int[(endIndex + missingTicks) - startIndex + 1];
		p.ypoints = new int[(endIndex + missingTicks) - startIndex + 1];

		for (int index = startIndex; index <= (endIndex + missingTicks); index++) {
			if (!hasValueAt(index))
				continue;

			int previousX = timeScale.toX(index);
			int previousY = toY(((Tick) values.get(index)).getClose());

			// Consecutive bars that map to the same pixel add a single vertex.
			if (p.npoints == 0 || previousX != p.xpoints[p.npoints - 1] || previousY != p.ypoints[p.npoints - 1]) {
				p.addPoint(previousX, previousY);
			}
		}

		style.apply(g);

		if ((endIndex + missingTicks) - startIndex < antialiasLimit) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
				
		// An optional dashed stroke 4 pixels wide replaces the style's stroke, and saved.apply
		// restores the original after drawing.
		if (chart.getBooleanSetting("dashed.line", false)) {
			g.setStroke(new BasicStroke(4f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, LineStyle.DASH2, 0.0f));
		}
		
		g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		saved.apply(g);

	}

	/**
	 * Draw simple candles
	 */
	private void drawCandles(Graphics2D g, int x, int y, int width, int height) {
		
		// The body width is stepped down from the bar spacing, so every candle in one pass has the
		// same width.
		int candleSpacing = barWidth();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		int previousX = 0;
		
		for (int index = startIndex; index <= endIndex; index++) {
			
			if (!isIndexValid(index)) {
				continue;
			}

			int currentX = timeScale.toX(index);

			Tick tick = (Tick) values.get(index);
			int maxY = toY(tick.getHigh());
			int minY = toY(tick.getLow());

			Color outlineColor;
			Color fillColor;

			Color c = style.getColorMono();
			
			// A tick is drawn as a full candle only when it moves to a new pixel column; ticks
			// sharing a column with the previous one get only a high-low line in the outline
			// colour. previousX starts at 0, so a first bar at x 0 or less gets just the line.
			if (currentX > previousX) {
				
				// Single-colour candles are hollow when rising: filled with the background on dark
				// backgrounds and with white on light ones.
				if (style.getForm() == ChartType.CANDLE_UNI) {
					
					if (GraphColorPalette.isBackgroundDark(chart)) {
						outlineColor = c;
						fillColor = tick.isHausse() ? GraphColorPalette.getBackgroundColor(chart) : outlineColor;
					} else {
						// On a light background, a black style color or a rising tick gives a
						// black outline.
						outlineColor = (c.getRGB() == Color.BLACK.getRGB() || tick.isHausse()) ? Color.BLACK : c;
						fillColor = tick.isHausse() ? Color.WHITE : c;
					}
					
				} else {					
					// Two-colour candles take the rise or fall colour from the palette.
					fillColor = (tick.isHausse() ? GraphColorPalette.getAdaptiveColor() : GraphColorPalette.getAlertColor());
					
					if (GraphColorPalette.isBackgroundDark(chart)) {
						outlineColor = (width > 0 ? Color.BLACK : fillColor.darker());
					} else {
						outlineColor = fillColor;
					}
				}

				drawCandle(g, outlineColor, fillColor, currentX, candleSpacing, minY, maxY, toY(tick.getOpen()), toY(tick.getClose()));

			} else {
				
				if (style.getForm() == ChartType.CANDLE_UNI) {
					
					if (GraphColorPalette.isBackgroundDark(chart)) {
						outlineColor = c;
						fillColor = tick.isHausse() ? GraphColorPalette.getBackgroundColor(chart) : outlineColor;
					} else {
						outlineColor = (c.getRGB() == Color.BLACK.getRGB() || tick.isHausse()) ? Color.BLACK : c;
						fillColor = tick.isHausse() ? Color.WHITE : c;
					}					
				} else {
					fillColor = (tick.isHausse() ? GraphColorPalette.getAdaptiveColor() : GraphColorPalette.getAlertColor());
					if (GraphColorPalette.isBackgroundDark(chart)) {
						outlineColor = (width > 0 ? Color.BLACK : fillColor.darker());
					} else {
						outlineColor = fillColor;
					}
				}

				g.setColor(outlineColor);
				g.drawLine(currentX, maxY, currentX, minY);
				
			}

			previousX = currentX;
		}
	}
	
	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int width, int height, int seriesIndex) {
	}
	
	/**
	 * Draws the high-low wick, then the open-close body centred on x, then an outline around the
	 * body so it stays visible when the fill matches the background. A tick with equal open and
	 * close gives a zero-height body.
	 */
	private void drawCandle(Graphics2D g, Color outlineColor, Color fillColor, int x, int bodyWidth, int minY, int maxY, int openingY, int closingY) {
		g.setColor(outlineColor);
		g.drawLine(x, maxY, x, minY);

		int startX = x - bodyWidth / 2;
		int startY = Math.min(openingY, closingY);
		int height = Math.abs(closingY - openingY);

		g.setColor(fillColor);
		g.fillRect(startX, startY, bodyWidth, height);

		if (bodyWidth > 0) {
			g.setColor(outlineColor);
			g.drawRect(startX, startY, bodyWidth, height);
		}
	}
	
	/**
	 * Out-of-range indices count as empty, which lets the line loop run past the end of values
	 * without failing.
	 */
	private boolean hasValueAt(int index) {

		if (index < 0 || index >= values.size())
			return false;

		Object value = values.get(index);
		return value != null;
	}

	private int toY(double price) {
		return (int) Math.round(chart.getRenderer().valueToY(price));
	}
	
	/**
	 * Steps the bar spacing down to an even body width from 2 to 18: a spacing of 15 gives 10, a
	 * spacing of 5 gives 4, and anything at or below 4 gives 2.
	 */
	private int barWidth() {
		int width = 0;
		double barSpacing = chart.getScale().getBarSpacing();
		
		if (barSpacing > 30) {
			width = 18;
		} else if (barSpacing > 20) {
			width = 14;
		} else if (barSpacing > 12) {
			width = 10;
		} else if (barSpacing > 8) {
			width = 8;
		} else if (barSpacing > 6) {
			width = 6;
		} else if (barSpacing > 4) {
			width = 4;
		} else
			width = 2;
		
		return width;
	}

}
