/*
 * Draws pivot, R1–R3 and S1–S3 levels as horizontal segments with text labels. The seven value
 * series come from seriesArray slots 0 to 6, and the period ticks from slot 7. All eight lists are
 * read at the same index, one index per pivot period. The loop walks from the newest period
 * backwards for NbrTF periods. Each period's segment runs from that period's start x to the start
 * x of the next newer period, and the newest one reaches the right edge of the graph.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.PivotType;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PivotLevelRenderer extends IndicatorBase {

	public PivotLevelRenderer() { }

	@Override
	public void draw(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int bias) {
		if (chart.getTicks().count() == 0) {
			return;
		}
		List<Double> seriesP = seriesArray[0];
		List<Double> seriesR1 = seriesArray[1];
		List<Double> seriesR2 = seriesArray[2];
		List<Double> seriesR3 = seriesArray[3];
		List<Double> seriesS1 = seriesArray[4];
		List<Double> seriesS2 = seriesArray[5];
		List<Double> seriesS3 = seriesArray[6];
		List<Tick> ticks = seriesArray[7];

		drawPivotLabels(g, chart, seriesP, seriesR1, seriesR2, seriesR3, seriesS1, seriesS2, seriesS3, ticks);
	}

	@Override
	public void drawOverlay(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values, int colorIndex) {
	}

	/**
	 * Dessine les niveaux de pivot et leurs etiquettes.
	 */
	private void drawPivotLabels(Graphics2D g, ChartPanel chart, List<Double> seriesP, List<Double> seriesR1, List<Double> seriesR2, 
			List<Double> seriesR3, List<Double> seriesS1, List<Double> seriesS2, List<Double> seriesS3, List<Tick> ticks) {
		// Integer.MIN_VALUE is a sentinel meaning no newer period has been drawn yet.
		int xe = Integer.MIN_VALUE;
		// The "Periode" parameter is turned into a periodicity. Its uppercased symbol becomes the
		// label suffix, as in "R1-" plus that symbol.
		Periodicite pp = PivotType.periodicityAt(parameters.getInt("Periode"));
		String szPeriod = pp.getSymbol().toUpperCase();
		int redondance = parameters.getInt("NbrTF");
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
	    // The loop visits at most NbrTF indices, newest first. For example, 10 ticks and NbrTF 3
	    // give i = 9, 8, 7. When NbrTF exceeds the tick count, the negative indices are skipped
	    // below.
	    for (int i = ticks.size() - 1; i >= (ticks.size() - 1) - redondance + 1; i--) {
	    	if (i < 0) {
	    		continue;
	    	}
	    	Tick tick = ticks.get(i);
	    	if (tick == null) {
	    		continue;
	    	}
	    	Date date = null;
    		// Intraday pivots on an intraday chart use the tick date directly. A longer pivot
    		// period on an intraday chart, or any daily chart, shifts the tick date by getOpen(2)
    		// minutes in the schedule's time zone.
    		if (chart.getPeriodicite().isIntraday()) {
    			if (pp.isIntraday()) {
    				date = tick.getDate();
    			}
    			else {
    				Calendar cl = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
    				cl.setTime(tick.getDate());
    				cl.add(Calendar.MINUTE, chart.getStock().getCurrentSchedule().getOpen(2));
    				date = cl.getTime();
    			}
    		}
    		else if (chart.getPeriodicite().isDaily()) {
				Calendar cl = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
				cl.setTime(tick.getDate());
    			cl.add(Calendar.MINUTE, chart.getStock().getCurrentSchedule().getOpen(2));
    			date = cl.getTime();
    		}
	    	// Maps the period start to an x pixel on the chart's own periodicity with zero offset.
	    	int x = PointMapper.dateToX(chart, date, 0.0, chart.getPeriodicite()); 
	    	// The newest period has no later neighbour, so its segments run to the graph's right
	    	// edge.
	    	if (xe == Integer.MIN_VALUE) {
	    		xe = chart.getGraphWidth();
	    	}
        	drawLevel(g, x, xe, seriesP.get(i), styles[0], "Pivot-" + szPeriod);
	    	drawLevel(g, x, xe, seriesR1.get(i), styles[1], "R1-" + szPeriod);
	    	drawLevel(g, x, xe, seriesR2.get(i), styles[2], "R2-" + szPeriod);
	    	drawLevel(g, x, xe, seriesR3.get(i), styles[3], "R3-" + szPeriod);
	    	drawLevel(g, x, xe, seriesS1.get(i), styles[4], "S1-" + szPeriod);
	    	drawLevel(g, x, xe, seriesS2.get(i), styles[5], "S2-" + szPeriod);
	    	drawLevel(g, x, xe, seriesS3.get(i), styles[6], "S3-" + szPeriod);
	    	// This period's start x becomes the right end of the next, older period's segments.
	    	xe = x;
	    }
	}

	/**
	 * Dessine un niveau de Pivot.
	 */
	private void drawLevel(Graphics2D g, int xs, int xe, double price, LineStyle style, String szlabel) {
	    // A non-positive price marks a level with no value, so nothing is drawn for it.
	    if (price <= 0.0) {
	    	return;
	    }
	    int py = toPixelY(price);
	    if (style.isVisible()) {
	    	// Captures the current graphics style so it can be restored once this level is drawn.
	    	LineStyle oldStyle = new LineStyle(g);
	    	style.apply(g);
	    	// A negative end means the whole segment lies left of the view. The line is skipped
	    	// there, but the label is still drawn.
	    	if (xe >= 0) {
	    		g.drawLine(xs, py, xe, py);
	    	}
	        g.setFont(FontFactory.getLevelLabelFont());
	        TextLayout tLayout = new TextLayout(szlabel, g.getFont(), g.getFontRenderContext());
	        // The label x is clamped to end at xe and never start left of 0 or xs. With xs = -50,
	        // xe = 120 and width 40, x = min(80, 0) = 0. With xs = 100, x = min(80, 100) = 80. The
	        // baseline is 2 pixels above the line.
	        tLayout.draw(g, (float)(Math.min(xe - tLayout.getBounds().getWidth(), Math.max(0,xs))), py - 2);
	    	oldStyle.apply(g);
	    }
	}

	/**
	 * Returns pixel y for value.
	 */
	protected int toPixelY(double value) {
		// Rounds the renderer's fractional y to the nearest pixel row.
		return (int)Math.round(chart.getRenderer().valueToY(value));
    }

}
