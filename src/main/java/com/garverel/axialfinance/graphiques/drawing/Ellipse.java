/*
 * Draws an ellipse from the first two anchor points of an object, after recording their pixel
 * positions for the chart. The ellipse's box spans horizontally from one anchor to the other and
 * vertically twice the y-distance between them, centred on the first anchor's row. When either
 * anchor is selected, a thin line joining the two anchors is drawn as well.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class Ellipse extends Drawing
{
	public Ellipse(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart)
	{
		super(graphics,  graphique,  chart);
	}

	@Override
	public void draw()
	{
		List<PointObjet> points = graphique.getPoints();
		// Fewer than two anchors draws nothing, and anchors after the second are ignored.
		if (points.size() <= 1)
		{
			return;
		}
		PointObjet o1 = points.get(0);
		PointObjet o2 = points.get(1);

		int x1 = PointMapper.toPixelX(chart, o1, graphique.getPeriodicite());
		int x2 = PointMapper.toPixelX(chart, o2, graphique.getPeriodicite());
		int y1 = (int)Math.round(chart.getRenderer().valueToPosition(o1.getYValue()));
		int y2 = (int)Math.round(chart.getRenderer().valueToPosition(o2.getYValue()));

		// Positions are stored before the checks below, so an ellipse that is skipped still keeps
		// its anchor positions.
		List<Point> movedPoints = new ArrayList<>();
		movedPoints.add(new Point(x1, y1));
		movedPoints.add(new Point(x2, y2));

		// Save screen positions of the object's points
		chart.getObjectPoints().put(graphique, movedPoints);

		// Check if ellipse can be drawn
		if ( (x1 == x2) && (y1 == y2) 	)
		{
			return;
		}

		// When both anchors are left of x = 0, nothing is drawn.
		if ( (x1 < 0) && (x2 < 0)	)
		{
			return;
		}

		Rectangle2D.Double bounds;
		// Example: anchors (10,50) and (70,80) give r=30 and the box (10,20,60,60), a circle whose
		// leftmost point is the first anchor while the second sits on a corner of the box.
		final double r = Math.abs( y2 - y1 );

		if ( x1 < x2 )
		{
			// Bounding box of the ellipse
			bounds = new Rectangle2D.Double( (double)x1, y1 - r, (double)(x2 - x1), 2 * r);
		}
		else
		{
			// Go to left side
			bounds = new Rectangle2D.Double(
					(double)x2,
					y1 - r, (double)(x1 - x2), 2 * r);
		}

		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Use shape style
		graphique.getStyle().apply(graphics);

		graphics.draw(new Arc2D.Double(bounds, 0, 360, Arc2D.OPEN));

		// Draw as selected, highlighting shape origins

		if (o1.isSelected() || o2.isSelected())
		{
			Line2D.Double shape = new Line2D.Double();
			shape.setLine(
					new Point(x1, y1),
					new Point(x2, y2));
			LineStyle selectedStyle = new LineStyle(Color.DARK_GRAY, 1f, 2);
			selectedStyle.apply(graphics);
			graphics.draw(shape);
		}

		graphics.setStroke(new BasicStroke());
	}
}
