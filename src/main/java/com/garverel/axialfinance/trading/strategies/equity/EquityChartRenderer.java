package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.strategies.StrategyRun;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Draws the equity chart into an image: the time axis (or, in position scale, the position grid),
 * the lines of the value axis and one curve per run.
 */
public class EquityChartRenderer {

	private final Logger logger = Logger.getLogger(getClass().getName());
	private final List<StrategyRun> results;
	private final ChartScale owner;
	private final AxisScale scale;
	private final List<Date> dates;
	private final boolean positionScale;
	private final StrategyRenderer activePainter;

	public EquityChartRenderer(List<StrategyRun> results, ChartScale owner, AxisScale scale, List<Date> dates) {
		this.results = results;
		this.owner = owner;
		this.scale = scale;
		this.dates = dates;
		// The mode is read once, so a change of scale mode on the screen needs a new renderer.
		this.positionScale = getScreen().isEchHorizontal();
		// One step per position in position scale, the dates of the bars otherwise.
		this.activePainter = positionScale ? new EquityLineRenderer(scale, owner) : new EquityOverlayRenderer(scale, owner);
	}

	public StrategyRenderer getActivePainter() {
		return activePainter;
	}

	public BufferedImage createBlankImage(Dimension size) {
		// BufferedImage rejects a zero width or height, so each side is kept at 1 pixel or more.
		BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}

	/**
	 * The image is made at the device scale of the transform, as the chart panel draws it.
	 */
	public BufferedImage render(Dimension size, AffineTransform transform) {
		double sx = transform != null ? transform.getScaleX() : 1;
		double sy = transform != null ? transform.getScaleY() : 1;
		// A 400 by 300 chart at a scale of 1.5 gives a 600 by 450 image. The ceiling keeps a
		// partial pixel instead of dropping it.
		BufferedImage image = createBlankImage(new Dimension((int) Math.ceil(size.width * sx), (int) Math.ceil(size.height * sy)));
		Graphics2D g = image.createGraphics();
		// After scaling, all drawing uses the logical size, not the image size.
		g.scale(sx, sy);
		int bottom = size.height - EquityChartPanel.bottomMargin;

		if (positionScale) {
			// This cast holds because positionScale made activePainter an EquityLineRenderer.
			EquityLineRenderer lines = (EquityLineRenderer) activePainter;
			lines.updateLayout(results);
			lines.drawGrid(g, size);
		} else {
			scale.setSeries(results);
			if (!dates.isEmpty()) {
				DateAxisRenderer axis = new DateAxisRenderer(dates, owner);
				if (getScreen().getPeriodicity().isIntraday())
					axis.drawIntradayAxis(g, true, 0, bottom, dates);
				else
					axis.drawDateAxis(g, true, 0, bottom);
			}
		}
		// The value lines are drawn before the curves, so the curves lie on top of them.
		drawValueLines(g, size.width, bottom);

		for (int i = 0; i < results.size(); i++) {
			try {
				activePainter.paint(g, size, results.get(i), i);
			} catch (Exception e) {
				// One run that cannot be drawn leaves the others on the chart.
				logger.log(Level.WARNING, "Courbe equity non dessinée", e);
			}
		}
		g.dispose();
		return image;
	}

	/**
	 * Horizontal lines at the ticks of the value axis, placed as the axis panel places its labels,
	 * and the bottom line of the chart.
	 */
	private void drawValueLines(Graphics2D g, int width, int bottom) {
		int ticks = scale.getTickCount();
		g.setColor(new Color(230, 230, 230));
		// A log scale gets no tick lines, only the bottom line.
		if (ticks > 0 && !scale.isLogScale()) {
			// With bottom 400 and 4 ticks, lines fall at 100, 200 and 300. The top is skipped, and
			// the bottom line is drawn just after.
			double spacing = bottom / (double) ticks;
			for (int i = 1; i < ticks; i++) {
				int y = (int) Math.round(i * spacing);
				g.drawLine(EquityChartPanel.leftMargin, y, width, y);
			}
		}
		g.setColor(Color.GRAY);
		g.drawLine(EquityChartPanel.leftMargin, bottom, width, bottom);
	}

	private EquityPanel getScreen() {
		// The screen is looked up in the context on each call, not kept.
		return (EquityPanel) ContexteBourse.get("EcranEquity");
	}
}
