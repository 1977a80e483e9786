package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Searches a stock from the mnemonic code typed on the chart panel.
 */
public class StockSearchAction extends AbstractAction {
	private BaseChartPanel chart;
	private int timeoutMs = 5000;
	private long lastKeyTime;
	private StringBuilder typedText = new StringBuilder();
	private JWindow popup;
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Constructor.
	 * 
	 * @param chart graphic panel
	 */
	public StockSearchAction(BaseChartPanel chart) {
		this.chart = chart;
	}

	public void actionPerformed(ActionEvent evt) {
		// Keys typed more than five seconds apart start a new code instead of extending the old
		// one.
		if (System.currentTimeMillis() - lastKeyTime > timeoutMs)
			typedText = new StringBuilder();
		lastKeyTime = System.currentTimeMillis();

		// Enter searches only when something other than blanks was typed; otherwise the newline is
		// appended like any other key.
		if ("\n".equals(evt.getActionCommand()) && !typedText.toString().trim().isEmpty()) {
			searchByMnemonic(typedText.toString().toUpperCase());
			// reset last key time
			lastKeyTime = 0;
		} else {
			typedText.append(evt.getActionCommand());
		}
	}

	/**
	 * Search a stock from it's mnemonic.
	 */
	private void searchByMnemonic(String code) {
		log.info("Recherche de valeur par code mnemo : " + code);
		Exchange currentExchange = ContexteBourse.getStocksModel().getExchange();
		Exchange exchange = resolveExchange(code);
		// Only the part before the first space is the mnemonic; "ABC US" searches "ABC" on the
		// exchange resolved from "US".
		String mnemo = code.split(" ", -1)[0];

		// search for the mnemo copde and the exchange if needed
		List<Stock> stocks = StockRepository.getInstance().searchByMnemo(mnemo, exchange);

		// With an explicit exchange every result is shown, with expired futures dropped.
		if (exchange != null) {
			// keep the up coming futures on the specific exchange
			addUpcomingFutures(stocks);
			showResults(stocks, code);
		} else {
			List<Stock> activeStocks = filterByExchange(stocks, currentExchange);
			if (!activeStocks.isEmpty()) {
				// One stock is selected at once, and showResults then selects it again because the
				// list still holds one item.
				if (activeStocks.size() == 1)
					chart.selectStock(activeStocks.get(0));
				else
					// more result, keep the nearest future
					pickNearestFuture(activeStocks);
			} else {
				// otherwise search all activ stocks
				activeStocks = filterActiveStocks(stocks);
				if (activeStocks.size() > 1)
					addUpcomingFutures(activeStocks);
			}
			showResults(activeStocks, code);
		}
	}

	/**
	 * Selects the only stock found, or shows the found stocks or a message.
	 * 
	 * @param stocks stocks found
	 * @param code typed code
	 */
	private void showResults(List<Stock> stocks, String code) {
		if (stocks.isEmpty()) {
			noStockFound(code);

		} else if (stocks.size() == 1) {
			chart.selectStock(stocks.get(0));

		} else {
			showPopup(stocks);
		}
	}

	/**
	 * @param code typed code without result
	 */
	private void noStockFound(String code) {
		log.info("Aucune valeur trouv\u00e9e pour le code mn\u00e9mo " + code);
		showNoStockMessage(code);
	}

	/**
	 * @param code typed code, with an optional exchange code after a space
	 * @return the exchange named in the code, or null
	 */
	private Exchange resolveExchange(String code) {
		String[] tab = code.split(" ", -1);
		// Only exactly one space gives an exchange; "ABC" or "A B C" searches without one.
		if (tab.length == 2) {
			// "CME" maps to a fixed exchange id; any other suffix is read as a country code.
			if ("CME".equals(tab[1]))
				return ExchangeRepository.getInstance().getExchange(24);
			else
				return ExchangeRepository.getInstance().getExchangeByCountryCode(tab[1]);
		}
		return null;
	}

	/**
	 * Replaces the futures of the list with the first one which has not expired.
	 * 
	 * @param stocks stocks found
	 */
	private void pickNearestFuture(List<Stock> stocks) {

		// search the future without expiration because of non-obsolence of trade
		List<Stock> futures = new ArrayList<>();
		for (Iterator<Stock> iterator = stocks.iterator(); iterator.hasNext();) {
			Stock stock = iterator.next();
			// On the commodities platform futures in special segments stay in the list as ordinary
			// stocks.
			if ((PlatformInfo.isCommodities() && StockClassifier.isSpecialSegment(stock))
					|| !stock.isType(SegmentType.FUT))
				continue;
			iterator.remove();
			futures.add(stock);
		}

		// order by expiration date
		Map<Date, Stock> dates = new LinkedHashMap<>();
		for (Stock stock : futures)
			dates.put(stock.getDateExpiration(), stock);

		// the first future which has not expired
		Stock future = null;
		// Dates are compared at the start of day, so a future expiring today counts as expired.
		Date now = DateHelper.startOfDay(new Date());
		for (Date dateExp : dates.keySet()) {
			if (dateExp != null && DateHelper.startOfDay(dateExp).after(now)) {
				future = dates.get(dateExp);
				break;
			}
		}

		// Expired futures are dropped; if none has a later date the list ends with no future.
		if (future != null)
			stocks.add(future);
	}

	/**
	 * Moves the futures which have not expired to the end of the list and drops the others.
	 * 
	 * @param stocks stocks found
	 */
	private void addUpcomingFutures(List<Stock> stocks) {
		// keep only futures
		List<Stock> futures = new ArrayList<>();
		for (Iterator<Stock> iterator = stocks.iterator(); iterator.hasNext();) {
			Stock stock = iterator.next();
			if (SegmentType.FUT.equals(stock.getSegment().getType())) {
				iterator.remove();
				futures.add(stock);
			}
		}

		// order by expiration date
		Map<Date, Stock> dates = new LinkedHashMap<>();
		for (Stock stock : futures)
			dates.put(stock.getDateExpiration(), stock);

		// keep the up comming futures
		futures.clear();
		for (Date dateExp : dates.keySet()) {
			// Unlike pickNearestFuture, this compares to the current instant, so a contract
			// expiring later today is kept.
			if (dateExp != null && dateExp.after(new Date()))
				futures.add(dates.get(dateExp));
		}
		if (!futures.isEmpty())
			stocks.addAll(futures);
	}

	/**
	 * @param stocks stocks found
	 * @return the first future which has not expired, else the first stock
	 */
	private Stock firstUpcomingStock(List<Stock> stocks) {
		// Expects a non-empty list; only when the first stock is a future is an upcoming one
		// looked for.
		if (stocks.get(0).isType(SegmentType.FUT)) {
			// order by expiration date
			Map<Date, Stock> dates = new LinkedHashMap<>();
			for (Stock stock : stocks)
				dates.put(stock.getDateExpiration(), stock);

			// keep the up comming futures
			for (Date dateExp : dates.keySet()) {
				if (dateExp != null && dateExp.after(new Date())) {
					return dates.get(dateExp);
				}
			}
		}
		return stocks.get(0);
	}

	/**
	 * @param stocks stocks found
	 * @param exchange current exchange
	 * @return the stocks of the main types or of exchange 43 on allowed exchanges
	 */
	private List<Stock> filterByExchange(List<Stock> stocks, Exchange exchange) {
		List<Stock> ret = new ArrayList<>();
		for (Stock stock : stocks) {
			boolean act = stock.isType(SegmentType.ACT, SegmentType.FUT, SegmentType.IND, SegmentType.TRA)
					|| stock.getExchange().getId() == 43;
			if (ExchangeSegments.isExchangeAllowed(stock.getExchange()) && act
					&& stock.getExchange().getId() == exchange.getId()) {
				ret.add(stock);
			}
		}
		return ret;
	}

	/**
	 * @param stocks stocks found
	 * @return the stocks of the main types on allowed exchanges
	 */
	private List<Stock> filterActiveStocks(List<Stock> stocks) {
		List<Stock> ret = new ArrayList<>();
		for (Stock stock : stocks)
			if (stock.isType(SegmentType.ACT, SegmentType.FUT, SegmentType.IND, SegmentType.TRA)
					&& ExchangeSegments.isExchangeAllowed(stock.getExchange()))
				ret.add(stock);
		return ret;
	}

	/**
	 * Purge futures and options expired before the current month from the list.
	 * 
	 * @param stocks
	 */
	private void removeExpiredContracts(List<Stock> stocks) {
		Calendar first = Calendar.getInstance();
		// Only the day is moved to the 1st; the time of day stays, so contracts expiring earlier
		// on the 1st also count as expired.
		first.set(Calendar.DAY_OF_MONTH, 1);
		for (final Iterator<Stock> iter = stocks.iterator(); iter.hasNext();) {
			final Stock stock = iter.next();
			if ((SegmentType.FUT.equals(stock.getSegment().getType()) //
					|| SegmentType.OPT.equals(stock.getSegment().getType())) //
					&& stock.getDateExpiration() != null && stock.getDateExpiration().before(first.getTime()))
				iter.remove();
		}
	}

	/**
	 * Affichange du popup.
	 * 
	 * @param stocks
	 */
	private void showPopup(List<Stock> stocks) {

		Container top = chart.getContentComponent().getTopLevelAncestor();
		// A JWindow owned by the top-level window stays in front of it; a Frame owner uses the
		// Frame constructor.
		popup = (top instanceof Frame) ? new JWindow((Frame) top) : new JWindow((Window) top);

		final JTable table = new StockResultTable(stocks);
		table.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// Losing focus closes the popup, so clicking elsewhere dismisses it.
		table.addFocusListener(new ActionFocusListener(event -> popup.dispose()));
		table.addPropertyChangeListener("stockSelected", event -> {
			log.fine("Stock s\u00e9lectionn\u00e9 par la recherche : " + event.getNewValue());
			popup.dispose();
			// Selection goes through the stock panel when there is one, otherwise straight to this
			// chart.
			if (ContexteBourse.getPanelStocks() != null)
				ContexteBourse.getPanelStocks().selectStock((Stock) event.getNewValue());
			else
				chart.selectStock((Stock) event.getNewValue());
		});
		table.addPropertyChangeListener("stockDropped", event -> {
			popup.dispose();
		});

		popup.getContentPane().setLayout(new BorderLayout());
		popup.getContentPane().add(table, BorderLayout.CENTER);

		// popup centr\u00e9 sur le graphe
		final Point p = chart.getContentComponent().getLocationOnScreen();
		final Rectangle rect = chart.getContentComponent().getBounds();
		// Packing first gives the content pane its size, which the centring below needs.
		popup.pack();
		// Centres on the chart: a 600 px wide chart at x 100 and a 200 px popup give x = 100 + 200
		// = 300.
		double x = p.getX() + (rect.getWidth() - popup.getContentPane().getWidth()) / 2;
		double y = p.getY() + (rect.getHeight() - popup.getContentPane().getHeight()) / 2;
		popup.setLocation((int) x, (int) y);

		// Focus and a first selected row let Enter pick a stock at once.
		table.requestFocusInWindow();
		table.changeSelection(0, 0, false, false);
		popup.setVisible(true);
	}

	/**
	 * message showing that there are no stock for a mnemo stock.
	 * 
	 * @param code wrong mnemo code
	 */
	private void showNoStockMessage(String code) {
		JPanel panel = new JPanel(new MigLayout("wrap 1, ins 0"));
		panel.setOpaque(false);
		JComponent comp = chart.getChartArea();
		JTextArea label = new JTextArea();
		label.setOpaque(false);
		label.setText(Messages.format("mes.no.stock.symbol", code));
		panel.add(label, "center");
		int x = comp.getWidth() / 2;
		int y = comp.getHeight() / 2;
		// The balloon sits at the middle of the chart area, shifted 80 px left.
		BalloonTips.showBalloon(comp, panel, x - 80, y);
	}

	/**
	 * Table popup.
	 */
	private class StockResultTable extends JTable implements DragSourceListener, DragGestureListener {
		private DragSource dragSource;
		private List<Stock> stocks;

		/**
		 * Constructor.
		 * 
		 * @param stocks list of stocks
		 */
		public StockResultTable(final List<Stock> stocks) {
			super(new AbstractTableModel() {

				@Override
				public int getRowCount() {
					return stocks.size();
				}

				@Override
				public int getColumnCount() {
					return 2;
				}

				@Override
				public Object getValueAt(int row, int column) {
					Stock stock = stocks.get(row);
					switch (column) {
					case 0:
						return FlagIcons.getSmallFlagIconForStock(stock);
					case 1:
						return stock;
					default:
						return null;
					}
				}
			});
			this.stocks = stocks;

			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setShowGrid(false);
			setRowHeight(20);
			setIntercellSpacing(new Dimension(0, 0));

			TableColumn col = getColumnModel().getColumn(0);
			col.setPreferredWidth(30);
			col.setCellRenderer(new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// hasFocus is forced to false so no focus border is drawn on the cell.
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
					JLabel label = new JLabel((Icon) value);
					label.setBackground(comp.getBackground());
					label.setOpaque(true);
					return label;
				}
			});

			col = getColumnModel().getColumn(1);
			col.setPreferredWidth(200);
			col.setCellRenderer(new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

					// label avec le nom de la valeur
					Stock stock = (Stock) value;
					JLabel label = new JLabel(stock.getName());
					label.setOpaque(true);

					if (!isSelected)
						label.setBackground(comp.getBackground());
					else
						label.setBackground(UIManager.getColor("Table.selectionBackground"));

					return label;
				}
			});

			addMouseMotionListener(new MouseMotionAdapter() {

				@Override
				public void mouseMoved(MouseEvent e) {
					int row = rowAtPoint(e.getPoint());
					if (getSelectedRow() != row) {
					}
				}
			});

			addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent evt) {
					// clic gauche ?
					if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
						// lancement de l'interrogation de la valeur sur
						// double-clic.
						if (evt.getClickCount() >= 2) {
							Stock stock = stocks.get(getSelectedRow());
							firePropertyChange("stockSelected", null, stock);
							evt.consume();
						}
					}
				}

				@Override
				public void mouseClicked(MouseEvent evt) {
					// Clicks and releases are consumed so only the press handler acts on the
					// mouse.
					evt.consume();
				}

				@Override
				public void mouseReleased(MouseEvent evt) {
					evt.consume();
				}
			});

			addKeyListener(new KeyActionListener(KeyEvent.VK_ESCAPE, event -> popup.dispose()));
			addKeyListener(new KeyActionListener(KeyEvent.VK_ENTER, event -> {
				// With no selected row getSelectedRow gives -1 and the list lookup throws.
				firePropertyChange("stockSelected", null, stocks.get(getSelectedRow()));
				event.consume();
			}));

			dragSource = new DragSource();
			dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
		}

		/**
		 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
		 */
		public void dragGestureRecognized(DragGestureEvent dge) {
			int row = getSelectedRow();

			// The bounds check keeps a drag with no selection from starting.
			if (row >= 0 && row < stocks.size()) {
				Stock stock = stocks.get(row);
				Transferable transferable = new StockTransferable(stock);
				dragSource.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
			}
		}

		/*
		 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
		 */
		public void dragDropEnd(DragSourceDropEvent dsde) {
			// Any drag end, dropped or cancelled, closes the popup through the listener in
			// showPopup.
			firePropertyChange("stockDropped", null, "");
		}

		/*
		 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
		 */
		public void dragEnter(DragSourceDragEvent dsde) {
		}

		/*
		 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
		 */
		public void dragExit(DragSourceEvent dse) {
		}

		/*
		 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
		 */
		public void dragOver(DragSourceDragEvent dsde) {
		}

		/*
		 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
		 */
		public void dropActionChanged(DragSourceDragEvent dsde) {
		}
	}
}
