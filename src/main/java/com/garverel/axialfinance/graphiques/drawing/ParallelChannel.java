/*
 * Draws a channel from three chart points: a line through the first two, a parallel line through
 * the third, and a faint fill between them. Type 11 keeps the segments as placed, type 19 extends
 * each one to the graph border through extendToBorder, and any other type draws nothing.
 * extendToBorder leaves its line's slope and intercept in the fields, and the alert labels read
 * them. Each alert must therefore run right after the extension of its own line.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class ParallelChannel extends Drawing {
	private double slope; // slope (a)
	private double intercept; // intercept (b)
	public ParallelChannel(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
        super(g2d, og, cp);
    }
	@Override
	public void draw() {
		// The day-by-day platform flag decides whether the first line's offset is added to or
		// subtracted from the third point.
		drawChannel(PlatformInfo.isDayByDay());
	}
	
	public void drawChannel(boolean sensBaissier) {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphique.getStyle().apply(graphics);
		AxisDragController renderer = chart.getRenderer();
		List points = graphique.getPoints();
		if (points.size() < 2)
			return;
		PointObjet p1 = (PointObjet) points.get(0);
		PointObjet p2 = (PointObjet) points.get(1);
		Point point1 = p1.toPoint(chart, renderer, graphique.getPeriodicite());
		Point point2 = p2.toPoint(chart, renderer, graphique.getPeriodicite());
		List final_points = new ArrayList();
		final_points.add(point1);
		final_points.add(point2);
		Point point2_prolonge = null;
		if (graphique.getType() == 11) {
			point2_prolonge = point2;
        } else if (graphique.getType() == 19) {
            point2_prolonge = extendToBorder(point1, point2);
        }
		if (point2_prolonge == null)
			return;
		drawChannelLine(point1, point2_prolonge);
		// With only two points, the first line is drawn but nothing is recorded in the
		// object-points map.
		if (points.size() < 3)
			return;
		// Alertes sur la premiere ligne
		if (graphique.getAlertDaily() != 0 && (graphique.getType() == 11 || graphique.getType() == 19)) {
			// This holds only for type 19 when the line was extended to the right, so slope and
			// intercept still belong to the first line. The label sits 15 pixels left of the graph
			// width, for example at x=785 on an 800-pixel graph.
			if (point2_prolonge.getX() > point2.getX()) {
				int x = chart.getGraphWidth() - 15;
				int y = (int) (x * slope + intercept); // y = ax + b
				drawAlertLabel(new Point(x, y), graphique.getAlertDaily());				
			}
		}
		PointObjet p3 = (PointObjet) points.get(2);
		Point point3 = p3.toPoint(chart, renderer, graphique.getPeriodicite());
		Point point4 = new Point();
		// The fourth point reuses the first line's offset from the third point. With points
		// (10,100), (50,80) and (10,140), the offset is (40,-20), giving (50,120), or (-30,160)
		// when the offset is subtracted.
		if (sensBaissier) {
			point4.setLocation(point3.x - (point2.x - point1.x), point3.y
					- (point2.y - point1.y));
		} else {
			point4.setLocation(point3.x + (point2.x - point1.x), point3.y
					+ (point2.y - point1.y));
		}
		Point point4_prolonge = null;
		if (graphique.getType() == 11) {
			point4_prolonge = point4;
        } else if (graphique.getType() == 19) {
            point4_prolonge = extendToBorder(point3, point4);
		}
		if (point4_prolonge != null) {
			drawChannelLine(point3, point4_prolonge);
			// The vertices follow the quadrilateral's outline. Subtracting the offset reverses the
			// second line's direction, so its two ends are taken in the opposite order.
			if (sensBaissier) {
				fillChannel(graphics, point1, point2_prolonge, point3, point4_prolonge);
			} else {
				fillChannel(graphics, point1, point2_prolonge, point4_prolonge, point3);
			}
		}
		final_points.add(point3);
		chart.getObjectPoints().put(graphique, final_points);

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setStroke(new BasicStroke());
		
		// Alert on last point daily
		if (graphique.getAlertDaily() != 0) {
			if (graphique.getType() == 11) {
				drawAlertLabel(point4, graphique.getAlertDaily());				
            } else if (graphique.getType() == 19) {
                // At this point slope and intercept belong to the second line, set when point3 was
                // extended through point4.
                if (point4_prolonge != null && point4_prolonge.getX() > point3.getX()) {
                    int x = chart.getGraphWidth() - 15;
                    int y = (int) (x * slope + intercept); // y = ax + b
                    drawAlertLabel(new Point(x, y), graphique.getAlertDaily());
                }
                int x = (int) point2.getX();
			}
		}
	}
	
	private void drawChannelLine(Point point1, Point point2) {
		graphique.getStyle().apply(graphics);
		int x1 = (int) point1.getX();
		int y1 = (int) point1.getY();
		int x2 = (int) point2.getX();
		int y2 = (int) point2.getY();
		Line2D.Double line_big = new Line2D.Double(x1, y1, x2, y2);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.draw(line_big);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	private void fillChannel(Graphics2D g2d, Point point1, Point point2,
			Point point3, Point point4) {
		Polygon p = new Polygon();
		p.addPoint((int) point1.getX(), (int) point1.getY());
		p.addPoint((int) point2.getX(), (int) point2.getY());
		p.addPoint((int) point3.getX(), (int) point3.getY());
		p.addPoint((int) point4.getX(), (int) point4.getY());
		// Day-by-day mode skips the 5% fill, and no outline is drawn here.
		if (!PlatformInfo.isDayByDay()) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					0.05f));
			g2d.fill(p);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					1f)); // restore
		}
		
	}
	
	/**
	 * Extends the line from point1 through point2 to x=0, or to the graph width when point2 lies
	 * to the right, and stores slope and intercept. For example, (100,200) and (200,150) give
	 * slope -0.5 and intercept 250, and at width 800 the point (800,-150).
	 */
	private Point extendToBorder(Point point1, Point point2) {
		int x1 = (int)point1.getX();
		int x2 = (int)point2.getX();
		int y1 = (int)point1.getY();
		int y2 = (int)point2.getY();
		if (x1 != x2) {
			slope = (double) (y1 - y2) / (x1 - x2); // calculates the slope (a)
            intercept = y1 - slope * x1; // use one sample to calculate the intercept (b)
			int x_prolonge = 0;
			if (x1 < x2) {
				x_prolonge = chart.getGraphWidth();
			}
			int y_prolonge = (int) (x_prolonge * slope + intercept); // y = ax + b
			return new Point(x_prolonge, y_prolonge);
		} else { // vertical line
			// A vertical line leaves the stored slope and intercept unchanged. It runs to the top
			// when point2 is above point1, otherwise to the available height minus the font
			// margin, and it yields null when it lies outside the graph width.
			if (x1 >= 0 && x1 <= chart.getGraphWidth()) {
                if (y1 > y2)
                    return new Point(x1, 0);
				return new Point(x1, chart.getAvailableHeight()
						- chart.getFontMargin());
			} else
				return null;
		}
		
	}
	
}
