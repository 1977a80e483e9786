/*
 * Clips a segment to an axis-aligned rectangle. Each endpoint gets a four-bit region code, and the
 * segment is accepted or rejected as soon as the codes allow it. Otherwise one outside endpoint is
 * moved onto the edge it lies beyond, and the loop repeats.
 */
package com.garverel.axialfinance.graphiques.commons;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Découpe d'un segment par un rectangle (algorithme de Cohen-Sutherland).
 */
public class LineRectClipper {

	private static final int INSIDE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static final int BOTTOM = 4;
	private static final int TOP = 8;

	/**
	 * @return la partie du segment contenue dans le rectangle, ou null s'il est entièrement dehors
	 */
	public Line2D.Double clipLine(Rectangle2D.Double rect, Line2D.Double line) {
		double x1 = line.x1, y1 = line.y1, x2 = line.x2, y2 = line.y2;
		int code1 = outCode(rect, x1, y1);
		int code2 = outCode(rect, x2, y2);
		while (true) {
			if ((code1 | code2) == INSIDE) {
				return new Line2D.Double(x1, y1, x2, y2);
			} else if ((code1 & code2) != 0) {
				return null;
			}
			// The endpoint that is still outside is the one moved. For example, a 0..10 square and
			// the line (-5,5)-(5,5) give LEFT, so the last branch yields (0,5) and the next pass
			// returns (0,5)-(5,5).
			int out = code1 != INSIDE ? code1 : code2;
			double x, y;
			// The denominator is never zero here: a shared bit was rejected above, so the other
			// endpoint lies on the far side of this edge.
			if ((out & TOP) != 0) {
				x = x1 + (x2 - x1) * (rect.getMaxY() - y1) / (y2 - y1);
				y = rect.getMaxY();
			} else if ((out & BOTTOM) != 0) {
				x = x1 + (x2 - x1) * (rect.getMinY() - y1) / (y2 - y1);
				y = rect.getMinY();
			} else if ((out & RIGHT) != 0) {
				y = y1 + (y2 - y1) * (rect.getMaxX() - x1) / (x2 - x1);
				x = rect.getMaxX();
			} else {
				y = y1 + (y2 - y1) * (rect.getMinX() - x1) / (x2 - x1);
				x = rect.getMinX();
			}
			if (out == code1) {
				x1 = x;
				y1 = y;
				code1 = outCode(rect, x1, y1);
			} else {
				x2 = x;
				y2 = y;
				code2 = outCode(rect, x2, y2);
			}
		}
	}

	private int outCode(Rectangle2D.Double rect, double x, double y) {
		int code = INSIDE;
		if (x < rect.getMinX()) {
			code |= LEFT;
		} else if (x > rect.getMaxX()) {
			code |= RIGHT;
		}
		if (y < rect.getMinY()) {
			code |= BOTTOM;
		} else if (y > rect.getMaxY()) {
			code |= TOP;
		}
		return code;
	}
}
