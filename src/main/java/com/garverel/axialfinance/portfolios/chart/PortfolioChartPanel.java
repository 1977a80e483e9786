/*
 * Shows a price chart for one position's stock in Swing, with horizontal target, stop, resistance
 * and support lines, a row of editable fields above the chart, and price labels on the right.
 * setPortfolio loads ticks into ChartDataModel, computes the price range, picks the first visible
 * tick and marks the panel dirty. ChartCanvas.paint then rebuilds an offscreen image of grid,
 * dates and bars, and draws the level lines over it on every paint. Edits go both ways: typing in
 * a field or dragging a line changes Position2 or a ResSup, saves the position through
 * PortfolioDao, and refreshes fields and chart. Canvas painting writes chartWidth, chartHeight,
 * maxPrice, minPrice and barSpacing, which mouse handlers and drawPriceScale read, so those only
 * give correct results after at least one paint with ticks.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.GraphicsUtils;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Graphique d'un Portefeuille.
 */
public class PortfolioChartPanel extends JPanel {

	private ChartCanvas chartCanvas;
	private JPanel labelPanel;
	private ChartDataModel chartModel;
	private PriceScale priceAxis;

	private Position2 portfolio;

	/**
	 * Set whenever the buffered image must be redrawn; ChartCanvas.paint clears it after calling
	 * renderBuffer.
	 */
	private boolean dirty;

	/**
	 * Tick list taken from chartModel in setPortfolio; the drawing loops index into it by absolute
	 * tick position.
	 */
	private List<Tick> ticks;

	/**
	 * Horizontal pixels per tick, copied from chartModel.getBarWidth() while drawing; mouse
	 * handlers reuse the last painted value.
	 */
	private double barSpacing;
	private int leftMargin = 5;
	private int rightMargin = 5;

	/**
	 * Price bounds of the vertical axis, copied from priceAxis in drawBars. priceToY maps maxPrice
	 * to y 0 and minPrice to the bottom of the plot area.
	 */
	private double maxPrice;
	private double minPrice;

	/**
	 * Canvas size captured on each canvas paint; both stay 0 until the first paint, which
	 * setPortfolio checks.
	 */
	private int chartWidth;
	private int chartHeight;
	/**
	 * Strip at the bottom of the canvas kept for date labels, so the plot area height is
	 * chartHeight - xAxisHeight.
	 */
	private int xAxisHeight = 15;
	/**
	 * Together with headerHeight, shifts price labels from canvas coordinates into this panel's
	 * coordinates, because the canvas sits below the field row.
	 */
	private int topMargin = 21;

	private int priceAxisWidth = 50;
	private int headerHeight;

	/**
	 * True while a right-button drag is selecting a zoom range; the start and end x are in canvas
	 * pixels.
	 */
	private boolean zooming;
	private int zoomStartX;
	private int zoomEndX;

	/**
	 * Last drag y, used only to place the "Stop Zoom" hint.
	 */
	private int cursorY;

	/**
	 * Index of the tick just before the first one drawn when not zoomed, chosen so the newest
	 * ticks fill the width.
	 */
	private int firstVisibleIndex;

	/**
	 * State of a vertical drag on the right-hand strip, turned into price-scale steps on release.
	 */
	private boolean draggingScale;
	private int dragStartY;
	private int dragEndY;

	/**
	 * One field per level. The label string given to each one selects which value applyValue
	 * writes.
	 */
	private IndicatorField ctField;
	private IndicatorField mtField;
	private IndicatorField ltField;
	private IndicatorField r2Field;
	private IndicatorField r1Field;
	private IndicatorField s1Field;
	private IndicatorField s2Field;
	private IndicatorField stField;

	/**
	 * Resistance and support entries for the current stock from ResSupManager, replaced in
	 * setPortfolio and refreshStock and both drawn and hit-tested by the canvas.
	 */
	private List<ResSup> supports = new ArrayList<ResSup>();

	private DecimalFormat priceFormat = PriceFormats.getPercentOneDecimal();
	private Logger logger = Logger.getLogger(getClass().getName());

	public PortfolioChartPanel() {

		chartModel = new ChartDataModel();

		priceAxis = new PriceScale(chartModel);
		chartModel.setPixelOffset(1);

		chartModel.setZoom(0);

		setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("word.graphic")));
		setLayout(new BorderLayout());

		// Two rows of eight: the first row holds the header labels, the second the fields, added
		// in the same column order so each field sits under its label.
		labelPanel = new JPanel(new GridLayout(2, 8));

		JLabel label1 = new JLabel(Messages.getLocalizedString("lib.lttarget"));
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(label1);

		JLabel label2 = new JLabel(Messages.getLocalizedString("lib.mttarget"));
		label2.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(label2);

		JLabel label3 = new JLabel(Messages.getLocalizedString("lib.sttarget"));
		label3.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(label3);

		JLabel lblr2 = new JLabel(ResSup.getName(ResSup.RESISTANCE, 2));
		lblr2.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(lblr2);

		JLabel lblr1 = new JLabel(ResSup.getName(ResSup.RESISTANCE, 1));
		lblr1.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(lblr1);

		JLabel lbls1 = new JLabel(ResSup.getName(ResSup.SUPPORT, 1));
		lbls1.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(lbls1);

		JLabel lbls2 = new JLabel(ResSup.getName(ResSup.SUPPORT, 2));
		lbls2.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(lbls2);

		JLabel label8 = new JLabel("Stop");
		label8.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(label8);

		ltField = new IndicatorField("LT");
		labelPanel.add(ltField);
		mtField = new IndicatorField("MT");
		labelPanel.add(mtField);
		ctField = new IndicatorField("CT");
		labelPanel.add(ctField);

		r2Field = new IndicatorField("R2");
		labelPanel.add(r2Field);
		r1Field = new IndicatorField("R1");
		labelPanel.add(r1Field);
		s1Field = new IndicatorField("S1");
		labelPanel.add(s1Field);
		s2Field = new IndicatorField("S2");
		labelPanel.add(s2Field);

		stField = new IndicatorField("ST");
		labelPanel.add(stField);

		chartCanvas = new ChartCanvas();
		JScrollPane sp = new JScrollPane(chartCanvas);
		chartCanvas.setBorder(new LineBorder(Color.black));

		// Blank strip placed east of the chart. drawPriceScale's labels fall over it, and vertical
		// drags on it rescale the price axis.
		JPanel left = new JPanel();
		left.setPreferredSize(new Dimension(priceAxisWidth, 100));
		left.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {

				// Only plain left-button drags above chartHeight count. The first event records
				// the start y and later events move the end y.
				if ((e.getModifiers() == MouseEvent.BUTTON1_MASK) && (e.getY() < chartHeight)) {
					if (!draggingScale) {
						dragStartY = e.getY();
					} else {
						dragEndY = e.getY();
					}
					draggingScale = true;

					setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				}
			}
		});

		left.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {

				if (draggingScale) {
					dragEndY = e.getY();

					// Pixels per grid division. The drag distance is rounded to whole divisions.
					// Example: plot height 400 with 10 divisions gives 40 px, and a drag from 100
					// to 190 gives 90 / 40 = 2.25, rounded to 2, so adjustStep(2).
					double step = (double) (chartHeight - xAxisHeight) / (double) priceAxis.getDivisions();
					int stepCount = (int) Math.round((dragEndY - dragStartY) / step);
					priceAxis.adjustStep(stepCount);

					dirty = true;
					repaint();
				}

				// The cursor and flag are reset on every release, even when no drag took place.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				draggingScale = false;
			}

		});

		add(labelPanel, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		add(left, BorderLayout.EAST);
	}

	/**
	 * Skips painting while the platform is initializing. headerHeight is read before drawing the
	 * scale because the label positions depend on it.
	 */
	@Override
	public void paint(Graphics g) {

		if (ContexteBourse.getPlatform() != null) {
			if (ContexteBourse.getPlatform().isInitializing()) return;

			super.paint(g);

			Graphics2D g2d = (Graphics2D) g;

			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

			headerHeight = labelPanel.getSize().height;
			drawPriceScale(g2d);
		}
	}

	public void setPortfolio(Position2 portfolio) {

		this.portfolio = portfolio;
		// A position without a stock gets an empty Stock, so later getStock().getId() calls have
		// an object to work on.
		if (portfolio.getStock() == null) {
			portfolio.setStock(new Stock());
		}

		supports = ResSupManager.getInstance().getResSups(portfolio.getStock().getId());

		// Any load failure leaves an empty model rather than stale ticks.
		try {
			chartModel.load(portfolio.getStock());
		} catch (Exception e) {
			chartModel.clear();
		}

		ticks = chartModel.getAllTicks();
		int tickCount = chartModel.getCount();

		priceAxis.computeRange();

		// Bar width is chosen so about 130 ticks fit the panel. Example: width 700 gives (700 - 50
		// - 5 - 20) / 130 = 4.8 px.
		double profileWidth = 1.0 * ((getWidth() - priceAxisWidth - leftMargin - 20) / 130d) ;
		chartModel.setBarWidth(profileWidth);

		// Starts far enough from the end that the last ticks fill the canvas. Example: 500 ticks,
		// chartWidth 600 and margins of 10 give floor(590 / 4.8) = 122, so the index is 378.
		int firstVisibleIndex = tickCount - (int) Math.floor((chartWidth - leftMargin - rightMargin) / chartModel.getBarWidth());

		// Before the first paint chartWidth is 0, so the chart starts at the first tick; negative
		// results are also clamped to 0.
		if (chartWidth == 0) {
			firstVisibleIndex = 0;
		}
		this.firstVisibleIndex = Math.max(firstVisibleIndex, 0);

		dirty = true;
		repaint();

		// Each numeric position value is written into its field; refreshStock fills the resistance
		// and support fields.
		ctField.setText(priceFormat.format(portfolio.getProfit()));
		mtField.setText(priceFormat.format(portfolio.getMarketValue()));
		ltField.setText(priceFormat.format(portfolio.getCost()));

		if (portfolio.getStock() != null) {
			refreshStock(portfolio.getStock(), null, this);
		}

		stField.setText(priceFormat.format(portfolio.getFee()));
	}


	/**
	 * Ignores updates when no position is shown or when the stock id differs from the shown stock.
	 */
	public void refreshStock(Stock stock, ResSup resSup, Object caller) {

		if ((portfolio == null) || (portfolio.getStock() == null) || (stock.getId() != portfolio.getStock().getId())) return;

		supports = ResSupManager.getInstance().getResSups(stock.getId());
		// Only resistances and supports of rank 1/2 reach the text fields. Other entries are still
		// drawn on the chart through the supports list.
		for (ResSup res : supports) {
			if ((res.getType() == ResSup.RESISTANCE) && (res.getRang() == 1)) {
				r1Field.setText(priceFormat.format(res.getValue()));
			} else if ((res.getType() == ResSup.RESISTANCE) && (res.getRang() == 2)) {
				r2Field.setText(priceFormat.format(res.getValue()));
			} else if ((res.getType() == ResSup.SUPPORT) && (res.getRang() == 1)) {
				s1Field.setText(priceFormat.format(res.getValue()));
			} else if ((res.getType() == ResSup.SUPPORT) && (res.getRang() == 2)) {
				s2Field.setText(priceFormat.format(res.getValue()));
			}
		}

		// Only the canvas is repainted without marking it dirty, because level lines are drawn
		// over the buffer on every paint.
		chartCanvas.repaint();
	}

	public void reset() {
		// Shows an empty position, which setPortfolio gives an empty Stock.
		setPortfolio(new Position2());
	}

	public void refreshChart() {
		dirty = true;
		repaint();
		chartCanvas.repaint();
	}

	/**
	 * Text field bound to one level. Pressing Enter, or the commit from ActionFocusListener,
	 * parses the text, writes the value, saves the position, repaints and reformats the text with
	 * priceFormat.
	 */
	class IndicatorField extends JTextField {

		private double value;
		private String label;

		public IndicatorField(String label) {

			this.label = label;

			setHorizontalAlignment(SwingConstants.CENTER);

			addFocusListener(new SelectAllOnFocus());

			addFocusListener(new ActionFocusListener(e -> {
				value = NumberParser.parseDouble(getText());
				applyValue();
				refreshChart();
				setText(priceFormat.format(value));
			}));

			addActionListener(e -> {
				value = NumberParser.parseDouble(getText());
				applyValue();
				refreshChart();
				setText(priceFormat.format(value));
			});
		}

		/**
		 * The label string picks the target. A label that matches nothing writes no value, but the
		 * position is still saved.
		 */
		private void applyValue() {

			if ("CT".equals(label)) {
				portfolio.setProfit(value);

			} else if ("MT".equals(label)) {
				portfolio.setMarketValue(value);

			} else if ("LT".equals(label)) {
				portfolio.setCost(value);

			} else if ("R1".equals(label)) {
				applySupport(ResSup.RESISTANCE, 1, value);

			} else if ("R2".equals(label)) {
				applySupport(ResSup.RESISTANCE, 2, value);

			} else if ("S1".equals(label)) {
				applySupport(ResSup.SUPPORT, 1, value);

			} else if ("S2".equals(label)) {
				applySupport(ResSup.SUPPORT, 2, value);

			} else if ("ST".equals(label)) {
				portfolio.setFee(value);
			}

			// Every commit saves the whole position, including commits that only changed a
			// resistance or support.
			PortfolioDao.getInstance().updatePosition(portfolio);
		}

		/**
		 * Fetches or creates the entry for this stock, type and rank. The value is only set and
		 * broadcast when the position has a stock, and this panel is passed to notifyChange as the
		 * source.
		 */
		private void applySupport(int type, int rang, double value) {

			ResSup resSup = ResSupManager.getInstance().getOrCreateResSup(portfolio.getStock(), type, rang);
			if (portfolio.getStock() != null) {
				resSup.setValue(value);
				ResSupManager.getInstance().notifyChange(portfolio.getStock(), resSup, PortfolioChartPanel.this);
			}
		}
	}

	/**
	 * Draws the buffered grid, dates and bars with the level lines and zoom marks on top. It also
	 * lets the user drag level lines with the mouse and select a zoom range with a right-button
	 * drag.
	 */
	class ChartCanvas extends JPanel implements MouseListener, MouseMotionListener {

		/**
		 * Offscreen image at device resolution, rebuilt by renderBuffer.
		 */
		private Image buffer;

		/**
		 * Set by mouseMoved and read by mouseDragged to choose which value a drag moves;
		 * mouseMoved clears all of them first and sets at most one.
		 */
		private boolean hoverLt;
		private boolean hoverMt;
		private boolean hoverSt;
		private boolean hoverStop;
		private ResSup hoveredSupport;

		Color accentColor = new Color(0xffffc800);
		Color gridColor = new Color(0xcccccc);
		Color backgroundColor = new Color(242, 242, 242);
		Color labelColor = new Color(128, 128, 128);

		public ChartCanvas() {
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		public void paint(Graphics g) {

			if (ContexteBourse.getPlatform().isInitializing()) return;

			super.paint(g);
			Graphics2D g2d = (Graphics2D) g;

			// Size is captured on every paint because the mouse handlers and drawPriceScale
			// convert between pixels and prices with it.
			chartWidth = getSize().width;
			chartHeight = getSize().height;

			chartModel.setViewWidth(chartWidth);

			// Rebuilds when dirty or when the buffer width no longer matches the width times the
			// current scale. Example: width 600 at scale 1.5 expects a 900 px buffer.
			if ((dirty) || ((buffer != null) && (buffer.getWidth(null) != Math.round(chartWidth * g2d.getTransform().getScaleX())))) {
				try {
					renderBuffer(g);
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}

				// Cleared even when renderBuffer threw, so the buffer is not rebuilt again until
				// something marks it dirty or the width changes.
				dirty = false;
			}

			// Nothing is drawn until a buffer has been built.
			if (buffer == null) return;

			GraphicsUtils.drawImage(g2d, 0, 0, buffer);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

			// Lines are drawn over the buffer on every paint, so dragging a line needs no rebuild.
			drawTargets(g2d);

			if (zooming) {
				g2d.setColor(Color.black);
				// Translucent overlay of the selected zoom range, reset to opaque afterwards so
				// later drawing is not faded.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
				g2d.fill(new Rectangle2D.Double(zoomStartX, 0, zoomEndX - zoomStartX, chartHeight - xAxisHeight));
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			}

			if (chartModel.isZoomed()) {
				g2d.setColor(Color.red);
				g2d.setFont(FontFactory.getBadgeFont());
				TextLayout mlZoom = new TextLayout("Zoom", g2d.getFont(), g2d.getFontRenderContext());

				int X_ZOOM = chartWidth - 40;
				try {
					g2d.fillRect(X_ZOOM - 2, 13 - (int) mlZoom.getBounds().getHeight(), (int) mlZoom.getBounds().getWidth() + 6, (int) mlZoom.getBounds().getHeight() + 4);
				} catch (Exception e) {}

				g2d.setColor(Color.white);
				mlZoom.draw(g2d, X_ZOOM, 15);

				// Dragging leftwards while zoomed shows a hint next to the cursor.
				if (zooming && (zoomStartX > zoomEndX)) {
					g2d.setColor(Color.black);
					g2d.setFont(FontFactory.getSmallFont());
					TextLayout mlStopZoom = new TextLayout("Stop Zoom", g2d.getFont(), g2d.getFontRenderContext());
					mlStopZoom.draw(g2d, zoomEndX - 30, cursorY - 12);
				}
			}

			g2d.setColor(new Color(10, 10, 124));
			g2d.setFont(FontFactory.getTitleFont());

			// Any exception while drawing the currency title just skips the title.
			try {
				if (portfolio.getStock().getDevise() != null) {
					TextLayout devise = new TextLayout(Messages.format("lib.pricein", portfolio.getStock().getDevise()), g2d.getFont(), g2d.getFontRenderContext());
					devise.draw(g2d, (float) ((chartWidth - devise.getBounds().getWidth()) / 2), 12);
				}
			} catch (Exception ex) {}
		}

		private void renderBuffer(Graphics g) throws Exception {

			// The image is sized in device pixels and then scaled, so drawing code keeps using
			// logical coordinates. Example: 600 x 400 at scale 2.0 gives 1200 x 800.
			AffineTransform transform = getGraphicsConfiguration().getDefaultTransform();
			int imageWidth = (int) Math.round(chartWidth * transform.getScaleX());
			int imageHeight = (int) Math.round(chartHeight * transform.getScaleY());

			buffer = this.createImage(imageWidth, imageHeight);

			Graphics2D g2dBuffer = (Graphics2D) buffer.getGraphics();

			g2dBuffer.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

			g2dBuffer.setColor(Color.WHITE);
			g2dBuffer.fillRect(0, 0, imageWidth, imageHeight);

			g2dBuffer.scale(transform.getScaleX(), transform.getScaleY());

			// Drawing order sets layering: grid first, then dates, then bars on top.
			drawGrid(g2dBuffer);
			drawDates(g2dBuffer);

			drawBars(g2dBuffer);
		}

		private void drawBars(Graphics2D g2d) throws Exception {

			if (ticks.isEmpty()) return;

			// These bounds and this spacing are kept in fields for priceToY, mouseDragged and
			// drawPriceScale.
			maxPrice = priceAxis.getUpperBound();
			minPrice = priceAxis.getLowerBound();
			barSpacing = chartModel.getBarWidth();

			g2d.setColor(accentColor);

			// Unzoomed drawing starts one past firstVisibleIndex, because each segment also reads
			// the close of tick i - 1.
			int firstVisibleTick = firstVisibleIndex + 1;
			if (chartModel.isZoomed()) {
				firstVisibleTick = chartModel.getFirstIndex();
			}

			int lastVisibleTick = Math.min(chartModel.getLastIndex(), ticks.size() - 1);

			for (int i = firstVisibleTick; i <= lastVisibleTick; i++) {

				int x, previousX;

				if (!chartModel.isZoomed()) {
					// Position relative to the first drawn tick. Example: firstVisibleIndex 378,
					// first index 0, i 379 and spacing 4.8 give 5 + 4.8 = 9.8, rounded to 10.
					x = (int) Math.round(leftMargin + barSpacing * (i - firstVisibleIndex - chartModel.getFirstIndex()));
				} else {
					x = (int) Math.round(leftMargin + barSpacing * (i - chartModel.getFirstIndex()));
				}

				if (!chartModel.isZoomed()) {
					previousX = (int) Math.round(leftMargin + barSpacing * (i - firstVisibleIndex - 1 - chartModel.getFirstIndex()));
				} else {
					previousX = (int) Math.round(leftMargin + barSpacing * (i - 1 - chartModel.getFirstIndex()));
				}

				// Ticks outside the model's index range are skipped after their x has been
				// computed.
				if ((i < chartModel.getFirstIndex()) || (i > chartModel.getLastIndex())) continue;

				if (i >= ticks.size()) break;

				Tick tick = ticks.get(i);

				if (chartModel.isZoomed()) {
					int tickWidth = 0;
					// Candle body width is 2 px below 7 px spacing and 4 px otherwise.
					if (barSpacing < 7) {
						tickWidth = 2;
					} else {
						tickWidth = 4;
					}

					// Price to y: plot height x (max - price) / (max - min). Example: height 400,
					// bounds 110 and 90, close 100 gives 200.
					int closeY = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - tick.getClose()) / (maxPrice - minPrice)));
					int openY = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - tick.getOpen()) / (maxPrice - minPrice)));
					int highY = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - tick.getHigh()) / (maxPrice - minPrice)));
					int lowY = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - tick.getLow()) / (maxPrice - minPrice)));

					// Screen y grows downward, so openY >= closeY means close is at or above open:
					// the body is white with a red outline. Otherwise it is filled red.
					if (openY >= closeY) {
						int height = openY - closeY;
						g2d.setColor(Color.RED);
						g2d.drawLine(x, highY, x, lowY);
						g2d.setColor(Color.WHITE);
						g2d.fillRect(x - tickWidth / 2, closeY, tickWidth, height);
						g2d.setColor(Color.RED);
						g2d.drawRect(x - tickWidth / 2, closeY, tickWidth, height);

					} else {
						int height = closeY - openY;
						g2d.setColor(Color.RED);
						g2d.drawLine(x, highY, x, lowY);
						g2d.drawRect(x - tickWidth / 2, openY, tickWidth, height);
						g2d.fillRect(x - tickWidth / 2, openY, tickWidth, height);
					}

				} else {
					// Unzoomed mode draws a close-to-close segment and fills the area below it
					// down to the plot bottom at 10% opacity.
					int closeY = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - tick.getClose()) / (maxPrice - minPrice)));
					double c1 = ticks.get(i - 1).getClose();
					int closeY1 = (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - c1) / (maxPrice - minPrice)));
					g2d.drawLine(previousX, closeY1, x, closeY);

					GeneralPath area = new GeneralPath();
					area.moveTo(previousX, closeY1);
					area.lineTo(x, closeY);
					area.lineTo(x, chartHeight - xAxisHeight);
					area.lineTo(previousX, chartHeight - xAxisHeight);
					area.closePath();
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
					g2d.fill(area);
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {

			if (chartModel.isZoomed()) {
				zoomEndX = e.getX();
			}
			if (chartModel.getTicks().isEmpty()) return;

			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			hoverLt = false;
			hoverMt = false;
			hoverSt = false;
			hoverStop = false;
			hoveredSupport = null;

			// Hit tolerance is a strict 3 px, so a line counts when the pointer is within 2 px of
			// it.
			int df = 3;

			int YLT = priceToY(portfolio.getCost());
			int YMT = priceToY(portfolio.getMarketValue());
			int YCT = priceToY(portfolio.getProfit());
			int YST = priceToY(portfolio.getFee());

			// Checked in order cost, market value, profit, fee, then supports in list order; the
			// first match wins and ends the method.
			if ((YLT < e.getY() + df) && (YLT > e.getY() - df)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				hoverLt = true;
				return;

			} else if ((YMT < e.getY() + df) && (YMT > e.getY() - df)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				hoverMt = true;
				return;

			} else if ((YCT < e.getY() + df) && (YCT > e.getY() - df)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				hoverSt = true;
				return;

			} else if ((YST < e.getY() + df) && (YST > e.getY() - df)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				hoverStop = true;
				return;
			}

			for (ResSup support : supports) {

				int y = priceToY(support.getValue());

				if ((y < e.getY() + df) && (y > e.getY() - df)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					hoveredSupport = support;
					return;
				}
			}
		}

		/**
		 * Same price-to-pixel mapping as drawBars, using the bounds from the last drawBars call.
		 */
		private int priceToY(double ligne) {
			return (int) Math.round((chartHeight - xAxisHeight) * ((maxPrice - ligne) / (maxPrice - minPrice)));
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {

			int x = e.getX();
			cursorY = e.getY();

			if (chartModel.getTicks().isEmpty()) return;

			// Inverse of priceToY. Example: y 100, plot height 400, bounds 110 and 90 gives 110 -
			// 100 x 20 / 400 = 105.
			double value = maxPrice - e.getY() * (maxPrice - minPrice) / (chartHeight - xAxisHeight);

			// Only prices inside the current axis move a line. Each such drag event also refreshes
			// the fields and saves the position.
			if ((value <= maxPrice) && (value >= minPrice) && (x >= 0)) {

				if (hoverLt) {
					portfolio.setCost(value);
				} else if (hoverMt) {
					portfolio.setMarketValue(value);
				} else if (hoverSt) {
					portfolio.setProfit(value);
				} else if (hoverStop) {
					portfolio.setFee(value);
				} else if (hoveredSupport != null) {
					hoveredSupport.setValue(value);
				}

				refreshValues();
				PortfolioDao.getInstance().updatePosition(portfolio);
				repaint();
			}

			boolean nPopupTrigger = true;
			// A right-button drag starts a zoom selection only when no line is under the pointer.
			if (hoverLt || hoverMt || hoverSt || (hoveredSupport != null) || hoverStop) {
				nPopupTrigger = false;
			}

			if (SwingUtilities.isRightMouseButton(e) && nPopupTrigger) {

				if (!chartModel.isZoomed()) {
					// Tick index under the pointer. An unzoomed selection only starts while that
					// index is more than 5 ticks before the model's last index.
					int barIndex = (int) Math.round((e.getX() - leftMargin) / barSpacing) + chartModel.getFirstIndex() + firstVisibleIndex;
					if (!zooming) {
						zoomStartX = e.getX();
					}
					zoomEndX = e.getX();
					if (barIndex < (chartModel.getLastIndex() - 5)) {
						zooming = true;
					}

				} else if (chartModel.isZoomed()) {
					if (!zooming) {
						zoomStartX = e.getX();
					}
					zoomEndX = e.getX();
					zooming = true;
				}

				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {

			if (SwingUtilities.isRightMouseButton(e) && (zooming)) {
				zoomEndX = e.getX();
				if (zoomEndX > chartWidth) {
					zoomEndX = chartWidth;
				}
				zooming = false;
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// Canvas x is converted to a pixel offset from the first tick by adding the width
				// scrolled past, barSpacing x firstVisibleIndex. Example: x 105, spacing 4.8,
				// index 378 gives 100 + 1814.4, rounded to 1914.
				chartModel.selectRange((int) Math.round(zoomStartX - leftMargin + barSpacing * firstVisibleIndex), (int) Math.round(zoomEndX - leftMargin + barSpacing * firstVisibleIndex));

				// Only when the model reports a zoom are the price range and buffer rebuilt.
				if (chartModel.isZoomed()) {
					priceAxis.computeRange();
					dirty = true;
					repaint();
				}
			}

			repaint();

			// Support changes are broadcast once on release, not on every drag event.
			if ((hoveredSupport != null) && (portfolio.getStock() != null)) {
				ResSupManager.getInstance().notifyChange(portfolio.getStock(), hoveredSupport, PortfolioChartPanel.this);
			}
		}

		/**
		 * Only positive values get a line. Labels start at x 20 for targets, 100 for supports and
		 * 260 for the stop, which keeps their texts apart.
		 */
		private void drawTargets(Graphics2D g) {

			if (portfolio.getStock() == null) return;
			g.setFont(FontFactory.getSmallFont());

			double value = portfolio.getProfit();
			if (value > 0) {
				drawLabelLine(g, Messages.getLocalizedString("lib.sttarget"), Color.blue, priceToY(value), 20);
			}

			value = portfolio.getMarketValue();
			if (value > 0) {
				drawLabelLine(g, Messages.getLocalizedString("lib.mttarget"), Color.blue, priceToY(value), 20);
			}

			value = portfolio.getCost();
			if (value > 0) {
				drawLabelLine(g, Messages.getLocalizedString("lib.lttarget"), Color.blue, priceToY(value), 20);
			}

			drawSupports(g);

			value = portfolio.getFee();
			if (value > 0) {
				drawLabelLine(g, "Stop", Color.BLACK, priceToY(value), 260);
			}
		}

		private void drawSupports(Graphics2D g) {

			for (ResSup support : supports) {

				double value = support.getValue();
				if (value > 0) {
					drawLabelLine(g, support.getName(), support.getColor(), priceToY(value), 100);
				}
			}
		}

		private void drawLabelLine(Graphics2D g, String label, Color color, int ligneY, int labelX) {

			g.setColor(color);

			// The color is still set for an empty label, but nothing is drawn.
			if (label.isEmpty()) return;

			TextLayout ml = new TextLayout(label, g.getFont(), g.getFontRenderContext());

			// Lines below the plot area are skipped. The label is centred vertically on the line,
			// which starts 5 px after the label text and ends 5 px before the right edge.
			if (ligneY <= chartHeight - xAxisHeight) {
				ml.draw(g, labelX, ligneY + (int) ml.getBounds().getHeight() / 2);
				g.drawLine(labelX + 5 + (int) ml.getBounds().getWidth(), ligneY, chartWidth - 5, ligneY);
			}
		}

		/**
		 * Draws divisions - 1 light inner lines and a black line at the plot bottom, which matches
		 * the steps drawPriceScale labels.
		 */
		private void drawGrid(Graphics2D g2d) {

			int divisions = priceAxis.getDivisions();
			double yStep = (double) (chartHeight - xAxisHeight) / (double) divisions;

			for (int i = 1; i < divisions; i++) {
				g2d.setColor(gridColor);
				g2d.drawLine(0, (int) Math.round(i * yStep), chartWidth, (int) Math.round(i * yStep));
			}

			g2d.setColor(Color.black);
			g2d.drawLine(0, (int) Math.round(divisions * yStep), chartWidth, (int) Math.round(divisions * yStep));
		}

		private void drawDates(Graphics2D g2d) {

			Calendar c = Calendar.getInstance();

			// With no ticks nothing is drawn; otherwise the month tracking starts from the first
			// tick's month.
			if (chartModel.getTicks().isEmpty()) return;

			Tick firstTick = chartModel.getTicks().get(0);
			c.setTime(firstTick.getDate());

			barSpacing = chartModel.getBarWidth();
			int firstVisibleI = firstVisibleIndex + 1;
			int lastVisibleI = Math.min(chartModel.getLastIndex(), ticks.size() - 1);

			if (chartModel.isZoomed()) {
				firstVisibleI = chartModel.getFirstIndex();
				// When zoomed, the month is seeded from the tick just before the first shown one,
				// so a month change at the left edge is still marked. At a first index of 0 the
				// first tick itself is used.
				c.setTime(chartModel.getTicks().get(Math.max(firstVisibleI - 1, 0)).getDate());
			}

			// Calendar months are zero-based, so 1 is added to give 1-12.
			int month = c.get(Calendar.MONTH) + 1;

			if (lastVisibleI >= ticks.size()) return;

			if (firstVisibleI >= ticks.size()) return;

			for (int i = firstVisibleI; i <= lastVisibleI; i++) {

				int x;

				if (!chartModel.isZoomed()) {
					x = (int) Math.round(leftMargin + barSpacing * (i - firstVisibleIndex - chartModel.getFirstIndex()));
				} else {
					x = (int) Math.round(leftMargin + barSpacing * (i - chartModel.getFirstIndex()));
				}

				if ((i < chartModel.getFirstIndex()) || (i > chartModel.getLastIndex())) continue;

				if (i >= ticks.size()) break;

				Tick tick = ticks.get(i);
				c.setTime(tick.getDate());
				int currentMonth = c.get(Calendar.MONTH) + 1;

				// From 8 px spacing upward each Monday gets a line and a day-and-month label.
				// Below that, only month changes are marked.
				if (barSpacing >= 8) {
					//si la journee est un lundi
					if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {

						drawVerticalLine(g2d, backgroundColor, x);

						g2d.setFont(FontFactory.getSmallFont());
						g2d.setColor(labelColor);
						TextLayout ml = new TextLayout(
								PriceFormats.getTwoDigits().format(c.get(Calendar.DAY_OF_MONTH)) + " " + PriceFormats.getMonthName().format(tick.getDate()), g2d.getFont(),
								g2d.getFontRenderContext());
						ml.draw(g2d, (float) (x - ml.getBounds().getWidth() / 2), chartHeight - xAxisHeight + 12);
					}
				} else {
					//si le mois a change
					if (currentMonth != month) {

						Color lineColor = gridColor;
						g2d.setFont(FontFactory.getSmallFont());

						drawVerticalLine(g2d, lineColor, x);
						g2d.setColor(labelColor);

						// January and July labels add the last two digits of the four-digit year
						// after a slash.
						if ((currentMonth == 1) || (currentMonth == 7)) {

							int year = c.get(Calendar.YEAR);
							TextLayout ml = new TextLayout(
									PriceFormats.getTwoDigits().format(currentMonth) + "/" + String.valueOf(year).substring(2, 4), g2d.getFont(), g2d.getFontRenderContext());
							ml.draw(g2d, (float) (x - ml.getBounds().getWidth() / 2), chartHeight - xAxisHeight + 12);

						} else {
							TextLayout ml = new TextLayout(PriceFormats.getTwoDigits().format(currentMonth), g2d.getFont(), g2d.getFontRenderContext());
							ml.draw(g2d, (float) (x - ml.getBounds().getWidth() / 2), chartHeight - xAxisHeight + 12);
						}
					}

					// A December-to-January change also gets a black line drawn over the
					// grid-coloured one.
					if ((month == 12) && (currentMonth == 1)) {
						drawVerticalLine(g2d, Color.black, x);
					}

					// The tracked month only advances in the month-change mode.
					month = currentMonth;
				}
			}
		}

		private void drawVerticalLine(Graphics2D g2d, Color color, int x) {
			g2d.setColor(color);
			// Vertical lines run from y 5 down to the plot bottom.
			g2d.drawLine(x, 5, x, chartHeight - xAxisHeight);
		}
	}

	/**
	 * Recomputes the price range from the model and rebuilds the buffer.
	 */
	public void resetScale() {
		priceAxis.computeRange();
		dirty = true;
		repaint();
	}

	/**
	 * Writes the position's values into the fields after a drag; refreshStock fills the resistance
	 * and support fields again.
	 */
	private void refreshValues() {

		ctField.setText(priceFormat.format(portfolio.getProfit()));
		mtField.setText(priceFormat.format(portfolio.getMarketValue()));
		ltField.setText(priceFormat.format(portfolio.getCost()));

		if (portfolio.getStock() != null) {
			refreshStock(portfolio.getStock(), null, this);
		}

		stField.setText(priceFormat.format(portfolio.getFee()));
	}

	/**
	 * One label per grid line, with value maxPrice - i x step. The labels are drawn in this
	 * panel's coordinates, offset by topMargin and headerHeight and placed at chartWidth + 13, so
	 * they land beside the canvas.
	 */
	private void drawPriceScale(Graphics2D g2d) {

		int divisions = priceAxis.getDivisions();
		double yStep = (double) (chartHeight - xAxisHeight) / (double) divisions;

		for (int i = 1; i <= divisions; i++) {
			g2d.setColor(Color.black);
			g2d.setFont(FontFactory.getSmallFont());

			double value = maxPrice - i * priceAxis.getStep();
			g2d.drawString(String.valueOf(PriceFormats.getPercentOneDecimal().format(value)), chartWidth + 13, topMargin + headerHeight + 4 + (int) Math.round(i * yStep));
		}
	}

}
