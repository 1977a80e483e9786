package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Logger;

/**
 * Abstract Indicator class
 *
 */
public abstract class IndicatorBase {
	protected ChartPanel chart;
	protected String title;
	protected List[] seriesArray;
	protected List values;
	protected List secondaryValues;
	protected LineStyle style;
	protected LineStyle[] styles;
	protected double upper;
	protected double lower;
	protected int startIndex;
	protected int endIndex;
	protected GraphIndicatorFormat scale;
	protected Parametres parameters;
	protected String label;
	protected TimeScale timeScale;
	protected Rectangle bounds;
	protected boolean visible = true;
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Draw the chart in the specified room
	 *
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public abstract void draw(Graphics2D g, int x, int y, int w, int h);

	/**
	 * Draw something above all others
	 *
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param value
	 */
	public abstract void drawOverlay(Graphics2D g, int x, int y, int w, int h, int value);

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(List[] series) {
		this.seriesArray = series;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(List values) {
		this.values = values;
	}

	/**
	 * @param values the secondaryValues to set
	 */
	public void setSecondaryValues(List values) {
		this.secondaryValues = values;
	}

	/**
	 * @param style the style to set
	 */
	public void setStyle(LineStyle style) {
		this.style = style;
	}

	/**
	 * @param styles the styles to set
	 */
	public void setStyles(LineStyle[] styles) {
		this.styles = styles;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param min lower border
	 * @param max top border
	 */
	public void setRange(double min, double max) {
		this.upper = max;
		this.lower = min;
	}

	public void setIndexRange(int startIndex, int endIndex) {
		// The range is widened by one bar on each side so lines reach the edges; the end is capped
		// at the last tick index and the start at 0.
		this.endIndex = Math.min(endIndex + 1, this.chart.getTicks().getCount() - 1);
		this.startIndex = Math.max(0, startIndex - 1);
		// With no ticks the cap gives -1, and both ends then collapse to the start, so the range
		// is never inverted.
		if (this.endIndex < this.startIndex) {
			this.endIndex = this.startIndex;
		}
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(GraphIndicatorFormat scale) {
		this.scale = scale;
	}

	/**
	 * @param timeScale the timeScale to set
	 */
	public void setTimeScale(TimeScale timeScale) {
		this.timeScale = timeScale;
	}

	/**
	 * @return the bounds
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @param chart the chart to set
	 */
	public void setChart(ChartPanel chart) {
		this.chart = chart;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(Parametres parameters) {
		this.parameters = parameters;
	}

	/**
	 * Is there a value at the specified index ?
	 *
	 * @param i
	 * @return
	 */
	protected boolean isIndexValid(int i) {
		// Same check as hasTickAt in subclasses: an index is valid only when it is in bounds and
		// the entry is not null.
		if (i < 0 || i >= values.size()) {
			return false;
		}
		return values.get(i) != null;
	}

	/**
	 * Is there a value at the specified index ?
	 *
	 * @param series
	 * @param i
	 * @return
	 */
	protected boolean hasValueAt(List series, int i) {
		if (i < 0 || i >= series.size()) {
			return false;
		}
		return series.get(i) != null;
	}

	/**
	 * Access a value, 0 if missing or out of range
	 *
	 * @param i
	 * @return
	 */
	protected double getValue(int i) {
		Object v = null;
		if (i >= 0 && i < values.size()) {
			v = values.get(i);
		}
		// A missing entry reads as 0, so callers cannot tell a gap from a real zero; elements must
		// be Numbers or the cast fails.
		return (v != null) ? ((Number) v).doubleValue() : 0;
	}

	/**
	 * Access a value of the series, 0 if missing or out of range
	 *
	 * @param i
	 * @return
	 */
	protected double getValue(List serie, int i) {
		Object v = null;
		if (i >= 0 && i < serie.size()) {
			v = serie.get(i);
		}
		return (v != null) ? ((Number) v).doubleValue() : 0;
	}

	/**
	 * Line width depending on the background
	 *
	 * @return
	 */
	protected float getLineWidth() {
		// Thin lines on dark backgrounds and thicker ones on light backgrounds.
		float lineWidth = 0.1f;
		if (!GraphColorPalette.isBackgroundDark(chart)) {
			lineWidth = 0.5f;
		}
		return lineWidth;
	}

}
