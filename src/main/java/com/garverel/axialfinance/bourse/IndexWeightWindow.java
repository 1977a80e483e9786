/*
 * Window listing the constituent stocks of a chosen index, with last price, weight in the index, a
 * user-entered price change and the index change it implies, plus totals below the table.
 * loadIndex swaps streaming subscriptions and table rows through a SwingWorker and fills the
 * shared constituents map. The entered changes live in WeightIndexStore and feed
 * getEffectivePrice. That price drives the weight column, getWeightedTotal and getGap, which
 * TotalsPanel draws. The paused flag is set when editing starts and cleared by the column setter,
 * and while it is set streaming events are ignored. On close, the window geometry and store are
 * saved; the selected index id is saved whenever the combo changes.
 */
package com.garverel.axialfinance.bourse;

import static com.garverel.axialfinance.commons.display.PriceFormats.formatForStock;
import static com.garverel.axialfinance.commons.display.PriceFormats.getDashDateTime;
import static com.garverel.axialfinance.commons.display.PriceFormats.getPercentOneDecimal;
import static com.garverel.axialfinance.commons.display.PriceFormats.getPercentTwoDecimals;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class IndexWeightWindow implements StreamingListener {
	private PanelFrame window;
	private IndexSelectorPanel selectorPanel;
	private StockWeightTable table;
	/**
	 * Assigned inside the StockWeightTable constructor, so the table must be built before anything
	 * reads the model.
	 */
	private DataTableModel<Stock> model;
	private Index index;
	/**
	 * Keyed by stock id and filled on the worker thread in loadIndex, so it stays null until the
	 * first background load has run.
	 */
	private Map<Long, Index.Constituent> constituents;
	private TotalsPanel totalsPanel;
	private boolean paused;
	private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

	public IndexWeightWindow(JFrame frame) {
		window = new PanelFrame(Messages.getLocalizedString("menu.weight.comp.index"));

		// Creating the table also creates the model field, which the sorter on the next lines
		// relies on.
		table = new StockWeightTable();
		JScrollPane scroll = new JScrollPane(table);
		// Sorting makes view rows differ from model rows, which is why the mouse handler converts
		// the row index.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);

		selectorPanel = new IndexSelectorPanel();

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(scroll, BorderLayout.CENTER);
		totalsPanel = new TotalsPanel();
		tablePanel.add(totalsPanel, BorderLayout.SOUTH);

		window.addTitre(selectorPanel);
		window.addCentre(tablePanel);

		// Closing unregisters the streaming listener, saves the window geometry read back by
		// show(), clears the context entry and saves the entered changes.
		window.addWindowListener(new WindowCloseListener((event) -> {
			StreamingDispatcher.getInstance().removeEventListener(IndexWeightWindow.this);
			settings.setProperty("index.weight.x", (int) window.getLocation().getX());
			settings.setProperty("index.weight.y", (int) window.getLocation().getY());
			settings.setProperty("index.weight.w", window.getWidth());
			settings.setProperty("index.weight.h", window.getHeight());
			ContexteBourse.put("FrameWeightEuronextIndex", null);
			WeightIndexStore.getInstance().save();
		}));
		StreamingDispatcher.getInstance().addEventListener(this);

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// These are view indexes; header reordering is off, so they stay in the model's
				// column order.
				int column = table.getSelectedColumn();
				int row = table.getSelectedRow();
				if (event.getClickCount() == 1) {
					// colonne 5 : suppression de la variation saisie ; colonne 3 : saisie en cours
					if (column == 5) {
						removeStock(table.convertRowIndexToModel(row));
					} else if (column == 3) {
						// Pausing stops streaming repaints while the cell is edited; the value
						// setter clears the flag once the entered value is handled.
						paused = true;
					}
				}
			}
		});

	}

	public void show() {
		// Defaults to index id 1, the first entry of the selector model.
		int indexId = settings.getInt("index.weight.id", 1);
		Index index = IndexRepository.getInstance().getIndex(indexId);
		// Selecting before any action listener exists means this selection does not trigger a
		// load; loadIndex is called explicitly next.
		selectorPanel.selectIndex(index);
		loadIndex(index);
		int x = settings.getInt("index.weight.x", 200);
		int y = settings.getInt("index.weight.y", 200);
		int w = settings.getInt("index.weight.w", 600);
		int h = settings.getInt("index.weight.h", 600);

		window.setResizable(true);
		window.setSize(new Dimension(w, h));
		window.setLocation(x, y);
		// Saved coordinates may point to a screen that is no longer attached, so the window is
		// moved back into view.
		WindowPlacement.ensureVisibleOnScreen(window);
		window.setVisible(true);
	}

	private void loadIndex(Index selected) {
		// On the first load there is no previous index, so nothing needs to be cleared or
		// unsubscribed.
		if (index != null) {
			SwingUtilities.invokeLater(() -> selectorPanel.showTrade(null));
			Stock stock = IndexRepository.getInstance().getStock(index);
			StreamingController.getInstance().unsubscribeChartStock(stock);
		}

		// Set before the worker starts, so events and the weight column use the new index while
		// constituents still hold the old map until the background step replaces it.
		index = selected;

		new SwingWorker() {
			@Override
			protected Object doInBackground() {
				// model still holds the previous rows here, so their streams are unsubscribed; the
				// new index's stocks are subscribed here and become the rows in done().
				StreamingController.getInstance().unsubscribeCollection(model.getRows());
				// Replaces the shared map from the worker thread; getCoefficient falls back to
				// null for stocks not in it.
				constituents = IndexRepository.getInstance().getConstituents(selected);
				StreamingController.getInstance().subscribeCollection(StockRepository.getInstance().findStocksByIndex(selected));
				return null;
			}

			@Override
			protected void done() {
				// done() runs on the Swing event thread, so the rows are swapped there.
				model.setRows(StockRepository.getInstance().findStocksByIndex(selected));
				if (selectorPanel != null) {
					Stock indexStock = IndexRepository.getInstance().getStock(selected);
					Trade trade = RecapRepository.getInstance().getRecap(indexStock).getLastTrade();
					// A trade with a non-positive price is treated as no trade, and the labels are
					// cleared.
					if (trade != null && trade.getCours() > 0) {
						selectorPanel.showTrade(trade);
					} else {
						selectorPanel.showTrade(null);
					}
					totalsPanel.setTotals(getGap());
				}
				Stock stock = IndexRepository.getInstance().getStock(selected);
				// Paired with the unsubscribe at the top of the next loadIndex call.
				StreamingController.getInstance().subscribeChartStock(stock);
			}
		}.execute();
	}

	@Override
	public void processEvent(StreamingEvent event) {
		// Skips every update while a cell edit is in progress, including the index labels and
		// totals.
		if (paused) {
			return;
		}
		if ("LastPrice".equals(event.getTopic()) || "LastTick!".equals(event.getTopic())) {
			for (Stock stock : model.getRows()) {
				if (stock.getId() == event.getStock().getId()) {
					// Events may come from streaming threads, so the repaint is moved onto the
					// Swing event thread.
					SwingUtilities.invokeLater(() -> table.repaint());
				}
			}
			if (index != null) {
				Stock stock = IndexRepository.getInstance().getStock(index);
				// An event for the index's own stock refreshes the header labels and the totals.
				if (stock != null && event.getStock().getId() == stock.getId()) {
					SwingUtilities.invokeLater(() -> {
						selectorPanel.showTrade(RecapRepository.getInstance().getRecap(stock).getLastTrade());
						totalsPanel.setTotals(getGap());
					});
				}
			}
		}
	}

	private class IndexSelectorPanel extends JPanel {
		private JComboBox<Index> indexCombo;
		private JLabel coursLabel = new JLabel();
		private JLabel dateLabel = new JLabel();

		public IndexSelectorPanel() {
			indexCombo = new JComboBox<Index>();
			indexCombo.setModel(createModel());
			indexCombo.setRenderer(new ComboItemRenderer<Index>(Index::getNom));
			setLayout(new MigLayout("ins 0, wrap 4"));
			add(new JLabel("Indice :"));
			add(indexCombo, "gapleft 1u");
			add(coursLabel, "gapleft 3u");
			add(dateLabel, "gapleft 3u");
		}

		private void selectIndex(Index index) {
			indexCombo.setSelectedItem(index);
			// Registered only after the initial selection. Each later user change saves the id
			// read by show() and reloads.
			indexCombo.addActionListener((event) -> {
				Index index1 = (Index) indexCombo.getSelectedItem();
				settings.setProperty("index.weight.id", index1.getId());
				loadIndex(index1);
			});
		}

		private DefaultComboBoxModel<Index> createModel() {
			DefaultComboBoxModel<Index> model = new DefaultComboBoxModel<Index>();
			// A fixed list of index ids; the default id in show() matches the first one.
			model.addElement(IndexRepository.getInstance().getIndex(1));
			model.addElement(IndexRepository.getInstance().getIndex(2));
			model.addElement(IndexRepository.getInstance().getIndex(9));
			model.addElement(IndexRepository.getInstance().getIndex(10));
			return model;
		}

		private void showTrade(Trade trade) {
			// Null clears both labels, as when switching index or when there is no usable trade.
			if (trade != null) {
				coursLabel.setText(getPercentOneDecimal().format(trade.getCours()));
				dateLabel.setText(getDashDateTime().format(trade.getDate()));
			} else {
				coursLabel.setText("");
				dateLabel.setText("");
			}
		}
	}

	private class StockWeightTable extends DataTable<Stock> {
		public StockWeightTable() {
			// Keeps column positions fixed so the mouse handler's checks on columns 3 and 5 stay
			// valid.
			getTableHeader().setReorderingAllowed(false);

			DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
			// A single click starts editing, matching the single-click check that sets paused.
			cellEditor.setClickCountToStart(1);
			((JTextField) cellEditor.getComponent()).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			((JTextField) cellEditor.getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
			// Selecting the text on focus lets typing replace the shown value.
			cellEditor.getComponent().addFocusListener(new SelectAllOnFocus());

			model = new DataTableModel<Stock>(
					new Column2<Stock>().setLocalizedTitle("word.stockname").setWidth(160).bold().setValueGetter((stock) -> {
						return stock.getName();
					}),
					new Column2<Stock>().setLocalizedTitle("word.last").setWidth(60).setColumnClass(Double.class).alignRight()
							.setFormatter((cell) -> {
								return formatForStock(cell.item);
							}).setValueGetter((stock) -> {
								// Null when the stock has no last trade, so the cell is left
								// blank.
								Recap recap = RecapRepository.getInstance().getRecap(stock);
								if (recap.getLastTrade() != null) {
									return recap.getLastTrade().getCours();
								}
								return null;
							}),
					new Column2<Stock>().setTitle(Messages.getLocalizedString("word.weight") + " (%)").setWidth(60)
							.setColumnClass(Double.class).setFormatter(getPercentOneDecimal()).setValueGetter((stock) -> {
								return getWeightPercent(index, stock);
							}),
					new Column2<Stock>()
							.setTitle(Messages.getLocalizedString("lib.var.short") + " "
									+ Messages.getLocalizedString("word.price") + " (\u20ac)")
							.setWidth(60).setColumnClass(Double.class).setFormatter(getPercentOneDecimal())
							.setValueGetter((stock) -> {
								return WeightIndexStore.getInstance().getWeightIndex(stock);
							}).setValueSetter((Stock stock, Object value) -> {
								try {
									// Accepts a comma as the decimal mark and ignores spaces: "1
									// 234,5" becomes "1234.5" and parses to 1234.5.
									double d = Double.parseDouble(
											String.valueOf(value).replace(",", ".").replace(" ", ""));
									WeightIndexStore.getInstance().setWeightIndex(stock, d);
									// Refreshes every row, because one change alters the weighted
									// total that all weight percentages divide by.
									model.fireTableDataChanged();
									paused = false;
									totalsPanel.setTotals(getGap());
								} catch (NumberFormatException e) {
									// Invalid input is dropped, but the flag is still cleared so
									// streaming updates resume.
									paused = false;
								}
							}).setEditor(cellEditor),
					new Column2<Stock>().setTitle(Messages.getLocalizedString("lib.var.short") + " "
							+ Messages.getLocalizedString("word.index")).setWidth(60).setColumnClass(Double.class)
							.setFormatter(getPercentOneDecimal()).setValueGetter((stock) -> {
								// Entered price change times the stock's coefficient; for example,
								// a change of 2.0 with coefficient 0.5 gives 1.0. It is null if
								// either value is missing.
								Double weightIndex = WeightIndexStore.getInstance().getWeightIndex(stock);
								if (weightIndex != null) {
									Double coefficient = getCoefficient(stock);
									if (coefficient != null) {
										return weightIndex * coefficient;
									}
								}
								return null;
							}),
					new Column2<Stock>().setTitle("").setMinWidth(25).setMaxWidth(25).setColumnClass(ImageIcon.class)
							.alignLeft().setValueGetter((stock) -> {
								// Every row shows this icon; a single click on it removes the
								// entered change through the mouse handler.
								return Icons.miniIconB.getIcon();
							}));
			configure(model);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}

	private class TotalsPanel extends JPanel {
		/**
		 * total holds the gap from getGap, and ratio holds that gap divided by market cap.
		 */
		private double total;
		private double ratio;

		public TotalsPanel() {
			setLayout(new MigLayout("ins 0, wrap 1"));
			// Two blank labels reserve the height of the two text lines painted by paintComponent.
			add(new JLabel("    "));
			add(new JLabel("    "));
		}

		@Override
		public void paintComponent(Graphics g1) {
			super.paintComponent(g1);
			Graphics2D g = (Graphics2D) g1;
			g.setFont(FontFactory.getDefaultFont());
			int h = g.getFontMetrics().getHeight();
			int w = 0;
			// Sums the widths of columns 0 to 3 to find the right edge of column 3. For example,
			// widths 160, 60, 60, 60 give w = 340, and adding column 4's 60 gives w2 = 400.
			for (int i = 0; i <= 3; i++) {
				w += table.getColumnModel().getColumn(i).getWidth();
			}
			int w2 = w + table.getColumnModel().getColumn(4).getWidth();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

			TextLayout layout = new TextLayout(Messages.getLocalizedString("word.total"), g.getFont(),
					g.getFontRenderContext());
			// The label is right-aligned at the edge of column 3, and the value under column 4,
			// one pixel in from each edge.
			layout.draw(g, (float) (w - layout.getBounds().getWidth() - 1), h);

			layout = new TextLayout(getPercentOneDecimal().format(total), g.getFont(), g.getFontRenderContext());
			layout.draw(g, (float) (w2 - layout.getBounds().getWidth() - 1), h);

			g.setFont(FontFactory.getSmallFont());
			// A zero market cap with a non-zero gap gives an infinite ratio, and the second line
			// is skipped.
			if (!Double.isInfinite(ratio)) {
				layout = new TextLayout(getPercentTwoDecimals().format(ratio), g.getFont(), g.getFontRenderContext());
				layout.draw(g, (float) (w2 - layout.getBounds().getWidth() - 1), h + g.getFontMetrics().getHeight());
			}

			// Resets the hint so later painting with this Graphics is not antialiased.
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		private void setTotals(double total) {
			this.total = total;
			// For example, a gap of 50 over a market cap of 1000 gives 0.05, which is formatted
			// with the two-decimal percent format.
			this.ratio = total / getMarketCap();
			repaint();
		}
	}

	private Double getCoefficient(Stock stock) {
		// Null when constituents are not loaded yet or the stock is not in the index.
		if (constituents != null) {
			Index.Constituent constituent = constituents.get(stock.getId());
			if (constituent != null) {
				return constituent.getCoefficient();
			}
		}
		return null;
	}

	/**
	 * Poids en pourcentage de l'action dans l'indice, calcule avec le prix
	 * augmente de la variation saisie.
	 */
	private Double getWeightPercent(Index index, Stock stock) {
		if (index != null) {
			Recap recapIndex = RecapRepository.getInstance().getRecaps().get(index.getStockId());
			Double coefficient = getCoefficient(stock);
			// Requires the index's own last trade to have a positive price, even though that price
			// is not used in the formula.
			if (recapIndex != null && coefficient != null && recapIndex.getLastTrade() != null && recapIndex.getLastTrade().getCours() > 0) {
				// For example, coefficient 2, effective price 10 and weighted total 400 give 100 ×
				// 2 × 10 / 400 = 5 (%).
				return (100 * coefficient * getEffectivePrice(stock)) / getWeightedTotal();
			}
		}
		return null;
	}

	private void removeStock(int row) {
		// row must be a model index, which the mouse handler provides.
		Stock stock = model.getRows().get(row);
		WeightIndexStore.getInstance().removeWeightIndex(stock);
		model.fireTableDataChanged();
		totalsPanel.setTotals(getGap());
	}

	/**
	 * Ecart entre la capitalisation baseweight et la capitalisation boursiere
	 */
	private double getGap() {
		// Each constituent adds coefficient × (price + change) minus coefficient × price, so the
		// gap is the sum of coefficient × entered change; one change of +2 on coefficient 3 gives
		// 6.
		return getWeightedTotal() - getMarketCap();
	}

	/**
	 * Capitalisation boursiere des stocks constituants l'indice
	 */
	private double getMarketCap() {
		double marketCap = 0;
		for (Long stockId : constituents.keySet()) {
			Recap recap = RecapRepository.getInstance().getRecaps().get(stockId);
			// Constituents without a recap are skipped, in the same way as in getWeightedTotal, so
			// the two sums cover the same stocks.
			if (recap != null) {
				marketCap += getCoefficient(recap.getStock()) * recap.getLastTrade().getCours();
			}
		}
		return marketCap;
	}

	/**
	 * Capitalisation baseweight des stocks constituants l'indice
	 */
	private double getWeightedTotal() {
		double weightedTotal = 0;
		for (Long stockId : constituents.keySet()) {
			Recap recap = RecapRepository.getInstance().getRecaps().get(stockId);
			if (recap != null) {
				weightedTotal += getCoefficient(recap.getStock()) * getEffectivePrice(recap.getStock());
			}
		}
		return weightedTotal;
	}

	private double getEffectivePrice(Stock stock) {
		Double weightIndex = WeightIndexStore.getInstance().getWeightIndex(stock);
		Recap recap = RecapRepository.getInstance().getRecap(stock);
		// The entered change is added in price units; for example, a last price of 10 and a change
		// of 1.5 give 11.5.
		if (weightIndex != null) {
			return recap.getLastTrade().getCours() + weightIndex;
		} else {
			return recap.getLastTrade().getCours();
		}
	}
}
