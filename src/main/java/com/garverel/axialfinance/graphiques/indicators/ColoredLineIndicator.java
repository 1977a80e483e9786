/*
 * Draws an indicator's value series as one connected line whose segments are coloured by
 * direction. Subclasses implement calculateFrom to fill ticks with values and directions with 1,
 * -1 or other codes. paint then walks ticks in index order, turning each bar index and value into
 * pixels through the chart's time scale and renderer. The style captured from g at entry is
 * reapplied at the end.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.renderers.CloudPainter;
import com.garverel.axialfinance.trading.Parametres;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

public abstract class ColoredLineIndicator extends BaseIndicator {

	/**
	 * Direction per tick index, read by setColorForDirection. The list may be shorter than ticks
	 * or hold nulls; segments at those indices keep the current colour.
	 */
	protected List<Integer> directions = new ArrayList<>();

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle("SPT", ChartType.LINE_BI, GraphColorPalette.getWarningColor(), 2, LineStyle.DASH0) };  //$NON-NLS-1$
	}

	@Override
	public ChartType[] getLineTypes(int count) {
		return new ChartType[] { ChartType.LINE_BI };
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public abstract void calculateFrom(ChartPanel chartPanel, Parametres parametres, int loadStartIndex);

	@Override
	public void paint(ChartPanel chartPanel, Graphics2D g, Parametres parametres, GraphIndicatorFormat plotSettings) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		this.priceScale = chartPanel.getRenderer();
		this.plotSettings = plotSettings;
		this.lineStyles = plotSettings.getLineStyles();

		TimeScale scale = chartPanel.getScale();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		LineStyle initStyle = new LineStyle(g);
		plotSettings.getLineStyle().apply(g);
		int x1 = scale.getBarPosition(0);

		// The first point is anchored at index 0 without the hasTickAt check that later indices
		// get.
		int y1 = (int) Math.round(chartPanel.getRenderer().toPosition(getValueOf(this.ticks, 0)));

		setColorForDirection(g, 0);

		// The cloud covers the whole graph area and is painted before the line, so the line stays
		// on top of it.
		if (plotSettings.getMarker().isEnabled() && plotSettings.getMarker().isVisible()) {
			CloudPainter painter = new CloudPainter();
			painter.setScale(plotSettings);
			painter.setChart(chartPanel);
			painter.draw(g, 0, 0, chartPanel.getGraphWidth(), chartPanel.getAvailableHeight());
		}

		// A skipped index leaves x1/y1 unchanged, so the next drawn segment bridges the gap from
		// the last drawn point.
		for (int i = 1; i < this.ticks.size(); i++) {
			if (!hasTickAt(i))
				continue;

			int x2 = scale.getBarPosition(i);
			int y2 = (int) Math.round(chartPanel.getRenderer().toPosition(getValueOf(this.ticks, i)));

			// The colour comes from the segment's end index. With directions [1, -1], the segment
			// from bar 0 to bar 1 uses the danger colour.
			setColorForDirection(g, i);
			g.drawLine(x1, y1, x2, y2);

			x1 = x2;
			y1 = y2;
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		initStyle.apply(g);
	}

	/**
	 * Only 1 and -1 change the colour. Any other value, a null entry or an index past the end of
	 * the list leaves the colour g already has.
	 */
	private void setColorForDirection(Graphics2D g, int i) {
		if (i < directions.size() && directions.get(i) != null) {
			int dir = directions.get(i);
			if (dir == 1)
				g.setColor(GraphColorPalette.getAdaptiveTextColor());
			else if (dir == -1)
				g.setColor(GraphColorPalette.getDangerColor());
		}
	}
}
