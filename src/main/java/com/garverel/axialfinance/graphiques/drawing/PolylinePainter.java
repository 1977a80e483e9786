/*
 * Draws a segment between an object's first two points in the given pane. When a third point
 * exists, it draws a second segment from that point with the same length and direction, pointing
 * back. Prices map through a per-pane view and dates through PointMapper. The hit-test points are
 * registered, and the stroke and antialiasing reset, only when three points exist.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class PolylinePainter {

	public static void drawPolyline(Graphics2D g, ObjetGraphique graphique, ChartPanel chart, int graphNumber) {		
		// A null chart draws nothing. The object must otherwise hold at least two points.
		if (chart == null)
			return;

		 PriceScale view = chart.newPaneView(graphNumber);
		
		List<Point> points = new ArrayList<Point>();
		
		int x1;
		int y1;
		int x2;
		int y2;		
		
		// Mode antialising
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
		// Style de la ligne
		graphique.getStyle().apply(g);	
		
		List<PointObjet> vp = graphique.getPoints();
		
		// Premier point
		PointObjet p1 = vp.get(0);
		x1 = PointMapper.toPixelX(chart, p1, graphique.getPeriodicite());
		y1 = view.priceToY(p1.getYValue());
		
		// Second point
		PointObjet p2 = vp.get(1);
		points.add(new Point(x1, y1));
		
		x2 = PointMapper.toPixelX(chart, p2, graphique.getPeriodicite());
		y2 = view.priceToY(p2.getYValue());
		
		Line2D ligne = new Line2D.Double(x1, y1, x2, y2);
		g.draw(ligne);
		
		points.add(new Point(x2, y2));
		
		// With two points the method returns here, after the first segment.
		if (vp.size() < 3)
			return;
		
		// Troisieme point		
		PointObjet p3 = vp.get(2);
		
		int x3 = PointMapper.toPixelX(chart, p3, graphique.getPeriodicite());
		int y3 = view.priceToY(p3.getYValue());
		
		points.add(new Point(x3, y3));
		
		// The second segment runs from p3 by the reverse of the p1→p2 vector. For example,
		// p1(10,50), p2(30,40) and p3(10,80) end it at (-10,90).
		ligne = new Line2D.Double(x3, y3, x3 - (x2 - x1), y3 - (y2 - y1));
		g.draw(ligne);
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);        
		g.setStroke(new BasicStroke());
		
		chart.getObjectPoints().put(graphique, points);		
	}
	
}
