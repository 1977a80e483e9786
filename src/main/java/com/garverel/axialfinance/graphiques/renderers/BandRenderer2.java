/*
 * Draws three series as plain lines and a two-colored translucent band between a fourth and a
 * fifth series. draw gives each of the first three series to its own LineSeriesPlot, set up with
 * this indicator's chart, scale and index range. drawFilledBand then shifts the band series
 * forward by the "Periode Mt" parameter and builds four parallel polygons from them. It strokes
 * the two edges and fills the gap through clipping, so each side of a crossing gets a different
 * color. The graphics style is captured before the band and reapplied after it.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.chart.TimeScale;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;

/**
 * Trois séries tracées, plus une bande remplie entre deux autres séries.
 */
public class BandRenderer2 extends IndicatorBase
{
	@Override
	public void draw(Graphics2D g, int x, int y, int w, int h)
	{
		// séries
		List upper = seriesArray[0];
		List lower = seriesArray[1];
		List sma = seriesArray[2];
		List min = seriesArray[3];
		List max = seriesArray[4];

		// dessin séries
		drawSeries(g, upper, styles[0]);
		drawSeries(g, lower, styles[1]);
		drawSeries(g, sma, styles[2]);
		drawFilledBand(g, min, styles[3], max, styles[4]);
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int w, int h, int margin)
	{
	}

	private void drawSeries(Graphics2D g, List series, LineStyle s)
	{
		// Each series gets a new plot, so the three lines are drawn independently. Each plot is
		// drawn from origin 0,0 over the chart's graph width and available height.
		PlotRenderer renderer = new LineSeriesPlot();
		renderer.setValues(series);
		renderer.setChart(chart);
		renderer.setStyle(s);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex, endIndex);
		renderer.draw(g, 0, 0, chart.getGraphWidth(), chart.getAvailableHeight());
	}

	/**
	 * Trace les deux séries et remplit la zone entre elles, chaque côté dans la couleur de sa série.
	 */
	private void drawFilledBand(Graphics2D g, List lower, LineStyle lowerStyle, List upper,
			LineStyle upperStyle)
	{
		int offset = 0;

		// max holds the pixel of the renderer's minimum value and min the pixel of its maximum
		// value. The polygons are closed against these two edges.
		double high = chart.getRenderer().getMaxValue();
		double low = chart.getRenderer().getMinValue();
		int max = (int) Math.round(chart.getRenderer().toPixel(low));
		int min = (int) Math.round(chart.getRenderer().toPixel(high));
		LineStyle saved = new LineStyle(g);
		TimeScale s = chart.getScale();
		// zone de remplissage
		Polygon p0 = createPolygon(endIndex - startIndex + 3);
		Polygon p00 = createPolygon(endIndex - startIndex + 3);
		Polygon p1 = createPolygon(endIndex - startIndex + 3);
		Polygon p11 = createPolygon(endIndex - startIndex + 3);
		// The value at index i is drawn at bar i + period, so the loop starts period bars early.
		// With period 26 and startIndex 100, i runs from 74, and its first point lands on bar 100.
		int period = parameters.getInt("Periode Mt");

		for (int i = startIndex - period; i <= endIndex; i++)
		{
			if (hasValueAt(lower, i) && hasValueAt(upper, i))
			{
				int x = s.getBarPosition(i + period);
				int yp0 = offset + toPixel(((Number) lower.get(i)).doubleValue());
				int yp1 = offset + toPixel(((Number) upper.get(i)).doubleValue());

				// A point is skipped when both x and the lower pixel repeat the previous one. All
				// four polygons receive the same points, so their npoints stay equal and n below
				// is valid for each of them.
				if (p0.npoints == 0 || (x != p0.xpoints[p0.npoints - 1])
						|| (yp0 != p0.ypoints[p0.npoints - 1]))
				{
					p0.addPoint(x, yp0);
					p00.addPoint(x, yp0);
					p1.addPoint(x, yp1);
					p11.addPoint(x, yp1);
				}
				if (p1.npoints != 0 && (x == p1.xpoints[p1.npoints - 1])
						&& (yp1 != p1.ypoints[p1.npoints - 1]))
				{
				}
			}
		}
		int n = p0.npoints;
		// Fewer than two points cannot form a line or an area.
		if (n <= 1) return;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(lowerStyle.getColorMono());
		g.drawPolyline(p0.xpoints, p0.ypoints, p0.npoints);
		g.setColor(upperStyle.getColorMono());
		g.drawPolyline(p1.xpoints, p1.ypoints, p1.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// fermeture du polygone
		p0.addPoint(p0.xpoints[n - 1], min);
		p0.addPoint(p0.xpoints[0], min);
		p00.addPoint(p0.xpoints[n - 1], max);
		p00.addPoint(p0.xpoints[0], max);
		p1.addPoint(p1.xpoints[n - 1], max);
		p1.addPoint(p1.xpoints[0], max);
		p11.addPoint(p1.xpoints[n - 1], min);
		p11.addPoint(p1.xpoints[0], min);
		// remplissage
		Shape originalClip = g.getClip();
		g.setColor(lowerStyle.getColorMono());
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillAlpha()));
		// Filling p1 inside p0 colors, in the lower series' color, only the stretches where the
		// upper series has the higher value. The second fill covers the stretches where it has the
		// lower value.
		g.setClip(p0);
		g.fillPolygon(p1.xpoints, p1.ypoints, p1.npoints);
		g.setClip(originalClip);
		// Opacity and clip are reset after each fill so that the next drawing is unaffected.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
		g.setColor(upperStyle.getColorMono());
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillAlpha()));
		g.setClip(p11);
		g.fillPolygon(p00.xpoints, p00.ypoints, p00.npoints);
		g.setClip(originalClip);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
		// restauration
		saved.apply(g);
	}

	private Polygon createPolygon(int n)
	{
		Polygon polygon = new Polygon();
		polygon.xpoints = new int[n];
		polygon.ypoints = new int[n];
		return polygon;
	}

	/**
	 * Returns 0.20 on a dark background and 0.40 otherwise.
	 */
	private float fillAlpha()
	{
		float alpha;
		if (GraphColorPalette.isBackgroundDark(chart))
		{
			alpha = 0.20f;
		}
		else
		{
			alpha = 0.40f;
		}
		return alpha;
	}

	/**
	 * Rounds the renderer's fractional pixel to the nearest integer; for example, 120.5 becomes
	 * 121.
	 */
	protected int toPixel(double value)
	{
		return (int) Math.round(chart.getRenderer().toPixel(value));
	}
}
