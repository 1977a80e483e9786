/*
 * Draws the close price of each tick in the set index range as a polyline, then adds a small disc
 * on points whose close equals the matching recap's ask or bid. Positions come from the time scale
 * and the chart renderer, and recaps are matched to ticks by counting back from the end of both
 * lists. The caller's line style is captured first and restored last.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;
import com.garverel.streaming.Recap;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Trade line plot
 */
public class TradeLine extends IndicatorBase {
	/**
	 * Index spans at or above this value draw the polyline without antialiasing.
	 */
	private int antialiasLimit = 1010;
	private static int MID_KIND = 0;
	private static int ASK_KIND = 1;
	private static int BID_KIND = -1;

	@Override
	public void draw(Graphics2D g, int x, int y, int width, int height) {
		LineStyle previousStyle = new LineStyle(g);
		// Values beyond the tick count extend the loop end, never below zero: 105 values for 100
		// ticks gives 5.
		int decal = Math.max(0, values.size() - chart.getTicks().getCount());
		Polygon p = new Polygon();
		// Sized for every index in the span; Polygon.addPoint grows the arrays if needed, and
		// npoints counts the points actually used.
		p.xpoints = new int[this.endIndex + decal - this.startIndex + 1];
		p.ypoints = new int[this.endIndex + decal - this.startIndex + 1];
		List<Recap> recaps = chart.getTicks().getRecaps();
		List<ChartPoint> chartPoints = new ArrayList<ChartPoint>();
		for (int i = this.startIndex; i <= this.endIndex + decal;) {
			if (!hasTickAt(i)) {
				i++;
				continue;
			}
			// Recaps line up with ticks from the end: with 50 recaps and 100 ticks, index 80 maps
			// to recap 30, and earlier ticks fall out of range and get no marker.
			int recapIdx = (recaps.size() - chart.getTicks().getCount() + i);
			int px = this.timeScale.getBarPosition(i);
			Tick tick = (Tick) values.get(i);
			int py = (int) Math.round(chart.getRenderer().toY(tick.getClose()));
			ChartPoint chartPoint = null;
			if (recapIdx >= 0 && recapIdx < recaps.size()) {
				Recap r = recaps.get(recapIdx);
				// Uses exact double equality, and ask is tested first, so a close equal to both
				// ask and bid is marked as ask.
				if (r.getAskPrice() == tick.getClose()) {
					chartPoint = new ChartPoint(ASK_KIND);
				} else if (r.getBidPrice() == tick.getClose()) {
					chartPoint = new ChartPoint(BID_KIND);
				} else {
					chartPoint = new ChartPoint(MID_KIND);
				}
			}
			// Avoid drawing two points at the same position
			if (p.npoints == 0 || px != p.xpoints[p.npoints - 1] || py != p.ypoints[p.npoints - 1]) {
				p.addPoint(px, py);
				if (chartPoint != null) {
					chartPoint.setX(px);
					chartPoint.setY(py);
				}
				// null if not available
				chartPoints.add(chartPoint);
			}
			i++;
		}
		style.apply(g);
		if (this.endIndex + decal - this.startIndex < antialiasLimit) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Bid-ask
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (ChartPoint cp : chartPoints) {
			if (cp != null) {
				drawMarker(g, cp);
			}
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Restores the stroke and color the caller had before this draw.
		previousStyle.apply(g);
	}

	private void drawMarker(Graphics2D g, ChartPoint chartPoint) {
		int radius = 3;
		// Mid points set no color, so they take the current one: the line's style color, or the
		// color left by an earlier ask or bid disc.
		if (chartPoint.getKind() == ASK_KIND) {
			g.setColor(GraphColorPalette.getAdaptiveTextColor());
		} else if (chartPoint.getKind() == BID_KIND) {
			g.setColor(GraphColorPalette.getDangerColor());
		}
		// A disc of radius 3, 6 px across, centred on the point.
		g.fillOval(chartPoint.getX() - radius, chartPoint.getY() - radius, 2 * radius, 2 * radius);
	}

	@Override
	public void drawOverlay(Graphics2D g, int graphX, int y, int graphWidth, int graphHeight, int x) {
	}

	/**
	 * Is there a tick at the specified index ?
	 *
	 * @param i
	 * @return
	 */
	private boolean hasTickAt(int i) {
		if (i < 0 || i >= values.size()) {
			return false;
		}
		return values.get(i) != null;
	}

	/**
	 * The marker kind is fixed at construction; x and y are filled in only when the point is added
	 * to the polyline.
	 */
	private static class ChartPoint {
		private int kind;
		private int x;
		private int y;

		public ChartPoint(int kind) {
			this.kind = kind;
		}

		public int getKind() {
			return kind;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}

}
