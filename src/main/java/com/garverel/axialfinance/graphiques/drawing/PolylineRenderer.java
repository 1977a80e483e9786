/*
 * Draws an object as straight segments joining consecutive anchor points in a given chart pane,
 * using the pane's price scale for y and PointMapper for x. Each segment is clipped to a rectangle
 * bounded by the indicator's maximum and minimum values and the chart's drawable width before it
 * is drawn. The unclipped pixel anchors are stored in the chart's object-point map.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.commons.LineRectClipper;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ColorSettingsPanel;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class PolylineRenderer
{
	public static void drawSegments(IndicatorWrapper indicatorWrapper,
									Graphics2D graphics,
									ObjetGraphique graphique,
									ChartPanel chart,
									int pane)
	{
		if (chart == null) return;

		PriceScale ps = chart.newPaneView(pane);

		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Use shape style
		graphique.getStyle().apply(graphics);

		List<PointObjet> points = graphique.getPoints();
		List<Point> movedPoints = new ArrayList<>();
		// The loop runs once per segment, so zero or one anchor draws nothing and stores an empty
		// list. Each pass records its start point and the last pass also its end point, so n
		// anchors give n stored points.
		for (int index = 0; index < points.size() - 1; index++)
		{
			PointObjet obj = graphique.getPoints().get(index);
			int x1 = PointMapper.toPixelX(chart, obj, graphique.getPeriodicite());
			int y1 = ps.priceToY(obj.getYValue());

			PointObjet obj1 = graphique.getPoints().get(index + 1);
			int x2 = PointMapper.toPixelX(chart, obj1, graphique.getPeriodicite());
			int y2 = ps.priceToY(obj1.getYValue());

			movedPoints.add(new Point(x1, y1));
			if (index == points.size() - 2)
			{
				movedPoints.add(new Point(x2, y2));
			}

			// Draw only line part that is within scrollable chart
			Line2D.Double line2D = clipSegment(indicatorWrapper, chart, pane, x1, y1, x2, y2);
			// A null result from the clipper draws nothing for this segment.
			if (line2D != null)
			{
				graphics.draw(line2D);
			}
		}

		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setStroke(new BasicStroke());

		// Save screen positions of the object's points
		chart.getObjectPoints().put(graphique, movedPoints);
	}

	private static Line2D.Double clipSegment(IndicatorWrapper indicatorWrapper,
											 ChartPanel chart,
											 int pane,
											 int x1, int y1, int x2, int y2)
	{
		// The bounds are rebuilt for every segment from a fresh pane view.
		PriceScale ps = chart.newPaneView(pane);
		int topY = ps.priceToY(indicatorWrapper.getIndicator().getMaxValue());
		int bottomY = ps.priceToY(indicatorWrapper.getIndicator().getMinValue());

		// The rectangle starts at the default thickness and stops before the saved right spacing;
		// for example, a graph width of 800, thickness 2 and spacing 60 give x=2 and w=736.
		int x = ColorSettingsPanel.defaultThickness;
		int w = chart.getGraphWidth()  - ColorSettingsPanel.defaultThickness - chart.getSavedSpacing();
		int y = topY;
		int height = bottomY - topY;

		Rectangle2D.Double priceChartBounds = new Rectangle2D.Double(x, y, w, height);
		Line2D.Double line1 = new Line2D.Double(x1, y1, x2, y2);
		LineRectClipper clipper = new LineRectClipper();
		return clipper.clipLine(priceChartBounds, line1);
	}
}
