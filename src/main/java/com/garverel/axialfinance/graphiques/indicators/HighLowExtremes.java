/*
 * Marks the bar with the highest high and the bar with the lowest low in the chart's visible
 * range. calculateFrom scans the scale's min to max index and records the two bar indices in
 * fields. paint later reads those indices, looks the bars up again and draws a translucent circle
 * at each price. Markers appear only after calculateFrom has run, since both indices start at -1.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

/**
 * Highlights the highest high and the lowest low of the visible range of a chart.
 *
 */
public class HighLowExtremes extends BaseIndicator {
	/**
	 * Bar index of the lowest low, or -1 when none is recorded; paint skips a marker whose index
	 * is -1.
	 */
	private int lowIndex = -1;
	private int highIndex = -1;

	public HighLowExtremes() {
		code = "HLI";
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[] {};
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle[] styles = { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.CANDLE_UNI,
				getDefaultColor(), 1.0f, LineStyle.DASH0) };
		return styles;
	}

	@Override
	public ChartType[] getLineTypes(int index) {
		ChartType[] types = { ChartType.CANDLE_UNI };
		return types;
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres params, int index) {
		this.chart = chart;
		this.priceData = chart.getTicks();
		lowIndex = -1;
		highIndex = -1;

		// Compute the points to highlight
		double high = 0, low = Double.MAX_VALUE;
		// Both bounds are inclusive. Because the tests use >= and <=, ties go to the later bar:
		// with highs 10, 12, 12 highIndex lands on the third bar. Since high starts at 0,
		// highIndex stays -1 when every high in range is negative.
		for (int i = chart.getScale().getMinIndex(); i <= chart.getScale().getMaxIndex(); i++) {
			final Tick tick = priceData.getTick(i);
			if (tick.getHigh() >= high) {
				high = tick.getHigh();
				highIndex = i;
			}
			if (tick.getLow() <= low) {
				low = tick.getLow();
				lowIndex = i;
			}
		}
	}

	@Override
	public void paint(ChartPanel panel, Graphics2D graphics, Parametres params, GraphIndicatorFormat range) {
		// Price data and price scale are taken from the panel at paint time instead of being kept
		// from calculateFrom.
		priceData = panel.getTicks();
		priceScale = panel.getRenderer();
		final TimeScale scale = panel.getScale();
		final LineStyle style = range.getLineStyle();

		if (lowIndex >= 0) {
			// We flag the lowest value...
			Tick tick = priceData.getTick(lowIndex);
			if (tick != null) {
				drawMarker(graphics, scale.getBarPosition(lowIndex), toPixel(tick.getLow()), style);
			}
		}
		if (highIndex >= 0) {
			// We flag the highest value...
			Tick tick = priceData.getTick(highIndex);
			if (tick != null) {
				drawMarker(graphics, scale.getBarPosition(highIndex), toPixel(tick.getHigh()), style);
			}
		}
	}

	private void drawMarker(Graphics2D g, int xCoord, int yCoord, LineStyle style) {
		g.setColor(style.getColorMono());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The 12 by 12 box spans xCoord-5 to xCoord+7 and yCoord-6 to yCoord+6, so the circle is
		// centred at (xCoord+1, yCoord).
		final Rectangle2D.Double rect = new Rectangle2D.Double(xCoord - 5, yCoord - 6, 12, 12);
		g.draw(new Arc2D.Double(rect, 0, 360, Arc2D.OPEN));
		// The outline is drawn opaque, then the fill is drawn at 30% opacity. The composite and
		// antialiasing are reset afterwards so later drawing on the same Graphics2D does not
		// inherit them.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g.fill(new Arc2D.Double(rect, 0, 360, Arc2D.OPEN));
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
