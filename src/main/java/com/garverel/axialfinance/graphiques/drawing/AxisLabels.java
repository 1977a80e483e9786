/*
 * Writes value labels along the left of each indicator pane. drawAllLabels turns antialiasing on,
 * visits each pane index that holds an indicator, and turns it off when done. For each pane,
 * drawSeriesLabels spaces values evenly from the series level to its threshold in step-count
 * steps. The widest formatted value fixes a right-aligned column, and when the pane is too short
 * to fit every label, only every other one is drawn.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorOverlayPainter;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.text.DecimalFormat;

public class AxisLabels {
	
	public static void drawAllLabels(Graphics2D g, ChartPanel chart) {
		// Mode Antialising
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());		
		
		int graphCount = chart.getGraphCount();
		
		for (int i = 0; i < graphCount; i++) {
			IndicatorWrapper w = chart.getPanes().getIndicatorOrNull(i);
			
			if (w != null) {
				// Indicator indices are 0-based while pane numbers are 1-based.
				AxisLabels.drawSeriesLabels(w, chart, g, i + 1);
			}
		}
		
		// Mode Antialising off
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,	RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
	}	
	
	private static void drawSeriesLabels(IndicatorWrapper serie, ChartPanel chart, Graphics2D g, int graphNumber) {		
		int h = chart.getPaneHeight(graphNumber);
		
		// Panes 20 px tall or less get no labels.
		if (h <= 20)
			return;

		double min = serie.getLevel();
		double max = serie.getThreshold();
		
		g.setColor(chart.getTextColor());
		g.setFont(FontFactory.createFont(chart.getFontRatio()));
		boolean percent = serie.getChart().isPercent();
		
		int limitedTicks = serie.getChart().getStepCount();		
		
		// The label column is at least 20 px wide, even for short values.
		double width = 20.0;
		
		// Calcul de la longueur la plus grande
		for (int i = 0; i <= limitedTicks; i++) {
			// i=0 gives min and i=limitedTicks gives max. For example, min 0, max 100 and 4 steps
			// give 0, 25, 50, 75, 100.
			double numvalue = min - ((min - max) * i) / limitedTicks;
			
			String value = AxisLabels.formatValue(numvalue, percent);
			TextLayout tmpw = new TextLayout(value, g.getFont(), g.getFontRenderContext());			
			width = Math.max(width, tmpw.getBounds().getWidth());			
		}
		
		TextLayout tl = new TextLayout("99.99", g.getFont(), g.getFontRenderContext());
		double height = tl.getBounds().getHeight();
		
		// This uses integer division. For example, h=200 with 5 steps gives 40 px per step, which
		// must exceed 1.4 label heights. A step count of 0 throws ArithmeticException here.
		boolean all = h / limitedTicks > height * 1.4;
		
		// priceToY results are shifted up by the top of pane 1.
		int oListBase = chart.getPaneTop(1);
		
		PriceScale scale = chart.newPaneView(graphNumber);
		
		for (int i = 0; i <= limitedTicks; i++) {
			int j = 0;
			
			// When not all labels fit, only odd step indices are drawn.
			if (!all)
				j = 1;
			
			if (all || i % 2 == j) {
				// calculate coordinate
				double numvalue = min - ((min - max) * i) / limitedTicks;			
				String value = IndicatorOverlayPainter.formatValue(numvalue, percent);			
				TextLayout tlmaxlayout = new TextLayout(value, g.getFont(), g.getFontRenderContext());				
				// Each label is right-aligned in the column with a 3 px margin, and its baseline
				// sits 5 px below the value's y.
				g.drawString(value, (int)(3 + width - tlmaxlayout.getBounds().getWidth()), 5 + scale.priceToY(numvalue) - oListBase);
			}
		}		
	}
	
	private static DecimalFormat percentFormat = new DecimalFormat("##0.## %");
	private static DecimalFormat integerFormat = new DecimalFormat("#,###,###,###");
	private static DecimalFormat oneDecimalFormat = new DecimalFormat("#,###,###,###.#");
	private static DecimalFormat twoDecimalFormat = new DecimalFormat("#,###,###,###.##");
	private static DecimalFormat threeDecimalFormat = new DecimalFormat("#,###,###,###.###");
	private static DecimalFormat kiloFormat = new DecimalFormat("#,###,###,###.# K");
	private static DecimalFormat millionFormat = new DecimalFormat("0.# M");
	
	/**
	 * Checks run in order from the percent flag up to the largest range. The percent pattern
	 * multiplies by 100, so 0.05 becomes "5 %". Under 10,000 one decimal is kept, under a million
	 * none, and under ten million the value is shown in thousands (2,500,000 becomes "2,500 K").
	 * Anything larger is shown in millions (12,000,000 becomes "12 M").
	 */
	private static String formatValue(double value, boolean isPercent) {
		if (isPercent)
			return percentFormat.format(value);
		
		if (Math.abs(value) < 10000.0)
			return oneDecimalFormat.format(value);
		
		if (Math.abs(value) < 1000000.0)
			return integerFormat.format(value);		
		
		if (Math.abs(value) < 10000000.0)
			return kiloFormat.format(value / 1000.0);
		
		return millionFormat.format(value / 1000000.0);
	}
	
}
