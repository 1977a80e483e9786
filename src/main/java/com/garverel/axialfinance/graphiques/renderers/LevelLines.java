/*
 * Draws five series each as one straight segment joining their first and last present values, the
 * third series in the first style and the other four in the second, with antialiasing on only
 * while they are drawn; drawOverlay does nothing.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

public class LevelLines extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int x0, int y0, int w, int h) {
		List<Double> hla0 = seriesArray[0];
		List<Double> hla1 = seriesArray[1];
		List<Double> res0 = seriesArray[2];
		List<Double> res1 = seriesArray[3];
		List<Double> fib = seriesArray[4];
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		drawSpan(g, res0, styles[0]);
		drawSpan(g, hla0, styles[1]);
		drawSpan(g, hla1, styles[1]);
		drawSpan(g, res1, styles[1]);
		drawSpan(g, fib, styles[1]);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	@Override
	public void drawOverlay(Graphics2D g, int wo, int ho, int w, int h, int margin) {
	}

	/**
	 * Draws a straight line from the first to the last non-null value of the series.
	 */
	private void drawSpan(Graphics2D g, List<Double> imprecaties, LineStyle style) {
		// Both scans stop at a non-null entry; with all entries null they end on nulls, and with
		// an empty list son1 is -1, so the reads below throw and the catch skips the series.
		int son0 = 0, son1 = imprecaties.size()-1;
		for (int n = 0; n < imprecaties.size(); n++) {
			son0 = n;
			if (imprecaties.get(n) != null) { break; }
		}
		for (int n = imprecaties.size()-1; n >= 0; n--) {
			son1 = n;
			if (imprecaties.get(n) != null) { break; }
		}
		
		try {
			int x0 = PointMapper.xOfIndex(chart, son0);
			int y0 = toPixelY(imprecaties.get(son0));
			int x1 = PointMapper.xOfIndex(chart, son1);
			int y1 = toPixelY(imprecaties.get(son1));
			
			// The style is swapped in only around drawLine and restored right after.
			LineStyle backupStyle = new LineStyle(g);
			style.apply(g);
			g.drawLine(x0, y0, x1, y1);
			backupStyle.apply(g);
		} catch (Exception e) {
			// Series without any value are not drawn
		}
	}

	protected int toPixelY(double algebraicValue) {
		return (int)Math.round(this.chart.getRenderer().valueToY(algebraicValue));
	}
	
}
