/*
 * Draws a multi-segment line through an object's points in order, one segment per consecutive
 * pair, and records each point's pixel position once in the chart's object-points map. A segment
 * is straight when the price axis and the object share the same log setting. Otherwise
 * drawSegmentCurve bends the segment so it follows the object's own scale.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.PriceAxisPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class PolylineDrawer extends Drawing {
	public PolylineDrawer(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
        super(g2d, og, cp);
    }

	@Override
	public void draw() {
        AxisDragController accessor = chart.getRenderer();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphique.getStyle().apply(graphics);
		List points = graphique.getPoints();
		List final_points = new ArrayList();
		for (int i = 0; i < points.size() - 1; i++) {
			PointObjet p1 = (PointObjet) points.get(i);
			PointObjet p2 = (PointObjet) points.get(i + 1);
            Point point1 = p1.toPoint(chart, accessor, graphique.getPeriodicite());
            Point point2 = p2.toPoint(chart, accessor, graphique.getPeriodicite());
			final_points.add(point1);
			// Each pair adds its first point, and the last pair also adds its second, so n points
			// give n entries. With fewer than two points the stored list is empty.
			if (i == points.size() - 2) {
				final_points.add(point2);
            }
			drawSegmentCurve(graphics, chart, accessor, p1, p2, graphique);
		}
		chart.getObjectPoints().put(graphique, final_points);
		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setStroke(new BasicStroke());
	}
	public static void drawSegmentCurve(Graphics2D g2d, ChartPanel chart, AxisDragController axis, PointObjet p1, PointObjet p2, ObjetGraphique og) {
        Point point1 = p1.toPoint(chart, axis, og.getPeriodicite());
        Point point2 = p2.toPoint(chart, axis, og.getPeriodicite());
		int x1 = point1.x;
		int x2 = point2.x;
        // A segment lying wholly left of the graph is skipped.
        if (x1 < 0 && x2 < 0)
            return;
		// isLogMode() ^ !isLog() is true when both flags agree. Equal x also takes the straight
		// path, which keeps the slope below from dividing by zero.
		if ((axis.isLogMode()^!og.isLog()) || x1 == x2) { //Union exclusive or, inverse il faut dessiner une polyline
			g2d.draw(new Line2D.Double(point1, point2));
		} else {
			int n = 20;
			Polygon p = new Polygon();
			p.xpoints = new int[n + 1];
			p.ypoints = new int[n + 1];
			// On a log axis the object is not log, so raw prices are interpolated. On a linear
			// axis, log-scaled prices are interpolated and Math.pow(10, y) maps them back.
			double log1 = (axis.isLogMode()) ? p1.getYValue() : Math.log(p1.getYValue()) / PriceAxisPanel.LN10;
			double log2 = (axis.isLogMode()) ? p2.getYValue() : Math.log(p2.getYValue()) / PriceAxisPanel.LN10;
			double a = (log2 - log1) / (x2 - x1);
			double b = (log1 - a * x1);
			for (int i = 0; i <= n; i++) {
				// Integer arithmetic truncates each sample x: from x1=0 to x2=50, the first step
				// lands on 2, not 2.5.
				double x = x1 + (x2 - x1) * i / n;
				double y = a * x + b;
				// On a log axis, samples at or below zero are dropped, leaving the polyline with fewer vertices.
				if (!axis.isLogMode() || y > 0) {
					int y2 = (int) Math.round(axis.valueToPosition((axis.isLogMode()) ? y : Math.pow(10, y)));
					p.addPoint((int) x, y2);
				}
			}
			g2d.drawPolyline(p.xpoints, p.ypoints, p.npoints);
		}
	}
}
