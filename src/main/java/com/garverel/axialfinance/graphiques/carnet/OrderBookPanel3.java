/*
 * Draws a live order-book price ladder for one stock and lets the user prepare, move, open and
 * delete orders on it. Streaming events only raise a flag. A background timer polls that flag
 * every 200 ms and posts a redraw to the Swing thread. There updateCache takes a fresh snapshot of
 * the book, recomputes the visible tick range, and paints every layer into an offscreen image that
 * paintComponent then copies to the screen. Price levels, column widths and the volume scale are
 * shared fields that each redraw recomputes in a fixed order; the mouse handlers read them to map
 * pixels back to prices. Orders placed by clicking go to the order manager as prepared orders and
 * appear on the next redraw.
 */
package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Cursors;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderHandler;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.AbstractOrderWindow;
import com.garverel.broker.portfolio.OrderManager;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Mixes three order sources: the streamed book from the recap drives the volume bars, the order
 * manager's orders drive the prepared order cells and lines, and the portfolio controller's orders
 * and position drive the open-order lines and the position line.
 */
@SuppressWarnings("serial")
public class OrderBookPanel3 extends CarnetPanelBase implements OrderHandler {

	/**
	 * Sized in device pixels, that is the logical size times the settings' scale; cacheGraphics
	 * carries that scale, so the drawing code works in logical coordinates.
	 */
	private BufferedImage cacheImage;
	private Graphics2D cacheGraphics;
	/**
	 * Tick scale of the current stock, set in setStock; it converts between prices and tick
	 * numbers.
	 */
	private EchelleCotation tickScale;
	/**
	 * Snapshot of the book in ascending price order: deepest bid first, then the best bid, the
	 * best ask and the deepest ask last. computePriceLevels relies on the first and last entries
	 * being the outer bid and the outer ask.
	 */
	private List<OrdreCarnet> orders;
	private int priceColumnWidth;
	private int volumeColumnWidth;
	/**
	 * Pixels per unit of volume, so the largest order in view spans the free width left of the
	 * price column.
	 */
	private double pixelsPerVolume;
	/**
	 * Width of the order entry column at the right edge, 0 while it is hidden. A zero width makes
	 * every side-column hit rectangle empty, so clicks there place nothing.
	 */
	private int sideColumnWidth = 0;
	/**
	 * Visible price levels in ascending order; index 0 is the bottom row. An empty array means
	 * only the background is drawn.
	 */
	private double[] priceLevels;

	private Ladder ladder;
	private JLabel lastTradeLabel;
	private Font priceFont;
	private Font volumeFont;
	private Font quantityFont;
	/**
	 * Last trade price seen by the previous redraw. drawLastTradeMarker compares the current last
	 * trade with it before updateCache refreshes it.
	 */
	private double lastPrice;
	/**
	 * Holds UP, DOWN or FLAT and keeps its value while the price does not change, so the arrow
	 * keeps pointing the last way it moved.
	 */
	private int lastDirection;

	private JPanel headerPanel;
	private JCheckBox orderCheckBox;
	private JPanel orderPanel;
	/**
	 * Order under the mouse, set by mouseMoved (side column) or by mousePressed (ladder body).
	 * While it is set, a click opens it instead of placing a new order, a drag moves it and the
	 * popup menu deletes it.
	 */
	private Order2 selectedOrder;
	private JTextField quantityField;

	private NumberFormat priceFormat;
	/**
	 * True while a plain left-button drag is moving selectedOrder; dragY is the pointer row, drawn
	 * as a dotted line.
	 */
	private boolean dragging;
	private int dragY;
	/**
	 * Formats the time of the last trade in the header; its zone is reset to the stock's session
	 * zone before each use.
	 */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	private Color backgroundColor = new Color(238, 238, 238);
	
	/**
	 * Tick spans used by computePriceLevels: a book up to 30 ticks wide gets a 30-tick ladder, and
	 * one up to 50 ticks wide gets a 50-tick ladder.
	 */
	private final static int TICKS_NARROW = 30;
	private final static int TICKS_WIDE = 50;
	private final static int SIDE_COLUMN_WIDTH = 60;

	/**
	 * DOWN, FLAT and UP are values of lastDirection; SPARE is a scaleMode value for a range found
	 * after dropping the outer book levels.
	 */
	private static final int DOWN = -1;
	private static final int FLAT = 0;
	private static final int UP = 1;
	private static final int SPARE = 2;
	
	/**
	 * The dashed stroke draws order price lines; the dotted stroke draws the drag preview line.
	 */
	private static final Stroke dashedStroke = new BasicStroke(2.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{10.0f, 5.0f},0.0f);
	private static final Stroke dottedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{2.0f, 2.0f},0.0f);

	// -1 until a first scale has been chosen for the current stock
	private int scaleMode = -1;
	/**
	 * Tick numbers that bound the current range. They are kept between redraws so that a book
	 * which still fits does not move the ladder.
	 */
	private int maxIndex;
	private int minIndex;

	/**
	 * Set by processEvent on the streaming side and cleared by the timer task, so a burst of
	 * events costs at most one redraw per 200 ms tick.
	 */
	private boolean refreshPending;
	private TimerTask refreshTask;
	private Timer refreshTimer;

	public OrderBookPanel3(OrderBookFrame orderBookFrame) {
		this.orderBookFrame = orderBookFrame;
		priceFont = FontFactory.createFont();
		volumeFont = FontFactory.createFont();
		quantityFont = FontFactory.createFont();

		setLayout(new BorderLayout());

		headerPanel = new JPanel(new MigLayout("fill, ins 2 2 2 1, hidemode 3", "[]2[][][50px]"));
		// The switch button gets a supplier that reads the chart field when called, not the value
		// the field holds now.
		SwitchFrameButton switchFrameButton = new SwitchFrameButton(
				orderBookFrame.getSettings(),
				() -> chart);
		GroupLinkButton groupLinkButton = new GroupLinkButton(orderBookFrame.getSettings());
		lastTradeLabel = new JLabel();
		orderCheckBox = new JCheckBox();
		orderCheckBox.setToolTipText(Messages.getLocalizedString("tip.carnet.order"));
		orderPanel = createOrderPanel();
		orderPanel.setVisible(orderBookFrame.getSettings().isOrderEntryVisible());
		// Toggling the checkbox shows or hides both the entry panel and the side column, and
		// stores the choice in the frame settings.
		orderCheckBox.addActionListener(e -> {
			setOrderPanelVisible(((JCheckBox)e.getSource()).isSelected());
			orderBookFrame.getSettings().setOrderEntryVisible(((JCheckBox)e.getSource()).isSelected());
		});
		headerPanel.add(groupLinkButton, "width pref!, height pref!");
		headerPanel.add(switchFrameButton, "width pref!, height pref!");
		headerPanel.add(lastTradeLabel, "pushx, center");
		headerPanel.add(orderCheckBox, "center");
		headerPanel.add(orderPanel, "spany 2, wrap");

		this.ladder = new Ladder();

		add(headerPanel, BorderLayout.NORTH);
		add(ladder, BorderLayout.CENTER);

		// Goes through setOrderPanelVisible so that sideColumnWidth matches the stored setting
		// from the first paint.
		if(orderBookFrame.getSettings().isOrderEntryVisible()) {
			this.setOrderPanelVisible(true);
			orderCheckBox.setSelected(true);
		}

		// Order changes reported by the broker and by the order manager both just trigger a
		// redraw.
		BrokerRepository.getInstance().addOrderListener((order, source) -> onOrderChanged(source, order));
		OrderManager.getInstance().addListener(this);

		// Because the timer starts here, the first addNotify finds it running and does not start a
		// second one.
		startRefreshTimer();
	}

	private void startRefreshTimer() {
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread; onUpdate hands the drawing over to the Swing
				// thread.
				if(refreshPending) {
					refreshPending = false;
					onUpdate();
				}
			}
		};
		// The Timer is kept so it can be cancelled when the panel leaves its window.
		refreshTimer = new Timer();
		refreshTimer.schedule(refreshTask, 0, 200);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Restarts polling after removeNotify has cancelled the timer, because a cancelled
		// java.util.Timer cannot schedule tasks again.
		if (refreshTimer == null) {
			startRefreshTimer();
		}
	}

	@Override
	public void removeNotify() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.removeNotify();
	}
	
	@Override
	public void initListeners() {
		ladder.attachListeners();
	}

	@Override
	public void setStock(Stock value) {
		stock = value;
		tickScale = stock.getCurrentEchelle();
		recap = RecapRepository.getInstance().getRecap(stock);

		// Clearing the levels and scaleMode forces computePriceLevels to pick a fresh range
		// instead of keeping the previous stock's range.
		priceLevels = new double[0];
		scaleMode = -1;
		// The recap must be set before this call, and the orders must be rebuilt before the
		// levels, because computePriceLevels reads the orders list.
		rebuildOrders();
		computePriceLevels();
		onUpdate();
	}

	@Override
	public void onUpdate(Object source) {
		onUpdate();
	}

	@Override
	public void onOrderChanged(Object source, Order2 order) {
		onUpdate();
	};

	@Override
	public void onCancelled(Object source, Order2 order) {
		onUpdate();
	};

	@Override
	public void onFilled(Object source, Order2 order) {
		onUpdate();
	};

	@Override
	public void processEvent(StreamingEvent e) {
		// Wait for refresh timer task to ensure that they all have been processed before re-drawing in the UI thread.
		refreshPending = true;
	}

	@Override
	public void onUpdate() {
		// updateCache touches Swing components and the shared image, so it always runs on the
		// event thread.
		SwingUtilities.invokeLater(() -> ladder.updateCache());
	}

	private void setOrderPanelVisible(boolean value) {
		// The side column appears and disappears together with the entry panel, and the redraw
		// recomputes every column that depends on its width.
		sideColumnWidth = value ? SIDE_COLUMN_WIDTH : 0;
		orderPanel.setVisible(value);
		headerPanel.revalidate();
		headerPanel.repaint();
		onUpdate();
	}

	private class Ladder extends JPanel implements MouseListener, MouseMotionListener {

		private int padding = 2;
		private int cachedWidth;
		private int cachedHeight;

		public double getRowHeight() {
			// Divides the inner height by the number of levels. For example, a height of 404,
			// padding 2 and 50 levels give rows of 8 pixels.
			return (double) (getHeight() - padding * 2) / priceLevels.length;
		}

		public int yForPrice(double rank) {
			// Maps a fractional rank to a y coordinate counted up from the bottom. Rank i is the
			// bottom edge of row i, i + 1 is its top edge and i + 0.5 its middle. With a height of
			// 404 and rows of 8, rank 0 gives 402 and rank 1 gives 394.
			return getHeight() - padding - (int) Math.round(rank * getRowHeight());
		}

		public int getPriceColumnX() {
			// The price column sits just left of the side column, with a 2-pixel gap from the
			// right edge.
			return getWidth() - priceColumnWidth - sideColumnWidth - 2;
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (cacheImage == null) {
				return;
			}
			AffineTransform transform = ((Graphics2D) g).getTransform();
			// When the screen scale differs from the scale the cache was drawn with, the image is
			// rebuilt before it is copied.
			if (cacheGraphics.getTransform().getScaleX() != transform.getScaleX()) {
				updateCache();
			}
			try {
				((Graphics2D) g).setTransform(AffineTransform.getTranslateInstance(transform.getTranslateX(), transform.getTranslateY()));
				g.drawImage(cacheImage, 1, 0, cacheImage.getWidth(), cacheImage.getHeight(), null);
			} finally {
				((Graphics2D) g).setTransform(transform);
			}
		}

		public void attachListeners() {
			addComponentListener(new ComponentResizeListener(e -> updateCache()));
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		private void updateCache() {
			if (getWidth() == 0 || getHeight() == 0) {
				return;
			}
			int w = (int) (getWidth() * orderBookFrame.settings.getScaleTransform().getScaleX());
			int h = (int) (getHeight() * orderBookFrame.settings.getScaleTransform().getScaleY());
			// A new image is allocated only when the device size changes; otherwise the existing
			// image is cleared and reused.
			if (cacheImage == null || cachedWidth != w || cachedHeight != h) {
				if (cacheImage != null) {
					cacheImage.flush();
				}
				cacheImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				cacheImage.setAccelerationPriority(1f);
				cacheGraphics = (Graphics2D) cacheImage.getGraphics();
				cacheGraphics.setTransform(orderBookFrame.settings.getScaleTransform());
			}
			cachedWidth = w;
			cachedHeight = h;
			cacheGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			cacheGraphics.setColor(Color.WHITE);
			// The fill uses logical sizes because cacheGraphics scales them to the image size.
			cacheGraphics.fillRect(0, 0, getWidth(), getHeight());
			cacheGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			cacheGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
			if (stock != null) {
				// The orders are rebuilt first because the levels, the column widths and the bars
				// all read them.
				rebuildOrders();
				if (!orders.isEmpty() && priceLevels.length > 0) {
					// The order of steps matters. The levels must exist before out-of-range orders
					// are dropped. The price column width is needed by the volume column, whose
					// width feeds pixelsPerVolume. The price column is drawn last so it covers the
					// right ends of the volume bars.
					computePriceLevels();
					removeOutOfRangeOrders();
					measurePriceColumn();
					measureVolumeColumn();
					drawSideColumn(cacheGraphics);
					drawOrderLabels(cacheGraphics);
					drawPendingOrders(cacheGraphics);
					drawActiveOrders(cacheGraphics);
					drawPosition(cacheGraphics);
					if (dragging) {
						drawDragLine(cacheGraphics);
					}
					drawVolumeBars(cacheGraphics);
					drawPriceColumn(cacheGraphics);
				} else if (priceLevels.length == 0) {
					computePriceLevels();
				}
				repaint();
				// lastPrice is updated after drawing, so the marker drawn above was compared
				// against the previous trade.
				lastPrice = recap.getLastTrade().getCours();
				updateLastTradeLabel();
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			transferFocus();
			applyQuantityField();
			if (selectedOrder == null) {
				// The modifiers must equal the mask exactly. A plain left click places a limit
				// order and a plain right click a stop; a click with a modifier key held places
				// nothing.
				boolean useLimit = e.getModifiers() == MouseEvent.BUTTON1_MASK;
				boolean useStop  = e.getModifiers() == MouseEvent.BUTTON3_MASK;
				double rowHeight = getRowHeight();
				int x = getWidth() - sideColumnWidth - 1;
				for (int i = 0; i < priceLevels.length; i++) {
					int y = yForPrice(i);
					// Each row's cell in the side column is tested against a 2 by 2 box around the
					// click point.
					Rectangle r = new Rectangle(x, y - (int) rowHeight, sideColumnWidth, (int) rowHeight);
					Rectangle c = new Rectangle(e.getX() - 1, e.getY() - 1, 2, 2);
					if (r.intersects(c)) {
						double price = priceLevels[i];
						// The left half of the side column opens a long position and the right
						// half closes one. On an IbBroker a right click uses STP; on other brokers
						// it uses ASD.
						if (e.getX() > x && e.getX() < x + sideColumnWidth / 2) {
							if (useLimit) {
								placeOrder(price, OrderType2.LMT, OrderAction.OPEN_LONG);
							} else if (useStop) {
								if (BrokerRepository.getInstance().getBroker() instanceof IbBroker)
									placeOrder(price, OrderType2.STP, OrderAction.OPEN_LONG);
								else
									placeOrder(price, OrderType2.ASD, OrderAction.OPEN_LONG);
							}
						} else {
							if (useLimit) {
								placeOrder(price, OrderType2.LMT, OrderAction.CLOSE_LONG);
							} else if (useStop) {
								if (BrokerRepository.getInstance().getBroker() instanceof IbBroker)
									placeOrder(price, OrderType2.STP, OrderAction.CLOSE_LONG);
								else
									placeOrder(price, OrderType2.ASD, OrderAction.CLOSE_LONG);
							}
						}
					}
				}
			} else {
				// A single plain left click on a selected order opens its order window.
				if (e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() == 1) {
					Container rootWindow = getTopLevelAncestor();
					Position2 position = PortfolioController.getInstance().getPositionForStock(stock);
					if (position == null) {
						position = new Position2();
					}
					AbstractOrderWindow orderWindow = (AbstractOrderWindow) ContexteBourse.getComponentManager().createComponent("frame.broker.order", rootWindow, selectedOrder, false);
					orderWindow.show();
				}
			}
		}

		/**
		 * Sur mousePressed on determine un objet à prendre si il y en a un à cet endroit.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			// Only presses left of the price column can pick up an order, which mouseDragged can
			// then move.
			if (e.getX() > 0 && e.getX() < getWidth() - sideColumnWidth - priceColumnWidth - 2) {
				selectedOrder = findOrderAtLeft(e);
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mouseMoved(MouseEvent e) {
			Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			// The side column is hit-tested only while order entry is shown. Hovering over a
			// prepared order's cell there selects that order and shows the transmit cursor.
			if (orderCheckBox.isSelected()) {
				selectedOrder = findOrderAtRight(e);
				if (selectedOrder == null) {
					int x = getWidth() - sideColumnWidth - 1;
					Rectangle s = new Rectangle(x, 2, sideColumnWidth, getHeight() - padding * 2);
					Rectangle c = new Rectangle(e.getX() - 2, e.getY() - 2, 4, 4);
					if (s.intersects(c)) {
						cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
					}
				} else {
					cursor = Cursors.transmitCursor(backgroundColor, orderBookFrame.getSettings().getScaleTransform().getScaleX());
				}
			}
			// Over the ladder body, a hand cursor marks a row that holds a prepared order.
			if (e.getX() < getWidth() - sideColumnWidth - priceColumnWidth - 5) {
				Order2 order = findOrderAtLeft(e);
				if (order != null) {
					cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				}
			}
			setCursor(cursor);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (selectedOrder != null) {
				// A drag starts only over the ladder body and with the left button alone; once
				// started, it follows the pointer anywhere.
				if (e.getX() < getWidth() - sideColumnWidth - priceColumnWidth - 5) {
					dragging = e.getModifiers() == MouseEvent.BUTTON1_MASK;
				}
			}
			if (dragging) {
				dragY = e.getY();
				updateCache();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (dragging) {
				dragging = false;
				try {
					// The row under the release point gives the new price. When no row contains
					// the pointer, yToPrice throws, and the exception is swallowed, so the order
					// keeps its price.
					double px = yToPrice(e.getY());
					setOrderPrice(selectedOrder, px);
					OrderManager.getInstance().updateOrder(selectedOrder);
				} catch (Exception ex) {
					// ignore
				}
			}
			if (selectedOrder != null) {
				// The menu opens on release when the platform treats the release as the popup
				// trigger. The order is captured in a local variable, so the menu deletes the
				// order it was shown for even if selectedOrder changes before the user picks the
				// item.
				if (e.isPopupTrigger()) {
					Order2 order = selectedOrder;
					JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem delete = new JMenuItem(Messages.getLocalizedString("verb.delete"));
					delete.addActionListener(e1 -> OrderManager.getInstance().deleteOrder(order));
					popupMenu.add(delete);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

		private void measurePriceColumn() {
			cacheGraphics.setFont(priceFont);
			TextLayout layout;
			try {
				// Measures the text of the top, highest level and adds 20 pixels of margin; if
				// measuring fails, a width of 50 is used.
				layout = new TextLayout(priceFormat.format(priceLevels[priceLevels.length - 1]), cacheGraphics.getFont(), cacheGraphics.getFontRenderContext());
				priceColumnWidth = (int) Math.round(layout.getBounds().getWidth() + 20);
			} catch (Exception e) {
				priceColumnWidth = 50;
			}
		}

		private void measureVolumeColumn() {
			cacheGraphics.setFont(volumeFont);
			long max = maxOrderVolume();
			TextLayout layout;
			try {
				layout = new TextLayout(PriceFormats.getInteger().format(max), cacheGraphics.getFont(), cacheGraphics.getFontRenderContext());
				volumeColumnWidth = (int) Math.round(layout.getBounds().getWidth() + 15);
			} catch (Exception e) {
				// ignore
			}
			// For example, a width of 400 minus 60 for prices, 40 for volumes and 60 for the side
			// column leaves 240 pixels. With a largest volume of 1200 that gives 0.2, so a volume
			// of 500 draws a bar 100 pixels long.
			pixelsPerVolume = (getWidth() - priceColumnWidth - volumeColumnWidth - sideColumnWidth) / (double) max;
		}

		private void drawPriceColumn(Graphics2D g) {
			g.setColor(backgroundColor);
			int x = getPriceColumnX();
			Rectangle r = new Rectangle(x, 2, priceColumnWidth, getHeight() - padding * 2);
			g.fill(r);
			g.setColor(Color.BLACK);
			g.draw(r);
			g.setFont(priceFont);
			// The height of a fixed digit string serves as the text height, so every row centres
			// its label the same way.
			double cellHeight = new TextLayout("12345", g.getFont(), g.getFontRenderContext()).getBounds().getHeight();
			for (int i = 0; i < priceLevels.length; i++) {
				Rectangle l = getPriceRowRect(i);
				g.drawLine((int) l.getX(), (int) l.getMaxY(), getWidth() - sideColumnWidth - 2, (int) l.getMaxY());
				// A level equal to the last trade within 0.0001 gets the shaded marker and the
				// direction arrow.
				if (Math.abs(priceLevels[i] - recap.getLastTrade().getCours()) < 0.0001) {
					drawLastTradeMarker(g, l);
					g.setColor(Color.BLACK);
				}
				TextLayout layout = new TextLayout(priceFormat.format(priceLevels[i]), g.getFont(), g.getFontRenderContext());
				// Right-aligns the price 6 pixels from the column edge and centres it vertically
				// in its row.
				layout.draw(g, (float) (l.getMaxX() - 6 - layout.getBounds().getWidth()), (float) (l.getY() + cellHeight + (l.getHeight() - cellHeight) / 2));
			}
		}

		private void drawSideColumn(Graphics2D g) {
			int x = getWidth() - sideColumnWidth - 1;
			g.setColor(ColorPalette.getOffWhite());
			g.fill(new Rectangle(x, 2, sideColumnWidth, getHeight() - padding * 2));
			g.setColor(Color.BLACK);
			// Draws length + 1 horizontal lines, one at each row boundary, then the divider
			// between the open-long and close-long halves and the right border.
			for (int i = 0; i <= priceLevels.length; i++) {
				int y = yForPrice(i);
				g.drawLine(x - 1, y, x + sideColumnWidth - 1, y);
			}
			g.drawLine(x + sideColumnWidth / 2, 2, x + sideColumnWidth / 2, getHeight() - 3);
			g.drawLine(x + sideColumnWidth - 1, 2, x + sideColumnWidth - 1, getHeight() - 3);
		}

		private void drawOrderLabels(Graphics2D g) {
			List<Order2> orders = OrderManager.getInstance().getOrdersForStock(stock);
			double rowHeight = getRowHeight();
			g.setFont(scaledFont(rowHeight));
			for (Order2 order : orders) {
				if (order.getOrderType() == OrderType2.LMT || order.getOrderType() == OrderType2.ASD || order.getOrderType() == OrderType2.STP) {
					// Open-long orders label the left half and close-long orders the right half;
					// any other action leaves x at the panel width, outside the view.
					int x = getWidth();
					if (order.getAction() == OrderAction.OPEN_LONG) {
						x -= sideColumnWidth + 1;
					} else if (order.getAction() == OrderAction.CLOSE_LONG) {
						x -= sideColumnWidth / 2 + 1;
					}
					double y = getOrderPrice(order);
					int index = priceToIndex(y);
					if (index >= 0) {
						g.setColor(Color.BLACK);
						String label = getOrderTypeLabel(order);
						TextLayout layout = new TextLayout(label, g.getFont(), g.getFontRenderContext());
						double w = layout.getBounds().getWidth();
						double h = layout.getBounds().getHeight();
						// Centres the baseline in the row. With rows of 20 and text 10 high, the
						// baseline sits 5 pixels above the row's bottom edge.
						int ly = yForPrice(index) - (int) (rowHeight - h) / 2;
						layout.draw(g, x + (int) ((sideColumnWidth / 2 - w) / 2), ly);
					}
				}
			}
		}

		private void drawPendingOrders(Graphics2D g) {
			// Shows every LMT, ASD or STP order the order manager holds for the stock, whatever
			// its status.
			List<Order2> orders = OrderManager.getInstance().getOrdersForStock(stock);
			for (Order2 order : orders) {
				if (order.getOrderType() == OrderType2.LMT || order.getOrderType() == OrderType2.ASD || order.getOrderType() == OrderType2.STP) {
					drawOrderLine(g, order);
				}
			}
		}

		private void drawActiveOrders(Graphics2D g) {
			// Adds the portfolio controller's orders that are still open, so orders at the broker
			// get a line as well.
			List<Order2> orders = PortfolioController.getInstance().getOrdersForStock(stock);
			for (Order2 order : orders) {
				if (order.getStatus().isOpen()) {
					if (order.getOrderType() == OrderType2.LMT || order.getOrderType() == OrderType2.ASD || order.getOrderType() == OrderType2.STP) {
						drawOrderLine(g, order);
					}
				}
			}
		}

		private void drawOrderLine(Graphics2D g, Order2 order) {
			double price = getOrderPrice(order);
			double fuzziness = 0.00000001;
			// The fuzziness lets a price within 1e-8 of an end level pass the range test.
			if (priceLevels.length > 0 && price + fuzziness >= priceLevels[0] && price - fuzziness <= priceLevels[priceLevels.length -1]) {
				int y = priceToY(price);
				g.setFont(FontFactory.getSmallFont());
				// The line colour comes from the order's status, chosen against the panel
				// background.
				g.setColor(order.getStatus().colorFor(getBackground()));
				g.setStroke(dashedStroke);
				g.draw(new Line2D.Double(2, y, getWidth() - sideColumnWidth - priceColumnWidth, y));
				g.setStroke(new BasicStroke());
				String label = priceFormat.format(price);
				TextLayout layout = new TextLayout(label, g.getFont(), g.getFontRenderContext());
				layout.draw(g, 2, y - 3);
			}
		}

		private void drawPosition(Graphics2D g) {
			Position2 position = PortfolioController.getInstance().getPositionForStock(stock);
			if (position != null) {
				// A positive quantity uses the regular text colour; any other quantity uses the
				// danger colour.
				if (position.getQuantity() > 0) {
					g.setColor(GraphColorPalette.getAdaptiveTextColor());
				} else {
					g.setColor(GraphColorPalette.getDangerColor());
				}
				// The average entry price is per unit, so it can be compared with ladder levels.
				double price = position.getAveragePrice();
				// The average price is rounded to the stock's tick before the lookup. A price that
				// still matches no level maps to index -1, which puts the line half a row below
				// the bottom row.
				int y = priceToY(PriceUtils.roundPrice(stock, price));
				int x = (getWidth() - sideColumnWidth - priceColumnWidth) / 2;
				g.setStroke(new BasicStroke(2));
				g.draw(new Line2D.Double(2, y, getWidth() - sideColumnWidth - priceColumnWidth, y));
				g.setStroke(new BasicStroke());
				g.setFont(FontFactory.getSmallFont());
				String label = PriceFormats.getInteger().format(position.getQuantity());
				TextLayout layout = new TextLayout(label, g.getFont(), g.getFontRenderContext());
				layout.draw(g, 2, y - 3);
			}
		}

		private void drawDragLine(Graphics2D g) {
			g.setColor(Color.GRAY);
			g.setStroke(dottedStroke);
			g.draw(new Line2D.Double(2, dragY,  getWidth() - sideColumnWidth - priceColumnWidth - 2, dragY));
			g.setStroke(new BasicStroke());
		}

		private void drawVolumeBars(Graphics2D g) {
			int margin = 2;
			double rowHeight = getRowHeight();
			for (OrdreCarnet order : orders) {
				// Each bar is centred on its level's row. indexOfPrice returns 0 for a price it
				// cannot find, but out-of-range orders were already removed.
				int y = yForPrice(indexOfPrice(order.getPrice()) + 0.5);
				Color color = order.isBid()? ColorPalette.getPositiveText() : Color.RED;
				// A zero largest volume makes pixelsPerVolume infinite when the free width is
				// positive, and this test then skips the bars.
				if (pixelsPerVolume < Integer.MAX_VALUE) {
					int w = (int) Math.round(pixelsPerVolume * order.getVolume());
					// Bars grow leftwards from the price column. The rectangle is 10 pixels wider
					// than w, so its rounded right end tucks under the price column, which is
					// drawn afterwards.
					int x = getWidth() - priceColumnWidth - sideColumnWidth - w - 3;
					RoundRectangle2D l = new RoundRectangle2D.Double(x, y - rowHeight / 2 + margin, w + 10, rowHeight - 2 * margin, 4, 4);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					new Color(color.getRed(), color.getGreen(), color.getBlue(), 96);
					// The bar is filled white, outlined, then filled again in its colour at 75%
					// opacity over that white, which gives a lighter tint whatever was underneath.
					g.setColor(Color.WHITE);
					g.fill(l);
					g.setColor(color);
					g.draw(l);
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
					g.fill(l);
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					g.setColor(Color.BLACK);
					g.setFont(volumeFont);
					String label = PriceFormats.getInteger().format(order.getVolume());
					Rectangle2D bounds = g.getFont().createGlyphVector(g.getFontRenderContext(), label).getVisualBounds();
					// The volume text is placed 10 pixels left of the bar and centred on the bar's
					// height.
					float lx = (float) (x - bounds.getWidth() - 10);
					float ly = (float) (l.getMaxY() - (l.getHeight() - bounds.getHeight()) / 2);
					g.drawString(label, lx, ly);
					// A positive quantity is written centred inside the bar.
					if (order.getQuantity() > 0) {
						g.setFont(quantityFont);
						label = PriceFormats.getInteger().format(order.getQuantity());
						bounds = g.getFont().createGlyphVector(g.getFontRenderContext(), label).getVisualBounds();
						lx = Math.round(x + (w - bounds.getWidth()) / 2);
						ly = (float) (y + bounds.getHeight() / 2);
						g.drawString(label, lx, ly);
					}
				}
			}
		}

		private Rectangle getPriceRowRect(int i) {
			int y1 = yForPrice(i);
			int y2 = yForPrice(i + 1);
			// Spans from the top edge of row i down to its bottom edge. With rows of 8 and a
			// height of 404, row 0 covers y from 394 to 402.
			return new Rectangle(getPriceColumnX(), y2, priceColumnWidth, y1 - y2);
		}


		private void drawLastTradeMarker(Graphics2D g, Rectangle r) {
			g.setColor(Color.BLACK);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
			g.fill(r);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			GeneralPath gp = new GeneralPath();
			// Compares the current trade with lastPrice from the previous redraw. A rise gives a
			// green up arrow and a fall a red down arrow. An unchanged price repeats the previous
			// direction, or shows a blue right arrow when the direction is FLAT.
			if (recap.getLastTrade().getCours() > lastPrice || (recap.getLastTrade().getCours() == lastPrice && lastDirection == UP)) {
				g.setColor(new Color(0, 128, 0));
				gp = createUpArrow(12, 4, 10);
				lastDirection = UP;
			} else if (recap.getLastTrade().getCours() < lastPrice || (recap.getLastTrade().getCours() == lastPrice && lastDirection == DOWN)) {
				g.setColor(Color.RED);
				gp = createDownArrow(12, 4, 10);
				lastDirection = DOWN;
			} else if (recap.getLastTrade().getCours() == lastPrice && lastDirection == FLAT) {
				g.setColor(Color.BLUE);
				gp = createRightArrow(10, 4, 10);
				lastDirection = FLAT;
			}
			// The arrow is centred in a 16-pixel strip at the left of the row. After closePath the
			// current point is the path's start, (0, 0), so the last translation moves the arrow's
			// bounding box, which can start at negative coordinates after a rotation, onto the
			// centred origin.
			Rectangle2D drawingRect = new Rectangle2D.Double(r.getX(), r.getY(), 16, r.getHeight());
			Rectangle2D arrowRect = gp.getBounds2D();
			AffineTransform t = g.getTransform();
			g.translate(drawingRect.getX(), drawingRect.getY());
			g.translate(Math.round((drawingRect.getWidth() - arrowRect.getWidth()) / 2), Math.round((drawingRect.getHeight() - arrowRect.getHeight()) / 2));
			g.translate(gp.getCurrentPoint().getX() - arrowRect.getX(), gp.getCurrentPoint().getY() - arrowRect.getY());
			g.fill(gp);
			// Restores the transform so the following rows are not drawn shifted.
			g.setTransform(t);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		private GeneralPath createUpArrow(int width,int height, int arrow) {
			GeneralPath gp = new GeneralPath();
			// The tip is at the origin. The head spreads arrow/2 to each side down to y = arrow/2,
			// then a shaft height wide runs down to y = width. With 12, 4 and 10, the head is 10
			// wide and 5 deep and the whole arrow is 12 long.
			gp.moveTo(0f, 0f);
			gp.lineTo(arrow / 2d, arrow / 2d);
			gp.lineTo(height / 2d, arrow / 2d);
			gp.lineTo(height / 2d, width);
			gp.lineTo(-height / 2d, width);
			gp.lineTo(-height / 2d, arrow / 2d);
			gp.lineTo(-arrow / 2d, arrow / 2d);
			gp.closePath();
			return gp;
		}

		private GeneralPath createDownArrow(int width, int height, int arrow) {
			GeneralPath gp = createUpArrow(width, height, arrow);
			// Turning by pi flips the tip so it points downwards.
			gp.transform(AffineTransform.getRotateInstance(Math.PI));
			return gp;
		}

		private GeneralPath createRightArrow(int width, int height, int arrow) {
			GeneralPath gp = createUpArrow(width, height, arrow);
			// On screen, where y grows downwards, a quarter turn sends the shaft to negative x, so
			// the tip points right.
			gp.transform(AffineTransform.getRotateInstance(Math.PI / 2));
			return gp;
		}

		private int priceToY(double price) {
			// Returns the vertical middle of the price's row.
			return yForPrice(priceToIndex(price) + 0.5);
		}

		private double yToPrice(int y) throws Exception {
			double rowHeight = getRowHeight();
			// Row i covers the y values in the interval (yForPrice(i) - rowHeight, yForPrice(i)].
			for (int i = 0; i <= priceLevels.length; i++) {
				int cmp = yForPrice(i);
				if (y <= cmp && y > cmp - rowHeight) {
					return priceLevels[i];
				}
			}
			throw new Exception();
		}

		private int priceToIndex(double price) {
			// Returns -1 for a price outside the levels or one that matches no level within
			// 0.00001.
			if (priceLevels.length > 0 && price >= priceLevels[0] && price <= priceLevels[priceLevels.length -1]) {
				for (int i = 0; i < priceLevels.length; i++) {
					if (Math.abs(price - priceLevels[i]) < 0.00001) {
						return i;
					}
				}
			}
			return -1;
		}

		private Order2 findOrderAtRight(MouseEvent e) {
			List<Order2> orders = OrderManager.getInstance().getOrdersForStock(stock);
			double rowHeight = getRowHeight();
			for (Order2 order : orders) {
				// Only prepared orders can be picked. The hit cell is the half of the side column
				// that matches the order's action, spanning the row from its top edge.
				if (order.getStatus() == OrderStatus2.PREPARED) {
					int price = priceToIndex(getOrderPrice(order));
					if (price >= 0) {
						int x;
						if (order.getAction() == OrderAction.OPEN_LONG) {
							x = getWidth() - sideColumnWidth - 2;
						} else {
							x = getWidth() - sideColumnWidth / 2 - 2;
						}
						int y = yForPrice(price + 1);
						Rectangle r = new Rectangle(x, y, sideColumnWidth / 2, (int) rowHeight);
						Rectangle c = new Rectangle(e.getX() - 1, e.getY() - 1, 2, 2);
						if (c.intersects(r)) {
							return order;
						}
					}
				}
			}
			return null;
		}

		private Order2 findOrderAtLeft(MouseEvent e) {
			List<Order2> orders = OrderManager.getInstance().getOrdersForStock(stock);
			double rowHeight = getRowHeight();
			for (Order2 order : orders) {
				if (order.getStatus() == OrderStatus2.PREPARED) {
					int price = priceToIndex(getOrderPrice(order));
					if (price >= 0) {
						// The hit area is the whole row, from the left edge up to the price
						// column.
						int x = getWidth() - sideColumnWidth - priceColumnWidth - 5;
						int y = yForPrice(price + 1);
						Rectangle r = new Rectangle(2, y, x, (int) rowHeight);
						Rectangle c = new Rectangle(e.getX() - 1, e.getY() - 1, 2, 2);
						if (c.intersects(r)) {
							return order;
						}
					}
				}
			}
			return null;
		}
	}

	private void updateLastTradeLabel() {
		// Times are shown in the stock's session time zone.
		timeFormat.setTimeZone(DateHelper.sessionTimeZone(recap.getStock()));
		if (recap.getLastTrade().getDate() != null) {
			lastTradeLabel.setText(timeFormat.format(recap.getLastTrade().getDate()) + " - "
					+ PriceFormats.formatForPrice(recap.getStock(), recap.getLastTrade().getCours()).format(recap.getLastTrade().getCours()));
		} else {
			// When the last trade has no date, a question mark replaces the time.
			lastTradeLabel.setText("? - " + PriceFormats.formatForPrice(recap.getStock(), recap.getLastTrade().getCours()).format(recap.getLastTrade().getCours()));
		}
	}

	private int indexOfPrice(double price) {
		for (int i = 0; i < priceLevels.length; i++) {
			if (Math.abs(priceLevels[i] - price) < 0.00001) {
				return i;
			}
		}
		// Returns 0 when no level matches, which is the bottom row.
		return 0;
	}

	private void rebuildOrders() {
		orders = new ArrayList<>();
		// Bids are read from the deepest level up to the best, then asks from the best to the
		// deepest, so the list ends up in ascending price order.
		for (int i = CarnetTradeFrame.getBookDepth(); i >= 1; i--) {
			OrdreCarnet order = recap.getCarnet().getOrdreCarnet(OrdreCarnet.Type.BID, i);
			addOrderIfValid(orders, order);
		}
		for (int i = 1; i <= CarnetTradeFrame.getBookDepth(); i++) {
			OrdreCarnet order = recap.getCarnet().getOrdreCarnet(OrdreCarnet.Type.ASK, i);
			addOrderIfValid(orders, order);
		}
	}

	private void addOrderIfValid(List<OrdreCarnet> list, OrdreCarnet order) {
		// Skips missing entries and entries without a positive price, and stores a clone instead
		// of the book's own object.
		if (order != null && order.getPrice() > 0) {
			list.add(order.clone());
		}
	}

	private void removeOutOfRangeOrders() {
		for (int i = 0; i < orders.size(); i++) {
			OrdreCarnet order = orders.get(i);
			if (order.getPrice() > priceLevels[priceLevels.length - 1] || order.getPrice() < priceLevels[0]) {
				orders.remove(i);
				// Steps the index back after a removal so the element that moved into slot i is
				// checked too.
				i--;
			}
		}
	}

	/**
	 * Returns 0 for an empty list, the case drawVolumeBars tests for.
	 */
	private long maxOrderVolume() {
		long max = 0;
		for (OrdreCarnet order : orders) {
			max = Math.max(max, order.getVolume());
		}
		return max;
	}

	private void placeOrder(double price, OrderType2 type, OrderAction action) {
		Order2 order = new Order2();
		order.setStock(stock);
		order.setStatus(OrderStatus2.PREPARED);
		order.setAction(action);
		// The quantity comes from the same configuration key that applyQuantityField writes, with
		// 100 as the default.
		order.setQuantity(config.getInt("carnet.order.qty", 100));
		order.setOrderType(type);
		// The clicked level is the order's limit (or stop) price; moving an order by drag changes
		// the same field.
		setOrderPrice(order, price);
		order.setTimeInForce(TimeInForce.DAY);
		// Day order that expires on the nearest trading day.
		order.setExpiry(TradingCalendar.getNearestTradingDay(order.getStock(), new Date()).getTime());
		OrderManager.getInstance().addPreparedOrder(order);
		// Selecting the new order means the next plain left click opens its window instead of
		// placing another order.
		selectedOrder = order;
	}

	private void setOrderPrice(Order2 order, double price) {
		// A stop order's level is its stop price; every other type uses the limit price.
		if (OrderType2.STP == order.getOrderType()) {
			order.setStopPrice(price);
		} else {
			order.setLimitPrice(price);
		}
	}

	private double getOrderPrice(Order2 order) {
		if (OrderType2.LMT == order.getOrderType()) {
			return order.getLimitPrice();
		} else if (OrderType2.ASD == order.getOrderType()) {
			return order.getLimitPrice();
		} else if (OrderType2.STP == order.getOrderType()) {
			return order.getStopPrice();
		} else {
			// Any other order type reports 0.
			return 0;
		}
	}

	private String getOrderTypeLabel(Order2 order) {
		return BrokerRepository.getInstance().getBroker().getOrderTypeLabel(order.getOrderType());
	}

	// Bold font whose size follows the row height
	private Font scaledFont(double rowHeight) {
		// For example, a default size of 12 and rows 12 pixels high give size 10; rows 22 pixels
		// high or more give 13.
		int size = FontFactory.getDefaultFont().getSize();
		if (rowHeight < 6) {
			size -= 4;
		} else if (rowHeight < 10) {
			size -= 3;
		} else if (rowHeight < 14) {
			size -= 2;
		} else if (rowHeight < 18) {
			size -= 1;
		} else if (rowHeight < 22) {
			size += 0;
		} else {
			size += 1;
		}
		return new Font("Dialog", Font.BOLD, size);
	}

	// Order entry panel: two side labels and the order quantity field
	private JPanel createOrderPanel() {
		JLabel option1 = new JLabel(Icons.listIcon.getIcon());
		option1.setOpaque(true);
		option1.setBorder(new LineBorder(ColorPalette.getPositiveText()));
		option1.setBackground(new Color(7057420));
		option1.setPreferredSize(new Dimension(28, 18));
		JLabel option2 = new JLabel(Icons.homeIcon.getIcon());
		option2.setOpaque(true);
		option2.setBorder(new LineBorder(Color.RED.darker()));
		option2.setBackground(Color.RED);
		option2.setPreferredSize(new Dimension(28, 18));
		// The field starts with the stored quantity, formatted as an integer.
		quantityField = new JTextField(PriceFormats.getInteger().format(config.getInt("carnet.order.qty", 100)));
		quantityField.setHorizontalAlignment(JTextField.CENTER);
		quantityField.addActionListener(e -> applyQuantityField());
		quantityField.addFocusListener(new SelectAllOnFocus());
		// The quantity is committed both when Enter is pressed and on focus change.
		quantityField.addFocusListener(new ActionFocusListener(e -> applyQuantityField()));
		JPanel panel = new JPanel(new MigLayout("ins 0, wrap 2, gap 1px", "[50%][50%]"));
		panel.add(option1, "height pref!, growx");
		panel.add(option2, "height pref!, growx");
		panel.add(quantityField, "span 2, width 59!");
		return panel;
	}

	private void applyQuantityField() {
		// Parses the field, writes the value back in the integer format, and stores it under the
		// key that placeOrder reads, so the next order uses it.
		int q = NumberParser.parseInt(quantityField.getText());
		quantityField.setText(PriceFormats.getInteger().format(q));
		config.setProperty("carnet.order.qty", q);
	}

	private void computePriceLevels() {
		// With no orders there is nothing to centre on, so the ladder becomes empty.
		if (orders.isEmpty()) {
			priceLevels = new double[0];
			return;
		}
		int nbLines = orders.size();
		double lastAskPrice = orders.get(nbLines - 1).getPrice();
		double lastBidPrice = orders.get(0).getPrice();
		int lastAskIdx = tickScale.getNumeroPas(lastAskPrice);
		int lastBidIdx = tickScale.getNumeroPas(lastBidPrice);
		int prevScaleMode = scaleMode;
		// Compute the number of ticks to display. Try +/- 15 ticks from orders, if fails try +/- 25 ticks from orders.
		// Check also that orders stand within the range of the current computed visible levels.
		int c;
		// Each pass drops one more level from each end of the book, so at most half the entries
		// can be tried.
		int range = (int) Math.floor(nbLines / 2);
		for (c = 0; c < range ; c++) {
			lastAskPrice = orders.get(nbLines - 1 - c).getPrice();
			lastBidPrice = orders.get(0 + c).getPrice();
			lastAskIdx = tickScale.getNumeroPas(lastAskPrice);
			lastBidIdx = tickScale.getNumeroPas(lastBidPrice);
			// The first pass measures the full book from the outer bid to the outer ask.
			if (c == 0) {
				// first pass that is w/o looping check
				if (lastAskIdx - lastBidIdx <= TICKS_NARROW) {
					scaleMode = 0;
					// When the mode is the same as last time, the current levels are kept if both
					// outer orders still fall inside minIndex..maxIndex, so the ladder does not
					// jump on small changes.
					if (prevScaleMode == scaleMode) {
						if (lastAskIdx <= maxIndex && lastBidIdx >= minIndex) {
							break;
						}
						computeLevelsFromRange(TICKS_NARROW, lastAskIdx, lastBidIdx);
						break;
					} else {
						computeLevelsFromRange(TICKS_NARROW, lastAskIdx, lastBidIdx);
						break;
					}
				} else if (lastAskIdx - lastBidIdx > TICKS_NARROW && lastAskIdx - lastBidIdx <= TICKS_WIDE) {
					scaleMode = 1;
					if (prevScaleMode == scaleMode) {
						if (lastAskIdx <= maxIndex && lastBidIdx >= minIndex) {
							break;
						}
						// Still in wide mode but out of range: the range is recentred on the span
						// plus 10 ticks, capped at 50. For example, a 35-tick span gets 45 ticks.
						computeLevelsFromRange(Math.min(lastAskIdx - lastBidIdx + 10, TICKS_WIDE), lastAskIdx, lastBidIdx);
						break;
					} else {
						computeLevelsFromRange(TICKS_WIDE, lastAskIdx, lastBidIdx);
						break;
					}
				}
			} else {
				// From the second pass on, the outer levels are being trimmed. The first span of
				// 50 ticks or fewer gets a 50-tick range, and the deeper orders are left out of
				// view.
				scaleMode = SPARE;
				if (lastAskIdx - lastBidIdx <= TICKS_WIDE) {
					if (range == c) {
						computeLevelsFromIndex(lastAskIdx, lastBidIdx);
						break;
					} else {
						computeLevelsFromRange(TICKS_WIDE, lastAskIdx, lastBidIdx);
						break;
					}
				}
			}
		}

		// Just in case that there are just a few orders (just one bid order for example).
		if (range == c) {
			// Reached only when no pass broke out of the loop: with a single order, where range is
			// 0, or when every trimmed span stayed above 50 ticks. The ladder then ends two ticks
			// above the ask index.
			computeLevelsFromIndex(lastAskIdx, lastBidIdx);
		}
		// The number format follows the lowest visible price.
		priceFormat = PriceFormats.formatForPrice(stock, priceLevels[0]);
	}
	
	private void computeLevelsFromRange(int ticks, int lastAskIdx, int lastBidIdx) {
		// Centres the book's span within the requested number of ticks. For example, with 30
		// ticks, an ask index of 110 and a bid index of 100, the span is 10 and diff is 10, so the
		// range runs from 90 to 120; a span of 11 gives a diff of 9 by integer division.
		int diff = (int) Math.floor((ticks - (lastAskIdx - lastBidIdx)) / 2);
		maxIndex = (lastAskIdx + diff);
		minIndex = Math.max(0, lastBidIdx - diff);
		// The levels run from the price at minIndex to the price one tick past maxIndex.
		priceLevels = tickScale.getRangeScale(tickScale.getPrix(minIndex), tickScale.getPrix(maxIndex + 1));
	}
	
	private void computeLevelsFromIndex(int lastAskIdx, int lastBidIdx) {
		// The top is anchored two ticks above the ask. For example, an ask index of 200 gives
		// maxIndex 202 and minIndex 153, which is 50 tick numbers.
		maxIndex = lastAskIdx + 2;
		minIndex = lastAskIdx + 2 - TICKS_WIDE + 1;
		priceLevels = tickScale.getRangeScale(tickScale.getPrix(minIndex), tickScale.getPrix(maxIndex + 1));
	}
}
