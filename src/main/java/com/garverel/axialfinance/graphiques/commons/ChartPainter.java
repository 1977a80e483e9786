/*
 * Abstract base for painters that draw into a ChartPanel. It keeps the chart, a font and a set of
 * row sizes derived from the chart's font ratio, several date formats and the current scale mode.
 * Subclasses implement paint and may override paintExtra. After the chart's font ratio changes,
 * refresh must be called so the sizes are recomputed.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public abstract class ChartPainter {
	
	protected ChartPanel chart;
	/**
	 * These are the sizes for ratio 1.0, and initSizes overwrites them in the constructor.
	 */
	protected int labelWidth = 13, rowHeight = 23, textHeight = 18, lineHeight = 24;
	protected Font font = FontFactory.getDefaultFont();
	protected Font labelFont = FontFactory.getDefaultFont();

    protected DateFormat dayFormat = new SimpleDateFormat("d");
    protected DateFormat yearFormat = new SimpleDateFormat("yyyy");
    protected DateFormat shortYearFormat = new SimpleDateFormat("yy");
    protected DateFormat monthYearFormat = new SimpleDateFormat("MMM yy");
    protected DateFormat monthSlashYearFormat = new SimpleDateFormat("MM/yyyy");
    protected DateFormat dayMonthFormat = new SimpleDateFormat("d MMM");
    protected DateFormat monthFormat = new SimpleDateFormat("MMM");
    protected DateFormat monthNumberFormat = new SimpleDateFormat("MM");
    protected DateFormat defaultDateFormat =  DateFormat.getDateInstance(DateFormat.FULL);
    protected DateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");
    protected DateFormat dottedDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    protected DateFormat longDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    
    /**
     * Shared by all painters: 1 px dashes separated by 3 px gaps.
     */
    protected static Stroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 1, 3 }, 0.0f);
	
	/**
	 * The index corresponding to the current scale mode.
	 */
	protected int scaleMode = ChartPanel.initialIndex;
	
	/**
	 * Named after the concrete subclass, because getClass() is evaluated on the actual instance.
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());
	
	public ChartPainter(ChartPanel chart) {
		this.chart = chart;
		initSizes();
	}

	public void setScaleMode(int mode) {
		this.scaleMode = mode;
	}
	
	public void refresh() {
		initSizes();
	}
	
	protected Color getBaseColor() {
		return chart.getBackgroundColor();
	}
	
	public abstract void paint(Graphics2D g2, int left, int top, boolean printing) throws Exception;
	
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void paintExtra(Graphics2D g2, int left, int top, ChartType type) throws Exception {
	}
	
    protected void drawVerticalLine(Graphics2D g2d, Color color, double x, int top, int bottom) {
		g2d.setColor(color);
		int newX = (int)Math.round(x);
		// The line ends at bottom - 1, so bottom is exclusive, and x is rounded, so 10.5 lands on
		// column 11. The stroke is then reset to a default BasicStroke, discarding any stroke the
		// caller had set.
		g2d.drawLine(newX, top, newX, bottom - 1);
		g2d.setStroke(new BasicStroke());
    }
    
	private void initSizes() {
		font = FontFactory.scaledFont(chart.getFontRatio(), 0.92f);
		labelFont = font;
		float ratio = chart.getFontRatio();
		// The ratio is compared by exact float equality with five literals, and any other value,
		// 1.0 included, gets 13/23/18. Example: 1.4f gives labelWidth 15, rowHeight 29, textHeight
		// 21 and lineHeight 30.
		if (ratio == 1.2f) {
			labelWidth = 14; rowHeight = 27; textHeight = 20;
		} else if (ratio == 1.4f) {
			labelWidth = 15; rowHeight = 29; textHeight = 21;
		} else if (ratio == 1.6f) {
			labelWidth = 15; rowHeight = 31; textHeight = 23;
		} else if (ratio == 1.8f) {
			labelWidth = 17; rowHeight = 33; textHeight = 25;
		} else if (ratio == 2.0f) {
			labelWidth = 18; rowHeight = 36; textHeight = 27;
		} else {
			labelWidth = 13; rowHeight = 23; textHeight = 18;
		}
		lineHeight = rowHeight + 1;
	}
}
