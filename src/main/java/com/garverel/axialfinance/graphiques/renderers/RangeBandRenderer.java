package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.List;

/**
 * Enveloppe (bande) entre deux séries, remplie ou non.
 */
public class RangeBandRenderer extends IndicatorBase
{
	/**
	 * Set once by the constructor. When it is false, only the two edges are drawn.
	 */
	private boolean fill = true;

	/**
	 * @param fill if true fill polygon
	 */
	public RangeBandRenderer(boolean fill)
	{
		this.fill = fill;
	}

	@Override
	public void draw(Graphics2D g, int x, int y, int w, int h)
	{
		drawRange(g, (List<Double>) this.values.get(0), (List<Double>) this.values.get(1), style);
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int w, int h, int margin)
	{
	}

	private void drawRange(Graphics2D g, List<Double> upper, List<Double> lower, LineStyle style)
	{
		Polygon[] polygons = buildEdges(upper, lower);
		Polygon poly = joinEdges(polygons[0], polygons[1]);
		if (poly.npoints == 0) return;
		LineStyle saved = new LineStyle(g);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(style.getColorMono());
		// The 0.1-opacity fill is also skipped while the chart shows its title.
		if (fill && !chart.isShowTitle())
		{
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
			g.fillPolygon(poly);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		style.apply(g);
		g.drawPolyline(polygons[0].xpoints, polygons[0].ypoints, polygons[0].npoints);
		g.drawPolyline(polygons[1].xpoints, polygons[1].ypoints, polygons[1].npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		saved.apply(g);
	}

	private Polygon[] buildEdges(List<Double> upper, List<Double> lower)
	{
		// Despite their names, polyMin collects the upper series' pixels and polyMax collects the
		// lower series' pixels.
		Polygon polyMax = createPolygon(endIndex - startIndex +1);
		Polygon polyMin = createPolygon(endIndex - startIndex +1);
		// A sentinel x of Integer.MIN_VALUE makes the first bar with a value differ from the last
		// stored x, so that bar is added.
		Point lastMin = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		Point lastMax = new Point(Integer.MIN_VALUE, Integer.MAX_VALUE);
		boolean isInverted = chart.getRenderer().isLogMode();
		for (int i = startIndex; i <= endIndex; i++)
		{
			// Only the upper series is checked, so the lower series must also have a value
			// wherever the upper one does.
			if (this.hasValueAt(upper, i))
			{
				int x = this.timeScale.getBarPosition(i);
				int yMax = toPixel(getValue(upper, i));
				int yMin = toPixel(getValue(lower, i));
				// A logarithmic scale has no position for values at or below zero, so such lower
				// values are pinned to a small positive constant.
				if (isInverted && getValue(lower, i) <= 0)
				{
					yMin = toPixel(1.52587890625e-05);
				}
				// When several bars share one x, the upper edge keeps the smallest pixel y and the
				// lower edge the largest, widening the band to cover them all. For example, upper
				// pixels 120 then 110 at x = 50 leave a single point (50, 110).
				if (x != lastMin.x || yMax < lastMin.y)
				{
					if (x == lastMin.x)
					{
						polyMin.ypoints[polyMin.npoints - 1] = yMax;
					}
					else
					{
						polyMin.addPoint(x, yMax);
					}
					lastMin.x = x;
					lastMin.y = yMax;
				}
				if (x != lastMax.x || yMin > lastMax.y)
				{
					if (x == lastMax.x)
					{
						polyMax.ypoints[polyMax.npoints - 1] = yMin;
					}
					else
					{
						polyMax.addPoint(x, yMin);
					}
					lastMax.x = x;
					lastMax.y = yMin;
				}
			}
		}
		return new Polygon[] { polyMin, polyMax };
	}

	private Polygon createPolygon(int n)
	{
		Polygon polygon = new Polygon();
		polygon.xpoints = new int[n];
		polygon.ypoints = new int[n];
		return polygon;
	}

	private Polygon joinEdges(Polygon polyOne, Polygon polyTwo)
	{
		Polygon result = new Polygon();
		result.xpoints = new int[polyOne.npoints + polyTwo.npoints];
		result.ypoints = new int[polyOne.npoints + polyTwo.npoints];
		// Walking forward along one edge and backward along the other gives a closed outline
		// without a crossing seam.
		for (int i = 0; i < polyOne.npoints; i++)
		{
			result.addPoint(polyOne.xpoints[i], polyOne.ypoints[i]);
		}
		for (int i = polyTwo.npoints - 1; i >= 0; i--)
		{
			result.addPoint(polyTwo.xpoints[i], polyTwo.ypoints[i]);
		}
		return result;
	}

	protected int toPixel(double value)
	{
		return (int) Math.round(chart.getRenderer().toPixel(value));
	}
}
