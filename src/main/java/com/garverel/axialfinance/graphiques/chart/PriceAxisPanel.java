/*
 * Paints the price scale to the right of the chart and lets the user stretch it. Each paint reads
 * the price range and visible marks from the renderer held by the shared settings. It draws the
 * labels that fall inside the plot area, adds minor ticks between labels on basic charts, and
 * draws a coloured box at the last close. A mouse press starts a manual zoom, a drag changes the
 * maximum or the minimum depending on which half the press landed in, and a double click returns
 * to automatic scaling. refresh sizes the panel from the font and sets that width as the chart's
 * right margin.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.scale.DataPoint;
import com.garverel.axialfinance.graphiques.scale.ScaleLine;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JPanel;

/**
 * Echelle des prix a droite du graphe : graduations de l'echelle courante et etiquette du dernier
 * cours. Un glissement vertical etire l'echelle (moitie haute : le maximum, moitie basse : le
 * minimum) ; un double clic rend l'echelle automatique.
 */
public class PriceAxisPanel extends JPanel {

	/** ln(10), pour passer aux logarithmes decimaux. */
	public static final double LN10 = Math.log(10.0);
	/** Marge avant le texte des etiquettes. */
	public static final int TEXT_MARGIN = 6;
	public static int textMargin = TEXT_MARGIN;

	protected BaseChartPanel chart;
	protected ChartPanel settings;
	protected Font font;
	protected double maxPrice;
	protected double minPrice;
	/** Decalage vertical de l'echelle, en pixels. */
	protected int yOffset;
	/**
	 * This is null when no press is in progress; drag events are ignored while it is null.
	 */
	private Point dragStart;

	public PriceAxisPanel(ChartPanel settings, BaseChartPanel chart) {
		this.settings = settings;
		this.chart = chart;
		refresh();
		MouseAdapter drag = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
				settings.getRenderer().startManualZoom(e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragStart == null) {
					return;
				}
				settings.getRenderer().prendreLeControle();
				// The half is chosen from the press point, not the current point, so crossing the
				// middle during a drag does not switch ends. With an available height of 400, a
				// press at y = 150 is below 200 and moves the maximum, while a press at 300 moves
				// the minimum.
				String status = dragStart.getY() < settings.getAvailableHeight() / 2.0
						? AxisDragController.DRAG_VERT_MAX : AxisDragController.DRAG_VERT_MIN;
				settings.getRenderer().applyDragFromStatus(status, dragStart, e.getPoint(), true);
				// Both the graph and this axis are repainted so that they follow the drag
				// together.
				repaintChart();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dragStart = null;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// The test uses >= 2, so a triple click also resets.
				if (e.getClickCount() >= 2) {
					reset();
				}
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	/** Recalcule la police et la largeur de l'echelle. */
	public void refresh() {
		font = settings.getFont();
		// The width fits the sample "0000000.00" plus the text margin on both sides. The height of
		// 10 is only a nominal preference.
		int width = getFontMetrics(font).stringWidth("0000000.00") + 2 * TEXT_MARGIN;
		setPreferredSize(new Dimension(width, 10));
		// The chart reserves the same width on its right, so the two stay in step whenever refresh
		// runs.
		settings.setRightMargin(width);
		revalidate();
		repaint();
	}

	/** Retour a l'echelle automatique. */
	public void reset() {
		settings.getRenderer().reset();
		settings.getRenderer().setDomaineLocal(false);
		repaintChart();
	}

	public void setYOffset(int offset) {
		this.yOffset = offset;
		repaint();
	}

	private void repaintChart() {
		if (chart.getGraphPanel() != null) {
			chart.getGraphPanel().repaintAsync(RedrawMode.NONE);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		paintChart(graphics);
	}

	protected void paintChart(Graphics graphics) {
		// With no graph panel or no ticks, only the default panel clearing done by
		// super.paintComponent shows.
		if (chart.getGraphPanel() == null || settings.getTicks().size() == 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) graphics;
		maxPrice = settings.getRenderer().getMaxValue();
		minPrice = settings.getRenderer().getMinValue();
		paintPriceLabels(g2, settings.getAvailableHeight());
		paintLastPrice(g2);
	}

	/** Fond de l'echelle sur la hauteur du panneau principal. */
	protected void paintPriceBand(Graphics2D g2, int scaletop) {
		g2.setColor(settings.getBackgroundColor());
		// The fill starts at x = 1 so that column 0 is kept for the border line.
		g2.fillRect(1, 0, getWidth() - 1, scaletop);
		g2.setColor(settings.getBorderColor());
		g2.drawLine(0, 0, 0, getHeight());
	}

	/** Graduations de l'echelle courante, avec leur prix. */
	protected void paintPriceLabels(Graphics2D g2, int scaletop) {
		paintPriceBand(g2, scaletop);
		g2.setFont(font);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		List<ScaleLine> marks = settings.getRenderer().getVisibleTicks();
		if (marks == null) {
			return;
		}
		NumberFormat format = PriceFormats.formatForStock(settings.getStock());
		int bottom = settings.getAvailableHeight() - settings.getFontMargin();
		// Starting with NaN means the first drawn label gets no minor ticks. Afterwards, minor
		// ticks fill the gap between the previous drawn label and the current one.
		double previous = Double.NaN;
		for (ScaleLine mark : marks) {
			// Only DataPoint marks carry a price, so all other marks are skipped.
			if (!(mark instanceof DataPoint)) {
				continue;
			}
			double value = ((DataPoint) mark).getValue();
			int y = (int) Math.round(settings.getRenderer().yOf(value)) + yOffset;
			if (y <= 0 || y >= bottom) {
				continue;
			}
			if (!isSpecialSegment() && !Double.isNaN(previous)) {
				// For example, previous 100 and value 110 give a delta of 10, and minor ticks at
				// 102, 104, 106 and 108.
				paintTickMarks(g2, previous, value - previous);
			}
			previous = value;
			g2.setColor(settings.getTextColor());
			g2.drawLine(0, y, 3, y);
			String s = mark.getLabel() != null ? mark.getLabel() : format.format(value);
			TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
			// The baseline is y plus half the text height, which centres the label vertically on
			// its mark.
			tl.draw(g2, TEXT_MARGIN, (float) (y + tl.getBounds().getHeight() / 2));
		}
	}

	/** Petites graduations entre deux prix de l'echelle. */
	protected void paintTickMarks(Graphics2D g2, double value, double delta) {
		g2.setColor(settings.getGridColor());
		// i runs from 1 to 4, giving four minor ticks 2 px long, against 3 px for labelled marks.
		for (int i = 1; i < 5; i++) {
			int y = (int) Math.round(settings.getRenderer().yOf(value + delta * i / 5.0)) + yOffset;
			g2.drawLine(0, y, 2, y);
		}
	}

	/** Etiquette du dernier cours, a sa hauteur sur l'echelle. */
	protected void paintLastPrice(Graphics2D g2) {
		Tick last = settings.getTicks().getTick(settings.getTicks().size() - 1);
		if (last == null) {
			return;
		}
		double price = last.getClose();
		int y = (int) Math.round(settings.getRenderer().yOf(price)) + yOffset;
		// This uses the pane gap and the bottom limit as bounds, not the 0 and font-margin limits
		// applied to the labels.
		if (y <= settings.getPaneGap() - 1 || y >= settings.getBottomLimit() - 1) {
			return;
		}
		String s = PriceFormats.formatForPrice(settings.getStock(), price).format(price);
		TextLayout tl = new TextLayout(s, font, g2.getFontRenderContext());
		// The box is the text height plus 4 px and is centred on the price's y.
		int h = (int) tl.getBounds().getHeight() + 4;
		Rectangle r = new Rectangle(0, y - h / 2, getWidth() - 1, h);
		// An unchanged candle, with close equal to open, counts as up and is drawn green.
		boolean up = last.getClose() >= last.getOpen();
		g2.setColor(up ? new Color(33, 161, 17) : Color.RED);
		g2.fill(r);
		g2.setColor(Color.WHITE);
		tl.draw(g2, TEXT_MARGIN, (float) (y + tl.getBounds().getHeight() / 2));
	}

	/** Les graphes non basiques n'ont pas de petites graduations. */
	protected boolean isSpecialSegment() {
		// A null chart type counts as basic, so it keeps its minor ticks.
		return settings.getPanes().getType() != null && ChartType.BASIC != settings.getPanes().getType();
	}
}
