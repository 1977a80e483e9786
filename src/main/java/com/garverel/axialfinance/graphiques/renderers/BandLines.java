/*
 * Draws three series as upper, middle and lower polylines with translucent bands filled between
 * adjacent pairs. draw takes the three series from values and passes them to drawBandLines.
 * drawBandLines gets one pixel polyline per series from buildPolygons, then joinPolygons turns
 * upper with middle, and middle with lower, into closed band outlines. Bands are filled first with
 * antialiasing off, then the three lines are stroked over them with antialiasing on.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.List;

/**
 * Draws three lines with optional filled bands between them.
 */
public class BandLines extends IndicatorBase {
	/**
	 * When false only the lines are drawn; when true the chart setting fill.disabled can still
	 * suppress the fills.
	 */
	private boolean fillEnabled = true;

	public BandLines(boolean fillEnabled_) {
		this.fillEnabled = fillEnabled_;
	}
	
	@Override
	public void draw(Graphics2D g, int x0, int y0, int w, int h) {
		List<Double> yh = (List<Double>) values.get(0);
		List<Double> yi = (List<Double>) values.get(1);
		List<Double> yl = (List<Double>) values.get(2);
		
		drawBandLines(g, yh, yi, yl, this.style);
	}
	

	@Override
	public void drawOverlay(Graphics2D g, int x0, int y0, int w, int h,
			int margin) {
	}

	
	/**
	 * Draws the filled bands, then the three lines.
	 */
	private void drawBandLines(Graphics2D g, List<Double> yh, List<Double> yi, List<Double> yl, LineStyle icx) {
		// Taken before the style changes below and applied back at the end, so later drawing on g
		// starts from the same style.
		LineStyle backupStyle = new LineStyle(g);
		
		// 1) Build line polygons and join them into fillers
		Polygon[] pols = buildPolygons(yh, yi, yl);
		boolean haveHoles = false;
		
		Polygon railUp = joinPolygons(pols[0], pols[1]);
		if (railUp.npoints == 0) {
			haveHoles = true;
		}
		
		Polygon railDown = joinPolygons(pols[1], pols[2]);
		if (railDown.npoints == 0) {
			haveHoles = true;
		}
		
		// A band has no points only when both of its lines are empty, and all three lines depend
		// on the upper series, so with no upper value in range nothing is drawn, lines included.
		if (haveHoles) { return; }
		
		// 2) Draw fills, then lines
		
		// 2.a Switch off Antialiasing for fills
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// 2.b filled bands
		if (fillEnabled) {
			if (!chart.getBooleanSetting("fill.disabled", false)) {
				// The line width doubles as the fill opacity.
				float alphaValue = getLineWidth();
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaValue));
				
				g.setColor(styles[0].getColorMono());
				g.fillPolygon(railUp);
				
				g.setColor(styles[2].getColorMono());
				g.fillPolygon(railDown);
				
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			}
		}
		
		// 2.c upper line
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		icx.apply(g);
		g.setColor(styles[0].getColorMono());
		g.drawPolyline(pols[0].xpoints, pols[0].ypoints, pols[0].npoints);

		// 2.d middle line
		g.setColor(styles[1].getColorMono());
		g.drawPolyline(pols[1].xpoints, pols[1].ypoints, pols[1].npoints);

		// 2.e lower line
		g.setColor(styles[2].getColorMono());
		g.drawPolyline(pols[2].xpoints, pols[2].ypoints, pols[2].npoints);
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		backupStyle.apply(g);
	}
	
	private Polygon[] buildPolygons(List<Double> yh, List<Double> yi, List<Double> yl) {
		// 1) Declare 3 polygons
		Polygon cylinder1 = newPolygon(endIndex-startIndex+1);
		Polygon cylinder2 = newPolygon(endIndex-startIndex+1);
		Polygon cylinder3 = newPolygon(endIndex-startIndex+1);

		// 2) Fill polygons without x-pixel redundancy
		int y1;
		Point memory1 = new Point(Integer.MIN_VALUE,Integer.MIN_VALUE);
		int y2;
		Point memory2 = new Point(Integer.MIN_VALUE,Integer.MIN_VALUE);
		int y3;
		Point memory3 = new Point(Integer.MIN_VALUE,Integer.MAX_VALUE);
		int x;
		for (int n=startIndex; n<=endIndex; n++) {
			// Only the upper series decides whether index n is plotted; the middle and lower
			// values are read whenever it is present.
			if (hasValueAt(yh, n)) {
				x = timeScale.toX(n);

				// One point per x pixel: keep the smallest y
				y1 = toPixelY(getValue(yh, n));
				// Several indices on one x pixel collapse into one point by overwriting its y:
				// indices 5 and 6 at x=40 with y 100 then 95 leave the single point (40, 95), the
				// topmost on screen.
				if (x != memory1.x || y1 < memory1.y) {
					if (x == memory1.x) {
						cylinder1.ypoints[cylinder1.npoints-1] = y1;
					} else {
						cylinder1.addPoint(x, y1);
					}
					
					memory1.x = x;
					memory1.y = y1;
				}
				
				// One point per x pixel: keep the largest y
				y2 = toPixelY(getValue(yi, n));
				// Same collapse, but keeping the largest y, the lowest point on screen.
				if (x != memory2.x || y2 > memory2.y) {
					if (x == memory2.x) {
						cylinder2.ypoints[cylinder2.npoints-1] = y2;
					} else {
						cylinder2.addPoint(x, y2);
					}
					
					memory2.x = x;
					memory2.y = y2;
				}

				// One point per x pixel: keep the largest y
				y3 = toPixelY(getValue(yl, n));
				if (x != memory3.x || y3 > memory3.y) {
					if (x == memory3.x) {
						cylinder3.ypoints[cylinder3.npoints-1] = y3;
					} else {
						cylinder3.addPoint(x, y3);
					}
					
					memory3.x = x;
					memory3.y = y3;
				}
			}
		}
		
		return new Polygon[] { cylinder1, cylinder2, cylinder3 };
	}


	private Polygon newPolygon(int size) {
		Polygon p = new Polygon();
		p.xpoints = new int[size];
		p.ypoints = new int[size];
		return p;
	}

	/**
	 * The high points run left to right and the low points right to left, so the outline follows
	 * one line out and the other back, with high.npoints + low.npoints points in all.
	 */
	private Polygon joinPolygons(Polygon high, Polygon low) {
		Polygon retour = new Polygon();
		retour.xpoints = new int[high.npoints + low.npoints];
		retour.ypoints = new int[high.npoints + low.npoints];
		
		// Top down
		for (int i = 0; i < high.npoints; i++) {
			retour.addPoint(high.xpoints[i], high.ypoints[i]);
		}
		
		// Bottom up
		for (int i = low.npoints-1; i >= 0; i--) {
			retour.addPoint(low.xpoints[i], low.ypoints[i]);
		}
		
		return retour;
	}

	protected int toPixelY(double algebraicValue) {
		return (int)Math.round(this.chart.getRenderer().valueToY(algebraicValue));
	}
}
