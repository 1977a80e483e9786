/*
 * Draws an Andrews pitchfork object on the price chart from up to three anchor points converted to
 * screen pixels. With one or two anchors only crosses are shown. With three anchors it draws
 * markers, the B–C base line, a dashed line from A through the midpoint of B–C, two parallels from
 * B and C, optional dashed level lines beyond B and C, and optional text labels. The extension
 * step stores its direction vector in offsetX/offsetY, which the parallel and level-line steps
 * then reuse, so it must run before them. The pixel anchors are finally stored in the chart's
 * object-point map.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class AndrewsPitchfork extends Drawing
{
	/**
	 * Vector from the B–C midpoint to the end of the median extension (x here, y below), set by
	 * drawExtension and added to B, C and each level start to draw lines parallel to the median.
	 */
	private double offsetX;
	private double offsetY;

	// *************************************************

	public AndrewsPitchfork(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart)
	{
		super(graphics,  graphique,  chart);
	}

	// ********************************************************

	@Override
	public void draw()
	{
		// An object placed on daily data is not drawn on an intraday chart, and the reverse.
		if (
				(chart.getPeriodicite().isDaily() && graphique.getPeriodicite().isIntraday()) ||
				(chart.getPeriodicite().isIntraday() && graphique.getPeriodicite().isDaily()))
		{
			return;
		}

		List<PointObjet> points = graphique.getPoints();

		// Any other anchor count draws nothing and leaves the object's stored screen positions
		// unchanged.
		if (points.size() != 1 && points.size() != 2 && points.size() != 3)
		{
			return;
		}

		List<Point> movedPoints = new ArrayList<>();

		// One or two anchors show only as crosses, drawn in whatever colour the graphics context
		// already holds.
		if (points.size() == 1)
		{
			Point move1 = pointAt(points.get(0));
			drawCross(move1);

			movedPoints.add(move1);
		}
		else if (points.size() == 2)
		{
			Point move1 = pointAt(points.get(0));
			drawCross(move1);
			movedPoints.add(move1);

			Point move2 = pointAt(points.get(1));
			drawCross(move2);
			movedPoints.add(move2);
		}
		else if (points.size() == 3)
		{
			Point pointA = pointAt(points.get(0));
			movedPoints.add(pointA);

			Point pointB = pointAt(points.get(1));
			movedPoints.add(pointB);

			Point pointC = pointAt(points.get(2));
			movedPoints.add(pointC);

			// The mono colour set here is used by every part of the three-point drawing, markers
			// and labels included.
			graphics.setColor(graphique.getStyle().getColorMono());

			// Points A, B, C
			drawMarkers(pointA, pointB, pointC);

			// Median (Middle of BC segment)
			Point pointM = midpoint(pointB, pointC);

			// === (B)-(C) Segment (Segment)
			drawBaseLine(pointB, pointC);

			// Extension (Median-(A) Segment (Segment)
			drawExtension(pointA, pointM);

			// Parallels (B and C)
			drawParallels(pointB, pointC);

			// Number of level-line pairs, read from preferences with a default of 2; zero or a
			// negative value draws none.
			int f1 = PreferencesStore.getInstance().getDataConfiguration().getInt("param1andrews", 2);
			for (int level = 1; level <= f1; level++)
			{
				// Level lines parallel to the median [f1]
				drawLevelLines(pointB, pointC, level);
			}

			// Labels are drawn unless the preference is set to false, the default being true.
			if (PreferencesStore.getInstance().getDataConfiguration().getBoolean("param3andrews", true))
			{
				// Labels [f3]
				drawLabels(pointB, pointC);
			}
		}

		// Save screen positions of the object's points
		chart.getObjectPoints().put(graphique, movedPoints);
	}

	// ********************************************************

	private Point pointAt(PointObjet pointObjet)
	{
		// X comes from PointMapper using the object's own periodicity, and Y from the renderer's
		// value-to-pixel mapping, rounded to the nearest pixel.
		int xPos = PointMapper.toPixelX(chart, pointObjet, graphique.getPeriodicite());
		int yPos = (int)Math.round(chart.getRenderer().valueToPosition(pointObjet.getYValue()));
		return new Point(xPos, yPos);
	}

	// ********************************************************

	private void drawBaseLine(Point pointB, Point pointC)
	{
		// Antialiasing is switched on just for this line and off again afterwards, with the stroke
		// reset to a default BasicStroke, so later drawing on the shared graphics starts from that
		// state.
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		graphics.setStroke(new BasicStroke(
				graphique.getStyle().getThickness()));

		graphics.draw(new Line2D.Double(pointB, pointC));

		graphics.setStroke(new BasicStroke());
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawExtension(Point pointA, Point pointMedian)
	{
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		graphics.setStroke(new BasicStroke(graphique.getStyle().getThickness(),
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER,
				10f, /* miter limit */
				LineStyle.DASH2,
				0f ));

		// From Pointm continue over same dx/dy
		double f = 1 + PreferencesStore.getInstance().getDataConfiguration().getDouble("param2andrews", 0);

		// With the default param2andrews of 0, f is 1, which would stop the line at the midpoint,
		// so it is raised to 2 and the line ends at 2·M − A, as far past M as A lies before it.
		if (f <= 1) f = 2; // Force minimum

		// Example: A=(100,300), M=(200,250) and f=2 give the end point (300,200).
		double xpos2 = pointA.getX() + f * (pointMedian.getX() - pointA.getX());
		double ypos2 = pointA.getY() + f * (pointMedian.getY() - pointA.getY());
		Point pointEnd = new Point( (int)Math.round(xpos2), (int)Math.round(ypos2) );

		graphics.draw(new Line2D.Double(pointA, pointEnd));

		// Save positions increments for parallels
		this.offsetX = pointEnd.getX() - pointMedian.getX();
		// Each offset is the rounded end minus the midpoint; the example above gives (100, −50).
		// The values stay set until the next extension is drawn.
		this.offsetY = pointEnd.getY() - pointMedian.getY();

		// Reset stroke
		graphics.setStroke(new BasicStroke());
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawParallels(Point pointB, Point pointC)
	{
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		graphics.setStroke(new BasicStroke(
				graphique.getStyle().getThickness()));

		Point dextreLigneA= new Point();
		// Each parallel starts at B or C and runs in the same length and direction as the median
		// extension beyond M.
		dextreLigneA.setLocation((int)Math.round(pointB.getX() + offsetX), (int)Math.round(pointB.getY() + offsetY));
		graphics.draw(new Line2D.Double(pointB, dextreLigneA));

		Point dextreLigneB = new Point();
		dextreLigneB.setLocation((int)Math.round(pointC.getX() + offsetX), (int)Math.round(pointC.getY() + offsetY));
		graphics.draw(new Line2D.Double(pointC, dextreLigneB));

		graphics.setStroke(new BasicStroke());
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawLevelLines(Point pointB, Point pointC, int level)
	{
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		graphics.setStroke(new BasicStroke(graphique.getStyle().getThickness(),
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER,
				10f, /* miter limit */
				LineStyle.DASH3,
				0f ));

		// Beyond C, along the B-C line
		double xpos_a = pointC.getX() + level * (pointC.getX() - pointB.getX()) / 2;
		// Level k starts k half-lengths of B–C beyond C. With B=(100,200) and C=(140,160), level 1
		// starts at (160,140) and level 2 at (180,120), and each line then runs parallel to the
		// median by the stored offset.
		double ypos_a = pointC.getY() + level * (pointC.getY() - pointB.getY()) / 2;
		Point lineBpos1 = new Point( (int)Math.round(xpos_a), (int)Math.round(ypos_a) );
		Point lineBpos2 = new Point( (int)(lineBpos1.x + offsetX), (int)(lineBpos1.y + offsetY) );
		graphics.draw(new Line2D.Double(lineBpos1, lineBpos2));

		// Beyond B, along the B-C line
		double xpos_b = pointB.getX() + level * (pointB.getX() - pointC.getX()) / 2;
		// Mirror of the step above on the far side of B; with the same example, level 1 starts at
		// (80,220).
		double ypos_b = pointB.getY() + level * (pointB.getY() - pointC.getY()) / 2;
		Point lineCpos1 = new Point( (int)Math.round(xpos_b), (int)Math.round(ypos_b) );
		Point lineCpos2 = new Point( (int)(lineCpos1.x + offsetX), (int)(lineCpos1.y + offsetY) );
		graphics.draw(new Line2D.Double(lineCpos1, lineCpos2));

		// Reset stroke
		graphics.setStroke(new BasicStroke());
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawMarkers(Point pointA, Point pointB, Point pointC)
	{
		drawCross(pointA);
		drawCross(pointB);
		drawCross(pointC);
	}

	/**
	 * Two diagonals reaching 5 pixels either way from the point form a 10×10 pixel X.
	 */
	private void drawCross(Point pointA)
	{
		double ptx = pointA.getX();
		double pty = pointA.getY();

		// Cross centred on the point
		Line2D line = new Line2D.Double();
		line.setLine(ptx - 5, pty - 5, ptx + 5, pty + 5);
		graphics.draw(line);

		line.setLine(ptx - 5, pty + 5, ptx + 5, pty - 5);
		graphics.draw(line);
	}

	// ****************************************************************************

	private void drawLabels(Point pointB, Point pointC)
	{
		graphics.setFont(chart.getFont());
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Points at or below this pixel row, which is the available height less the font margin,
		// get no label, so labels stay inside the price area.
		int avHeight = chart.getAvailableHeight() - chart.getFontMargin();

		// === Median Line
		Point pointM = midpoint(pointB, pointC);

		TextLayout textLayout1 = new TextLayout("ML", graphics.getFont(), graphics.getFontRenderContext());

		// Draw only if inside price chart
		if (pointM.getY() < avHeight)
		{
			// Each label is right-aligned 5 pixels left of its point, with its baseline 5 pixels
			// below it.
			textLayout1.draw(graphics, (float)(pointM.getX() - textLayout1.getBounds().getWidth() - 5), (float)(pointM.getY() + 5));
		}

		// === Label at B
		TextLayout textLayout2 = new TextLayout("MLH", graphics.getFont(), graphics.getFontRenderContext());

		// Draw only if inside price chart
		if (pointB.getY() < avHeight)
		{
			textLayout2.draw(graphics, (float)(pointB.getX() - textLayout2.getBounds().getWidth() - 5), (float)(pointB.getY() + 5));
		}

		// === Label at C
		TextLayout textLayout3 = new TextLayout("MLH", graphics.getFont(), graphics.getFontRenderContext());

		// Draw only if inside price chart
		if (pointC.getY() < avHeight)
		{
			textLayout3.draw(graphics, (float)(pointC.getX() - textLayout3.getBounds().getWidth() - 5), (float)(pointC.getY() + 5));
		}

		// === Level Lines (1, 2, f1)

		int f1 = PreferencesStore.getInstance().getDataConfiguration().getInt("param1andrews", 2);
		for (int level = 1; level <= f1; level++)
		{
			// Level labels use the same positions as drawLevelLines, so this formula must stay in
			// step with that method; one layout serves both the B side and the C side.
			String name = "RL n\u00b0" + level;
			TextLayout textLayout4 = new TextLayout(name, graphics.getFont(), graphics.getFontRenderContext());

			// Beyond C, along the B-C line
			double xpos_a = pointC.getX() + level * (pointC.getX() - pointB.getX()) / 2;
			double ypos_a = pointC.getY() + level * (pointC.getY() - pointB.getY()) / 2;

			int px = (int)Math.round(xpos_a);
			int py = (int)Math.round(ypos_a);
			if (py < avHeight)
			{
				textLayout4.draw(graphics, (float)(px - textLayout4.getBounds().getWidth() - 5), py + 5);
			}

			// Beyond B, along the B-C line
			double xpos_b = pointB.getX() + level * (pointB.getX() - pointC.getX()) / 2;
			double ypos_b = pointB.getY() + level * (pointB.getY() - pointC.getY()) / 2;

			px = (int)Math.round(xpos_b);
			py = (int)Math.round(ypos_b);
			if (py < avHeight)
			{
				textLayout4.draw(graphics, (float)(px - textLayout4.getBounds().getWidth() - 5), py + 5);
			}
		}

		// Only text antialiasing is changed in this method, and it is switched off again here.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	// ****************************************************************

	private Point midpoint(Point point1, Point point2)
	{
		// Halves round upward through Math.round; for example, x values 100 and 141 average to
		// 120.5, which becomes 121.
		int px = (int)Math.round((point1.getX() + point2.getX()) / 2.0);
		int py = (int)Math.round((point1.getY() + point2.getY()) / 2.0);

		return new Point(px, py);
	}

}
