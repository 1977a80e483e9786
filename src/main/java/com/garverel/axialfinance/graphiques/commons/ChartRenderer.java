/*
 * Static drawing helpers for the chart panel. They cover arrow shapes built as closed paths and
 * drawn through one shared fill/outline routine, a centred text label, a fixed four-colour series
 * palette, and horizontal extents taken from the pixel position of the last tick.
 * drawLastTickMarker uses several of them together: it looks at where the last close falls
 * vertically, then draws an arrow and the marker icon at the opposite edge. The helpers change the
 * Graphics2D colour, font, stroke and antialiasing hint, so callers should set these again after
 * calling them.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.alerts.Alert;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * Outils de rendu divers pour le graphe, worker class
 */
public class ChartRenderer {
	
	/**
	 * Series palette for getSeriesColor: index 0 is green, 1 blue, 2 red, 3 this orange.
	 */
	private static Color GREEN_COLOR = new Color(33, 161, 17);
	private static Color RED_COLOR = Color.RED;
	private static Color BLUE_COLOR = Color.BLUE;
	private static Color ORANGE_COLOR = new Color(228, 150, 0);

	/**
	 * A one-element dash array gives 2-unit dashes separated by 2-unit gaps; drawPath uses this
	 * stroke only for unfilled dashed arrows.
	 */
	private static float[] DASH_PATTERN = new float[]{ 2.0f };
	private static BasicStroke DASHED_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, DASH_PATTERN, 0.0f);

	/**
	 * Tip at (x, y), head widening to 8 px wide 10 px above the tip, then a 2 px shaft up to 26 px
	 * above; e.g. x=50, y=100 puts the head base at y=90 and the shaft top at y=74.
	 */
	public static void drawUpArrow(Graphics2D g, Color couleur, int x, int y, boolean remplir, boolean pointille) {
		g.setColor(couleur);
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x - 4, y - 10);
		path.lineTo(x - 1, y - 10);
		path.lineTo(x - 1, y - 26);
		path.lineTo(x + 1, y - 26);
		path.lineTo(x + 1, y - 10);
		path.lineTo(x + 4, y - 10);
		path.closePath();
		drawPath(g, path, remplir, pointille);
	}

	/**
	 * Centres the text on x using its measured width (a 40 px label at x=100 starts at 80) with
	 * the baseline at y + arrowLength; exceptions from measuring or drawing inside the try are
	 * swallowed.
	 */
	public static void drawLabel(Graphics2D g, Color couleur, String label, int x, int y, int arrowLength) {
		g.setFont(FontFactory.getDefaultFont());
		g.setColor(couleur);
		TextLayout tl = new TextLayout(label, g.getFont(), g.getFontRenderContext());
		try {
			g.drawString(label, (int)(x - tl.getBounds().getWidth() / 2.0), y + arrowLength);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Vertical mirror of drawUpArrow: the tip stays at (x, y) and the head and shaft extend
	 * downward to y+10 and y+26.
	 */
	public static void drawDownArrow(Graphics2D g, Color couleur, int x, int y, boolean remplir, boolean pointille) {
		g.setColor(couleur);
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x - 4, y + 10);
		path.lineTo(x - 1, y + 10);
		path.lineTo(x - 1, y + 26);
		path.lineTo(x + 1, y + 26);
		path.lineTo(x + 1, y + 10);
		path.lineTo(x + 4, y + 10);
		path.closePath();
		drawPath(g, path, remplir, pointille);
	}

	/**
	 * When remplir is set, pointille is ignored: the shape is filled without antialiasing, then
	 * outlined with antialiasing over the fill. Otherwise only an antialiased outline is drawn,
	 * dashed if requested, with the stroke reset to the default afterwards. Antialiasing is left
	 * off in every case.
	 */
	private static void drawPath(Graphics2D g, GeneralPath path, boolean remplir, boolean pointille) {
		if (remplir) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.fill(path);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.draw(path);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (pointille) {
				g.setStroke(DASHED_STROKE);
			}
			g.draw(path);
			if (pointille) {
				g.setStroke(new BasicStroke());
			}
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * Any index outside 0..3, including negatives, falls back to black.
	 */
	public static Color getSeriesColor(int serie) {
		switch (serie) {
			case 0: return GREEN_COLOR;
			case 1: return BLUE_COLOR;
			case 2: return RED_COLOR;
			case 3: return ORANGE_COLOR;
			default: return Color.BLACK;
		}
	}

	/**
	 * Right edge is the last tick's pixel plus 20, or the graph width when there are no ticks; the
	 * left edge is 75% of it, e.g. last tick at 400 gives [315, 420].
	 */
	public static int[] getLimitBounds(ChartPanel graph) {
		int lastX = graph.getGraphWidth();
		if (graph.getTicks().size() > 0) {
			int lastIndex = graph.getTicks().size() - 1;
			lastX = graph.getScale().toPixel(lastIndex) + 20;
		}
		int left = (int)(lastX * 0.75);
		return new int[]{ left, lastX };
	}

	/**
	 * A 30 x 18 px box whose right side touches the left limit bound and which is centred
	 * vertically on valueY (valueY-9 to valueY+9).
	 */
	public static Rectangle2D.Double getLabelBounds(ChartPanel graph, int valueY) {
		int width = 30;
		int[] bounds = getLimitBounds(graph);
		return new Rectangle2D.Double(bounds[0] - width, valueY - 9, width, 18);
	}

	/**
	 * Same right edge as getLimitBounds but starts at 66% of it, e.g. 420 gives [277, 420].
	 */
	public static int[] getCompactBounds(ChartPanel graph) {
		int lastX = graph.getGraphWidth();
		if (graph.getTicks().size() > 0) {
			int lastIndex = graph.getTicks().size() - 1;
			lastX = graph.getScale().toPixel(lastIndex) + 20;
		}
		int left = (int)(lastX * 0.66);
		return new int[]{ left, lastX };
	}

	/**
	 * Gray 2-on/2-off dashed line across the getLimitBounds span; the stroke is reset to the
	 * default afterwards, but the colour stays gray.
	 */
	public static void drawHorizontalGuide(Graphics2D g, int y, ChartPanel graph) {
		int[] bounds = getLimitBounds(graph);
		g.setColor(Color.GRAY);
		float[] pattern = new float[]{ 2.0f, 2.0f };
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, pattern, 0.0f));
		g.draw(new Line2D.Double(bounds[0], y, bounds[1], y));
		g.setStroke(new BasicStroke());
	}

	/**
	 * The x position comes from lastDate, plus 1 px. The colour is white, or black on a dark
	 * background. The marker goes to the edge opposite the last close.
	 */
	public static void drawLastTickMarker(Graphics2D g, ChartPanel graph, Date lastDate, Alert nextAlert) {
		Image image = Icons.markerIcon.getImage();
		int x = PointMapper.toX(graph, lastDate, 0, graph.getPeriodicite()) + 1;
		// An empty tick list has no last entry, so nothing is drawn; the null check below only
		// covers a null entry.
		if (graph.getTicks().size() == 0) return;
		Tick last = graph.getTicks().get(graph.getTicks().size() - 1);
		if (last == null) return;
		Color color = Color.WHITE;
		
		if (GraphColorPalette.isBackgroundDark(graph)) color = Color.BLACK;
		
		int y = (int)Math.round(graph.getRenderer().toY(last.getClose()));
		// Screen y grows downward, so a close in the upper half sends the marker to the bottom:
		// tip at availableHeight - fontMargin - 42, icon 22 px below the tip.
		if (y < graph.getAvailableHeight() / 2) {
			y = graph.getAvailableHeight() - graph.getFontMargin() - 42;
			ChartRenderer.drawDownArrow(g, color, x, y, true, false);
			g.drawImage(image, x - image.getWidth(null) / 2, y + 22, null);
		} else {
			// Otherwise the tip is fixed at y=40, the shaft reaches up to y=14 and the icon sits
			// at y=2.
			ChartRenderer.drawUpArrow(g, color, x, 40, true, false);
			g.drawImage(image, x - image.getWidth(null) / 2, 2, null);
		}
	}

}
