/*
 * Draws one series as vertical bars in an overlay pane, from a baseline to each visible value. The
 * bar colour depends on the style's ChartType: the value's sign, the sign plus whether the value
 * grew, or whether the price tick rose. drawOverlay walks the visible bars in order, keeping the
 * previous x, y and tick to choose colours and skip hidden bars, and drawBar paints each bar. draw
 * does nothing, so only the overlay path renders.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class HistogramRenderer extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int x, int y, int width, int height) {
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int width, int height, int seriesIndex) {

		if (!style.isVisible()) {
			return;
		}

		PriceScale ps = chart.newPaneView(seriesIndex);

		LineStyle saved = new LineStyle(g);
		style.apply(g);

		// Dividing by the transform's x scale keeps the outline about one device pixel wide when
		// the graphics is scaled.
		g.setStroke(new BasicStroke((float) (1.0 / g.getTransform().getScaleX())));

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Bar width is the floored bar spacing minus 2, clamped to 1..50: a spacing of 7.6 gives
		// 5, and a spacing of 2.5 gives 1.
		int barWidth = (int) Math.min(50, Math.max(Math.floor(chart.getScale().getBarSpacing()) - 2, 1));

		// This seeds the rise/fall tests with the tick just before the first visible bar, or tick
		// 0 when the view starts at 0. It is null when there are no ticks.
		Tick previousTick = chart.getTicks().count() > 0 ? chart.getTicks().get(startIndex > 0 ? startIndex - 1 : 0) : null;
		int previousX = 0;
		int previousY = 0;
		// Smaller y is higher on screen, so the baseline sits at the larger of 0 and lower in
		// price terms; bars start at zero whenever zero is in range.
		int yZero = Math.min(ps.priceToY(0.0), ps.priceToY(lower));

		Color c = style.getColorMono();
		Color colUp = null;
		Color colDown = null;
		Color blendUp = null;
		Color blendDown = null;

		if (style.getForm() == ChartType.HISTO_BI_SIGN_VAR) {
			// Faded colours are used for bars whose value moved back toward zero: the base colours
			// blended with the background, at 0.4 on a light background and 0.5 on a dark one.
			float alpha = ColorUtils.isLight(GraphColorPalette.getBackgroundColor(chart)) ? 0.4f : 0.5f;
			colUp = GraphColorPalette.getAdaptiveColor();
			blendUp = ColorUtils.blend(GraphColorPalette.getBackgroundColor(chart), colUp, alpha);
			colDown = GraphColorPalette.getAlertColor();
			blendDown = ColorUtils.blend(GraphColorPalette.getBackgroundColor(chart), colDown, alpha);
		}

		// Pure black or pure white style colours are swapped when the background has the same
		// darkness, so the bars stay visible.
		if (GraphColorPalette.isBackgroundDark(chart) && Color.BLACK.equals(c)) {
			c = Color.WHITE;
		} else if (!GraphColorPalette.isBackgroundDark(chart) && Color.WHITE.equals(c)) {
			c = Color.BLACK;
		}

		int size = chart.getTicks().count();

		// Boucle sur tout l'Ã©cran
		for (int i = startIndex; i <= endIndex; i++) {
			int currentX = timeScale.toX(i);
			double previousValue = getValue(i - 1);
			double currentValue = getValue(i);
			int currentY = ps.priceToY(currentValue);

			Tick tick;
			// Bars past the last tick reuse the previous tick, so the price-based forms keep the
			// last known direction.
			if (i < size) {
				tick = chart.getTicks().get(i);
			} else {
				tick = previousTick;
			}

			// A bar is drawn only when its value is at or above lower and it either moves to a new
			// pixel column or rises above what was last drawn in this column. previousX and
			// previousY still advance for skipped bars.
			if (currentValue >= lower && (currentX > previousX || currentY < previousY)) {

				Color col;
				Color sig;
				int startX = currentX - barWidth / 2;

				switch (style.getForm()) {
				case HISTO_BI_SIGN:
					col = currentValue == 0 ? Color.BLACK : (currentValue > 0 ? (GraphColorPalette.getAdaptiveColor()) : (GraphColorPalette.getAlertColor()));
					sig = col.darker();
					break;
				case HISTO_BI_SIGN_VAR:
					if (currentValue == 0)
						col = Color.BLACK;
					else if (currentValue > 0)
						col = previousValue > currentValue ? blendUp : colUp;
					else
						col = previousValue < currentValue ? blendDown : colDown;
					sig = col.darker();
					break;
				case HISTO_UNI_VAR_PRICE:
					// A null colour marks a rising tick. drawBar then fills with the background
					// and outlines in c, which gives a hollow bar.
					col = tick == null || tick.isHausse(previousTick) ? null : c;
					sig = c;
					break;
				default:
					if (style.getForm() == ChartType.HISTO_BI_VAR_PRICE) {
						col = tick != null && !tick.isHausse(previousTick) ? (GraphColorPalette.getAlertColor()) : (GraphColorPalette.getAdaptiveColor());
						sig = col.darker();
					} else {
						col = style.getColorMono();
						sig = col.darker();
					}
					break;
				}

				drawBar(g, startX, yZero, currentY, barWidth, col, sig);
			}
			previousX = currentX;
			previousY = currentY;
			previousTick = tick;
		}

		saved.apply(g);

	}

	/**
	 * Covers the span between y1 and y2. One-pixel bars become a line and wider ones a filled
	 * rectangle; the outline is added for hollow bars or widths above 2.
	 */
	private void drawBar(Graphics2D g, int x, int y1, int y2, int barWidth, Color c, Color signature) {
		int yStart = Math.min(y2, y1);
		int yEnd = Math.abs(y1 - y2);

		g.setColor(c == null ? GraphColorPalette.getBackgroundColor(chart) : c);

		if (barWidth == 1) {
			g.drawLine(x, yStart, x, yStart + yEnd);
		} else {
			g.fillRect(x, yStart, barWidth, yEnd);
		}

		if (signature != null && (c == null || barWidth > 2)) {
			g.setColor(signature);
			g.drawRect(x, yStart, barWidth, yEnd);
		}
	}

}
