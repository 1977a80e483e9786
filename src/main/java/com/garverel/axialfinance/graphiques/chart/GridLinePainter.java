package com.garverel.axialfinance.graphiques.chart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.commun.ui.StrokeLinePainter;

/**
 * Paints horizontal grid lines at evenly spaced prices, taking the step count from the format's
 * decimals.
 */
public class GridLinePainter {
	protected int stepCount;
	protected Stroke dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
			new float[] { 1, 3 }, 0.0F);
	private StrokeLinePainter dashRenderer = StrokeLinePainter.createHorizontal(dashStroke);

	public void setStepCount(GraphIndicatorFormat format) {
		stepCount = format.getDecimals();
	}

	public void drawGridLines(Graphics2D g, ChartPanel chart, int w, int h, int index) {
		if (chart.isInverted()) {
			g.setColor(chart.getBorderColor());
			boolean dashed = chart.isLegendDisplayed();
			PriceScale paneData = chart.newPaneView(index);
			// Draws stepCount + 1 lines, both price bounds included; with stepCount 4 and prices
			// 10..20 the lines fall at 10, 12.5, 15, 17.5, 20. A step count of zero draws a
			// single line at the minimum price.
			for (int i = 0; i <= stepCount; i++) {
				int y = paneData.priceToY(paneData.getMinPrice() + (stepCount == 0 ? 0
						: (paneData.getMaxPrice() - paneData.getMinPrice()) * i / stepCount));
				if (dashed) {
					dashRenderer.paint(g, 0, y, w);
				} else {
					g.drawLine(0, y, w, y);
				}
			}
		}
	}
}
