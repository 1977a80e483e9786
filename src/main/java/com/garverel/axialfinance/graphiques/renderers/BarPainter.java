/*
 * Draws each tick as a vertical high-low bar, with a short tick to the right at the close and one
 * to the left at the open. The color is the style's single color, or, when the form is
 * BARCHART_BI, a color chosen by tick.isHausse(). draw derives a bar width from the time scale's
 * bar spacing and a stroke thickness from that width. It then walks startIndex..endIndex, maps
 * prices to pixel rows through toPixelY, and restores the saved graphics style at the end.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class BarPainter extends IndicatorBase {

	@Override
	public void draw(Graphics2D graphics2D, int x, int y, int width, int height) {

		// With no ticks it returns before touching the stroke, hint or color, so nothing needs
		// restoring.
		if(chart.getTicks().size()==0)
			return;

		// Snapshot of the current graphics style, re-applied at the end so the stroke, color and
		// hint set here don't leak into later painters.
		LineStyle savedStyle= new LineStyle(graphics2D);
		int barWidth = barWidth(chart.getScale().getBarSpacing());

		// Thickness follows the bar width. For example, a spacing of 8 gives width 3 and a 1.5
		// stroke; width 1 falls to the default 1.0.
		float thickness = switch (barWidth) {
			case 2 -> 1.25f;
			case 3 -> 1.5f;
			case 4 -> 2.0f;
			default -> 1.0f;
		};
		graphics2D.setStroke(new BasicStroke(thickness));

		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		TimeScale ts =  chart.getScale();
		// Holds the previous bar's x. Starting at 0 means a bar at x 0 or less is drawn without
		// its open and close ticks.
		int px =0;
		for (int i = startIndex; i <=endIndex; i++) {
			if (isIndexValid(i)) {
		      	Tick tick = ((Tick)values.get(i));

		    	Color color = style.getColorMono();
		    	if(style.getForm() == ChartType.BARCHART_BI){
		    		color = tick.isHausse()?GraphColorPalette.getAdaptiveColor():GraphColorPalette.getAlertColor();
		    	}
		    	graphics2D.setColor(color);

				double high = tick.getHigh();
				double low =tick.getLow();
				int barX = ts.getBarPosition(i);
				int y1 = toPixelY(high);
				int y2 = toPixelY(low);
				// When the bar does not move right of the previous one, the bars are crowded onto
				// the same column. Only the high-low line is drawn then, so open and close ticks
				// don't pile up.
				if (barX> px ) {
				int yc = toPixelY(tick.getClose());
				int yo = toPixelY(tick.getOpen());
				graphics2D.drawLine(barX, y1, barX, y2);
				graphics2D.drawLine(barX,yc, barX+barWidth, yc);
				graphics2D.drawLine(barX-barWidth,yo, barX, yo);
				} else {
					graphics2D.drawLine(barX, y1, barX, y2);	// Se superpose
				}
				px = barX;
			}
		}
		savedStyle.apply(graphics2D);
	}

	protected int toPixelY(double value) {
		return (int)Math.round(chart.getRenderer().valueToY(value));
	}

	@Override
	public void drawOverlay(Graphics2D graphics2D, int x, int y, int width, int height, int period) {
	}


	/**
	 * Spacing of 10 or more gives 4, 7 or more gives 3, 4 or more gives 2, and anything less gives
	 * 1; for example, 5.5 gives 2.
	 */
	private int barWidth(double barSpacing) {
		int barWidth = 1;
		if (barSpacing >= 10d) {
			barWidth = 4;
		} else if (barSpacing >= 7d) {
			barWidth = 3;
		} else if (barSpacing >= 4d) {
			barWidth = 2;
		}
		return barWidth;
	}
}
