/*
 * Draws a rectangle spanned by an object's two chart points, with a faint fill, a 4×4 grid and two
 * fans of diagonal lines from its left corners. draw maps both points to pixels, passes them to
 * drawGrid, and then records the two pixel corners in the chart's object-points map under the
 * object. drawGrid changes the Graphics2D composite, stroke, antialiasing and style, and resets
 * the composite, stroke and antialiasing before it returns.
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
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GridRectangle extends Drawing {
	public GridRectangle(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
		super(g2d, og, cp);
	}
	
	@Override
	public void draw() {
		List points = graphique.getPoints();
		// Any other point count draws nothing and leaves the object's map entry as it was.
		if (points.size() != 2)
			return;
		List final_points = new ArrayList();
		PointObjet p1 = (PointObjet) points.get(0);
		PointObjet p2 = (PointObjet) points.get(1);
		int x1 = PointMapper.toPixelX(chart, p1, graphique.getPeriodicite());
		int y1 = (int) Math.round(chart.getRenderer().valueToPosition(
				p1.getYValue()));
		Point point1 = new Point(x1, y1);
		int x2 = PointMapper.toPixelX(chart, p2, graphique.getPeriodicite());
		int y2 = (int) Math.round(chart.getRenderer().valueToPosition(
				p2.getYValue()));
		Point point2 = new Point(x2, y2);
		final_points.add(new Point(x1, y1));
		final_points.add(new Point(x2, y2));
		drawGrid(point1, point2);
		chart.getObjectPoints().put(graphique, final_points);
	}
	
	private void drawGrid(Point point1, Point point2) {
		graphique.getStyle().apply(graphics);
		// The corners may arrive in any order, so the top-left comes from the smaller coordinates
		// and the size from absolute differences. For example, (100,50) and (40,90) give origin
		// (40,50), width 60 and height 40.
		Point2D origin = new Point2D.Double(Math.min(point1.getX(), point2
				.getX()), Math.min(point1.getY(), point2.getY()));
		double width = Math.abs(point2.getX() - point1.getX());
		double height = Math.abs(point2.getY() - point1.getY());
		Rectangle2D.Double square = new Rectangle2D.Double(origin.getX(), origin
				.getY(), width, height);
		graphics.draw(square);

		// Day-by-day mode skips the 10% fill, and opacity is restored right after so later strokes
		// are not faded.
		if (!PlatformInfo.isDayByDay()) {
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					0.1f));
			graphics.fill(square);
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					1f));
		}

		graphics.setStroke(new BasicStroke());
		// Three inner lines are drawn each way, at the quarters, at half opacity. With width 60
		// from x=40, the verticals fall at 55, 70 and 85.
		double div = 4;
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.5f));
		for (int i = 1; i <= div - 1; i++) {
			int x = (int) (origin.getX() + width / div * i);
			graphics.drawLine(x, (int) origin.getY(), x, (int) (origin.getY() + height));

			int y = (int) (origin.getY() + height / div * i);
			graphics.drawLine((int) origin.getX(), y, (int) (origin.getX() + width), y);
		}

		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The style is applied again so the diagonal fans are not drawn with the default stroke
		// set for the grid.
		graphique.getStyle().apply(graphics);
		// The first fan starts at the top-left corner and ends on the right edge at 1/4 and 1/2 of
		// the height, then at the bottom-right corner, then on the bottom edge at half and a
		// quarter of the width.
		graphics.drawLine((int) origin.getX(), (int) origin.getY(), (int) (origin
				.getX()
				+ width), (int) (origin.getY() + 1d * height / 4));
		graphics.drawLine((int) origin.getX(), (int) origin.getY(), (int) (origin
				.getX()
				+ width), (int) (origin.getY() + 2d * height / 4));
		graphics.drawLine((int) origin.getX(), (int) origin.getY(),
				(int) (origin.getX() + width), (int) (origin.getY() + height));
		graphics.drawLine((int) origin.getX(), (int) origin.getY(), (int) (origin
				.getX()
				+ width / 2), (int) (origin.getY() + height));
		graphics.drawLine((int) origin.getX(), (int) origin.getY(), (int) (origin
				.getX()
				+ width / 4), (int) (origin.getY() + height));

		// The second fan starts at the bottom-left corner and ends on the right edge at 3/4 and
		// 1/2 of the height below the top, then at the top-right corner, then on the top edge at
		// half and a quarter of the width.
		graphics
				.drawLine((int) origin.getX(), (int) (origin.getY() + height),
						(int) (origin.getX() + width), (int) (origin.getY() + 3d
								* height / 4));
		graphics
				.drawLine((int) origin.getX(), (int) (origin.getY() + height),
						(int) (origin.getX() + width), (int) (origin.getY() + 2d
								* height / 4));
		graphics.drawLine((int) origin.getX(), (int) (origin.getY() + height),
				(int) (origin.getX() + width), (int) origin.getY());
		graphics.drawLine((int) origin.getX(), (int) (origin.getY() + height),
				(int) (origin.getX() + width / 2), (int) origin.getY());
		graphics.drawLine((int) origin.getX(), (int) (origin.getY() + height),
				(int) (origin.getX() + width / 4), (int) origin.getY());
		// Stroke and antialiasing go back to their defaults so later painting on this Graphics2D
		// does not inherit them.
		graphics.setStroke(new BasicStroke());
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

	}
}
