/*
 * Abstract base for plots that draw a series in several forms. Subclasses supply the drawing for
 * each form and the index mapping, while the concrete helpers draw polylines and diamond markers
 * and lighten colors. Each drawing helper turns antialiasing on for its shape and back off
 * afterwards.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

public abstract class PlotRenderer extends IndicatorBase
{
	protected abstract void drawBars(Graphics2D g, int x, int y, int width, int height);
	protected abstract void drawArea(Graphics2D g, int x, int y, int width, int height);
	protected abstract void drawCandles(Graphics2D g, int x, int y, int width, int height);
	protected abstract void drawDots(Graphics2D g, int x, int y, int width, int height);
	protected abstract void drawBand(Graphics2D g, int x, int y, int width, int height);
	protected abstract void drawSteps(Graphics2D g, int x, int y, int width, int height);

	protected void drawHighlightedPolyline(Graphics2D g, Polygon poly, boolean highlight)
	{
		// A highlighted polyline is drawn in red; otherwise the palette's adaptive color is used.
		if(!highlight)
		{
			g.setColor(GraphColorPalette.getAdaptiveColor());
		} 
		else
		{
			g.setColor(Color.RED);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	protected abstract int mapIndex(int i, int n, int offset);

	protected void drawDiamond(Graphics2D g, int x, int y)
	{
		// Diamond of radius 2 around (x, y), so about 4 pixels wide and tall.
		GeneralPath gp = new GeneralPath();
		gp.moveTo(x - 2, y);
		gp.lineTo(x, y - 2);
		gp.lineTo(x + 2, y);
		gp.lineTo(x, y + 2);
		gp.closePath();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fill(gp);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	protected Color blendWithWhite(Color c, float f)
	{
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		// Moves each channel toward 255 by 1 - f. f = 0 gives white and f = 1 keeps the color; f =
		// 0.5 with red 100 gives 255 - 0.5 * 155 = 177.5, which is truncated to 177.
		return new Color((int) (255 - (1 - f) * (255 - r)), (int) (255 - (1 - f) * (255 - g)), (int) (255 - (1 - f) * (255 - b)));
	}
}
