/*
 * Draws a triangle through an object's three points, or a single segment when there are exactly
 * two. Any other count draws nothing. Points are mapped to pixels and collected for hit-testing,
 * which is registered after drawing. When the alert is active, an alert label is drawn at the
 * third vertex. Outside day-by-day mode the outline is also filled at 10% opacity.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

public class TrianglePainter extends Drawing {

	public TrianglePainter(Graphics2D g, ObjetGraphique graphique, ChartPanel chart) {
		super(g, graphique, chart);
	}

	@Override
	public void draw() {		
		List<PointObjet> vp = graphique.getPoints();		
		
		// Other point counts return before any hit-test points are registered.
		if (vp.size() != 2 && vp.size() != 3)
			return;	
		
		PointObjet p0 = vp.get(0);		
		PointObjet p1 = vp.get(1);		
		PointObjet p2 = vp.size() == 3 ? vp.get(2) : null;
		
		List<Point> points = new ArrayList<Point>();
		
		int x0 = PointMapper.toPixelX(chart, p0, graphique.getPeriodicite());		
		int y0 = (int)Math.round(chart.getRenderer().valueToY(p0.getYValue()));
		Point point0 = new Point(x0, y0);
		points.add(new Point(x0, y0));
		
		int x1 = PointMapper.toPixelX(chart, p1, graphique.getPeriodicite());		
		int y1 = (int)Math.round(chart.getRenderer().valueToY(p1.getYValue()));
		Point point1 = new Point(x1, y1);
		points.add(new Point(x1, y1));
		
		Point point2 = null;
		
		if (p2 != null) {
			int x2 = PointMapper.toPixelX(chart, p2, graphique.getPeriodicite());		
			int y2 = (int)Math.round(chart.getRenderer().valueToY(p2.getYValue()));
			point2 = new Point(x2, y2);
			points.add(new Point(x2, y2));
		}
		
		graphique.getStyle().apply(graphics);
		
		// Mode antialising		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);		
		
		if (p2 != null)
			drawTriangle(point0, point1, point2);
		else
			drawSegment(point0, point1);
		
		// The stroke and antialiasing are reset so later drawing starts from defaults.
		graphics.setStroke(new BasicStroke());        		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// A label needs both a third vertex and an active alert.
		if (point2 != null && graphique.isAlertActive()) {
			drawAlertLabel(point2, graphique.getAlertDaily());
		}
		
		chart.getObjectPoints().put(graphique, points);		
	}	
	
	private void drawTriangle(Point point0, Point point1, Point point2) {
		// A triangle whose vertices all lie left of x=0 is skipped. Partly visible triangles are
		// still drawn.
		if (point0.x < 0 && point1.x < 0 && point2.x < 0)
			return;
		
		Polygon triangle = new Polygon();
		triangle.addPoint((int)point0.getX(), (int)point0.getY());
		triangle.addPoint((int)point1.getX(), (int)point1.getY());
		triangle.addPoint((int)point2.getX(), (int)point2.getY());	

		graphics.draw(triangle);

		if (!PlatformInfo.isDayByDay()) {
			// The fill goes over the outline at 10% alpha, and the composite is then set back to
			// opaque.
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
			graphics.fill(triangle);      
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
	}
	
}
