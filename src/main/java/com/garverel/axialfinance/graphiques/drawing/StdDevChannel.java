/*
 * Draws a linear-regression channel between two dated anchors. It fits a regression to the closing
 * prices of the bars between them, moves both anchors onto the fitted line, and draws a dashed
 * centre line with a shaded band a fixed offset above and below it. Subclasses set the band
 * half-width through computeOffset, which receives the bar range and the fitted regression. Each
 * time the channel is drawn, the object's point list is sorted by date and both anchors get new
 * values, dates and a zero delta.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commun.indicators.LinearRegression;
import com.garverel.commons.Tick;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class StdDevChannel extends Drawing
{
	public StdDevChannel(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart)
	{
		super(graphics, graphique, chart);
	}

	@Override
	public void draw()
	{
		// The object is drawn only when it and the chart are both intraday or both not.
		if ( graphique.getPeriodicite().isIntraday() ^ chart.getPeriodicite().isIntraday() )
		{
			return;
		}

		if (graphique.getPoints().size() < 2)
		{
			return;
		}

		AxisDragController renderer = chart.getRenderer();

		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Use shape style
		graphique.getStyle().apply(graphics);

		List<PointObjet> points = graphique.getPoints();
		// Sorting in place reorders the object's own list, so the earlier anchor is always first.
		graphique.getPoints().sort(Comparator.comparing(PointObjet::getDate));

		List<Point> movedPoints = new ArrayList<>();
		PointObjet cb1 = points.get(0);
		PointObjet cb2 = points.get(1);

		// Barre de départ de la régression
		int x1b = findBarIndex(chart, graphique, cb1);

		// Barre de fin de la régression
		int x2b = findBarIndex(chart, graphique,cb2);

		// Éviter les bornes hors zone chargée
		int startBar = Math.max(0, Math.min(x1b, x2b));
		// Clamping keeps both ends inside the loaded ticks; for example, bar indexes −3 and 50
		// with 40 ticks give startBar 0 and endBar 39.
		startBar = Math.min(chart.getTicks().count() - 1, startBar);

		// Éviter les bornes hors zone chargée
		int endBar = Math.max(0, Math.min(chart.getTicks().count() - 1, Math.max(x1b, x2b)));

		// === Linear Regression

		LinearRegression linearRegression1 = new LinearRegression();
		linearRegression1.enableStdDev();

		// Bars with no tick are skipped; x is the bar index and y the close.
		for (int i = startBar; i <= endBar; i++)
		{
			Tick tick = chart.getTicks().tickAt(i);
			if (tick == null)
			{
				continue;
			}
			final double v = tick.getClose();
			linearRegression1.add(i, v);
		}

		// === Standard Deviation

		// Calculate offsets for upper and lower channel lines
		final double offset = computeOffset(startBar, endBar, linearRegression1);

		// The anchors are rewritten to the fitted value and tick date at each clamped end, so
		// after drawing they sit on the regression line at actual bars.
		Tick tck1 = chart.getTicks().tickAt(startBar);
		Tick tck2 = chart.getTicks().tickAt(endBar);

		// Transform to start values
		cb1.setYValue(linearRegression1.predict(startBar));
		cb1.setDate(tck1.getDate());
		cb1.setDelta(0);

		// Transform to end values
		cb2.setYValue(linearRegression1.predict(endBar));
		cb2.setDate(tck2.getDate());
		cb2.setDelta(0);

		Point pointA = cb1.toPoint(chart, renderer, graphique.getPeriodicite());
		Point pointB = cb2.toPoint(chart, renderer, graphique.getPeriodicite());

		movedPoints.add(pointA);
		movedPoints.add(pointB);

		// Center line
		final Stroke stroke = graphics.getStroke();
		// The current style stroke is saved and restored around the dashed 1-pixel centre line, so
		// the band lines are drawn with the object's style.
		graphics.setStroke(
				new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
						1, LineStyle.DASH2, 0));

		// Regression center line
		PolylineDrawer.drawSegmentCurve(graphics, chart, renderer, cb1, cb2, graphique);

		graphics.setStroke(stroke);

		// Bande sur zone de définition du segment

		drawBand(
				new PointObjet(cb1.getDate(), 0, cb1.getYValue() + offset),
				new PointObjet(cb2.getDate(), 0, cb2.getYValue() + offset),
				new PointObjet(cb1.getDate(), 0, cb1.getYValue() - offset),
				new PointObjet(cb2.getDate(), 0, cb2.getYValue() - offset) );

		// The stored pixel positions are those of the anchors after they were moved onto the
		// regression line.
		chart.getObjectPoints().put(graphique, movedPoints);

		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setStroke(new BasicStroke());
	}

	/**
	 * Returns the distance in price units between the centre line and each band line; it is added
	 * to and subtracted from both fitted end values.
	 */
	protected abstract double computeOffset(int x1b, int x2b, LinearRegression linearRegression1);

	private int findBarIndex(ChartPanel chart, ObjetGraphique graphique, PointObjet pointObjet)
	{
		// Converts the anchor to a pixel and then to an approximate bar index, then looks within
		// 20 bars either side for a tick with the anchor's exact date. The last match wins, and
		// with no match the pixel-derived index is returned.
		Point pixelPoint = pointObjet.toPoint(chart, chart.getRenderer(),graphique.getPeriodicite());

		// Convert X-position into Bar Index
		int x1b = PointMapper.toBarIndex(chart, pixelPoint.x);

		// Search exact bar
		for (int i = x1b - 20; i <= x1b + 20; i++)
		{
			Tick tick = chart.getTicks().tickAt(i);
			if (tick == null)
			{
				continue;
			}
			if (tick.getDate().equals(pointObjet.getDate()))
			{
				x1b = i;
			}
		}
		return x1b;
	}

	// ************************************************************

	private void drawBand(PointObjet pt1up, PointObjet pt2up, PointObjet pt1down, PointObjet pt2down)
	{
		AxisDragController renderer = chart.getRenderer();

		Point pt1u = pt1up.toPoint(chart, renderer, graphique.getPeriodicite());
		Point pt2u = pt2up.toPoint(chart, renderer, graphique.getPeriodicite());
		Point pt1d = pt1down.toPoint(chart, renderer, graphique.getPeriodicite());
		Point pt2d = pt2down.toPoint(chart, renderer, graphique.getPeriodicite());

		// X-positions of the band ends
		int x1 = pt1u.x;
		int x2 = pt2u.x;

		// When both band ends are left of x = 0, nothing is drawn.
		if ( (x1 < 0) && (x2 < 0))
		{
			return;
		}

		// When both ends fall in one pixel column, a 10-pixel circle is drawn instead, with its
		// box's top-left at that column and the average of the four y values.
		if ( x1 == x2 )
		{
			// Vertical segment
			int y = (pt1u.y + pt2u.y + pt1d.y + pt2d.y) / 4;
			graphics.drawArc( x1, y, 10, 10, 0, 360);
			return;
		}

		Polygon band = new Polygon();
		Polygon hiBand = new Polygon();
		Polygon lowBand = new Polygon();

		// On a linear scale four corners are enough, ordered upper left, upper right, lower right,
		// lower left so the outline does not cross itself.
		if (!renderer.isLogMode())
		{
			// Add points for upper band and inverse lower band
			hiBand.xpoints = new int[2];
			hiBand.ypoints = new int[2];
			hiBand.addPoint(pt1u.x, pt1u.y);
			hiBand.addPoint(pt2u.x, pt2u.y);

			lowBand.xpoints = new int[2];
			lowBand.ypoints = new int[2];
			lowBand.addPoint(pt2d.x, pt2d.y);
			lowBand.addPoint(pt1d.x, pt1d.y);

			band.xpoints = new int[4];
			band.ypoints = new int[4];
			band.addPoint(pt1u.x, pt1u.y);
			band.addPoint(pt2u.x, pt2u.y);
			band.addPoint(pt2d.x, pt2d.y);
			band.addPoint(pt1d.x, pt1d.y);
		}
		else
		{
			// Sample the upper and lower band lines so they follow the log scale
			int n = 20;
			// On a log scale a straight price line becomes a curve, so each band line is sampled
			// at 21 evenly spaced pixel columns, with the value linear in pixel x.
			double dx = x2 - x1;
			hiBand.xpoints = new int[(n + 1)];
			hiBand.ypoints = new int[(n + 1)];
			lowBand.xpoints = new int[(n + 1)];
			lowBand.ypoints = new int[(n + 1)];
			band.xpoints = new int[(2*(n + 1))];
			band.ypoints = new int[(2*(n + 1))];

			final double u1 = pt1up.getYValue();
			final double u2 = pt2up.getYValue();
			// For example, x1=100, x2=300, u1=10 and u2=20 give a slope of 0.05 per pixel and an
			// intercept of 5, so column 200 maps to the value 15.
			final double sa = (u2 - u1) / dx;
			final double sb = u1 - sa * x1;

			// Skip points with zero or negative values
			for (int i = 0; i <= n; i++)
			{
				final double px = x1 + i * dx / n;
				final double py = sa * px + sb;
				// Values of zero or less have no log position and are left out.
				if (py > 0)
				{
					int y = (int)Math.round(renderer.valueToPosition(py));
					band.addPoint((int)px, y);
					hiBand.addPoint((int)px, y);
				}
			}

			final double l1 = pt1down.getYValue();
			final double l2 = pt2down.getYValue();
			final double la = (l2 - l1) / dx;
			final double lb = l1 - la * x1;

			// Reverse order so that the band polygon closes back to its start
			for (int i = n; i >= 0; i--)
			{
				final double px = x1 + i * dx / n;
				final double py = Math.max(1e-5, la * px + lb);
				if (py > 0)
				{
					int y = (int)Math.round(renderer.valueToPosition(py));
					band.addPoint((int)px, y);
					lowBand.addPoint((int)px, y);
				}
			}
		}

		// Draw the band lines
		graphics.drawPolyline(hiBand.xpoints, hiBand.ypoints, hiBand.xpoints.length);
		// The outlines are drawn first, then the band is filled at 5% opacity and the composite is
		// reset to fully opaque.
		graphics.drawPolyline(lowBand.xpoints, lowBand.ypoints, lowBand.xpoints.length);

		// Fill shaded band
		graphics.setComposite(
				AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.05f));
		graphics.fill(band);

		graphics.setComposite(
				AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 1f));
	}
}
