/*
 * Shows a sortable table of companies with valuation and profitability ratios, filtered either by
 * a market within an exchange or by a sector. Two radio buttons choose the filter mode and enable
 * only the matching combo boxes. Every choice is saved under "analfond.ratios.*" keys in the
 * shared data configuration and restored when the panel is built. refresh loads the company list
 * on a SwingWorker and refills the shared stocks list on the event thread. Company changes, data
 * downloads and the update button all call refresh, while account and stock-load notifications
 * only redraw the table.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.MarketComboBox;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.fundamentals2.CompanyListener;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.CompteAnnuel;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Dimension;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class RatiosPanel extends JPanel implements CompanyListener, StockLoadCallback {

	/**
	 * Backing rows for the table. refresh and onAccounts change this list and then fire a table
	 * change, and the selection listener indexes into it with model row indices.
	 */
	private List<CompanyInfo>			stocks	= new ArrayList<CompanyInfo>();
	private ExchangeComboBox2			exchangeCombo;
	private MarketComboBox				marketCombo;
	private JComboBox<Secteur>			sectorCombo;
	private JRadioButton					marketRadio;
	private JRadioButton					sectorRadio;
	/**
	 * Last row the user selected, read by the double-click handler.
	 */
	private CompanyInfo						selectedStock;
	private DataTableModel<CompanyInfo>	tableModel;
	private Configuration				settings;

	public RatiosPanel() {
		settings = PreferencesStore.getInstance().getDataConfiguration();
		setOpaque(false);

		JLabel subtitleLabel = new JLabel(Messages.getLocalizedString("lib.ratiospresexc"));
		subtitleLabel.setFont(FontFactory.titleFont());
		marketRadio = new JRadioButton(Messages.getLocalizedString("lib.placefin"));
		marketRadio.setFont(FontFactory.regularFont());
		marketRadio.setOpaque(false);
		// Radio mode 0 means filter by market, 1 means filter by sector. Each radio and combo
		// reads the saved mode to set its selected or enabled state.
		marketRadio.setSelected(settings.getInt("analfond.ratios.radio", 0) == 0);
		// Switching to market mode enables the exchange and market combos, disables the sector
		// combo, saves mode 0 and reloads the table.
		marketRadio.addActionListener(event -> {
			exchangeCombo.setEnabled(true);
			marketCombo.setEnabled(true);
			sectorCombo.setEnabled(false);
			settings.setProperty("analfond.ratios.radio", 0);
			refresh();
		});

		exchangeCombo = new ExchangeComboBox2();
		exchangeCombo.setMaximumRowCount(36);
		exchangeCombo.setPreferredSize(new Dimension(150, 20));
		exchangeCombo.setEnabled(settings.getInt("analfond.ratios.radio", 0) == 0);

		marketCombo = new MarketComboBox();
		marketCombo.setMaximumRowCount(24);
		marketCombo.setPreferredSize(new Dimension(150, 20));
		marketCombo.setEnabled(settings.getInt("analfond.ratios.radio", 0) == 0);

		sectorRadio = new JRadioButton(Messages.getLocalizedString("menu.pref.sectors"));
		sectorRadio.setFont(FontFactory.regularFont());
		sectorRadio.setOpaque(false);
		sectorRadio.setSelected(settings.getInt("analfond.ratios.radio", 0) == 1);
		sectorRadio.addActionListener(event -> {
			exchangeCombo.setEnabled(false);
			marketCombo.setEnabled(false);
			sectorCombo.setEnabled(true);
			settings.setProperty("analfond.ratios.radio", 1);
			refresh();
		});
		List<Secteur> sectors = SectorCache.getInstance().getSortedSectors();
		this.sectorCombo = new JComboBox<Secteur>(new DefaultComboBoxModel<Secteur>(sectors.toArray(new Secteur[0])));
		sectorCombo.setMaximumRowCount(36);
		sectorCombo.setPreferredSize(new Dimension(200, 20));
		sectorCombo.setEnabled(settings.getInt("analfond.ratios.radio", 0) == 1);
		// Sectors are shown by their name in the language of the application's current locale.
		ComboItemRenderer<Secteur> renderer = new ComboItemRenderer<Secteur>(sector -> sector.getNom(ContexteBourse.getLocale()
				.getLanguage()));
		sectorCombo.setRenderer(renderer);

		// The button group makes the two mode radios exclusive.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(marketRadio);
		modeGroup.add(sectorRadio);

		JButton updateButton = Buttons.createButton(Messages.getLocalizedString("verb.update"));
		updateButton.addActionListener(event -> {
			refresh();
		});

		tableModel = new DataTableModel<>(
				new Column2<CompanyInfo>().setLocalizedTitle("word.stockname").setWidth(150).setValueGetter(c -> c.getStock().getName()),

				new Column2<CompanyInfo>().setTitle("Recom").setWidth(30).alignRight().setValueGetter(c -> {
					// The recommendation is stored as a numeric string. A null or non-numeric
					// value becomes NONE, so the column always holds an enum and can be sorted by
					// ordinal.
					if (c.getRecommandation() != null) {
						try {
							return Recommendation.fromIndex(Integer.parseInt(c.getRecommandation()));
						} catch (NumberFormatException e) {
							// Ignore invalid recommendation values
							return Recommendation.NONE;
						}
					}
					return Recommendation.NONE;
				}).setFormatter(cell -> new Format() {
					@Override
					public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
						// NONE and null show as an empty cell, so only real recommendations have
						// text.
						Recommendation rec = (Recommendation) cell.value;
						return toAppendTo
								.append(rec == null || rec == Recommendation.NONE ? "" : rec.getLabel());
					}

					@Override
					public Object parseObject(String source, ParsePosition pos) {
						return null;
					}
				}).setForegroundColor(cell -> {
					Recommendation rec = (Recommendation) cell.value;
					// Buy-side recommendations use the palette's positive color, and sell-side
					// ones use red. Any other value keeps the default color because null is
					// returned.
					if (rec == Recommendation.BUY || rec == Recommendation.ACCUMULE) {
						return ColorPalette.getPositiveText();
					} else if (rec == Recommendation.SELL || rec == Recommendation.REDUCE || rec == Recommendation.AVOID) {
						return Color.RED;
					}
					return null;
				}).setFontStyle(cell -> {
					Recommendation rec = (Recommendation) cell.value;
					// Returns style 1 (Font.BOLD's value in java.awt.Font) for BUY and SELL, and 0
					// (plain) otherwise.
					return rec == Recommendation.BUY || rec == Recommendation.SELL ? 1 : 0;
				}).setComparator(Comparator.comparing(Recommendation::ordinal)),

				new Column2<CompanyInfo>().setLocalizedTitle("word.objective").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getObjectif())).setFormatter(cell -> PriceFormats
								.formatForPrice(cell.item.getStock(), (Double) cell.value)),

				new Column2<CompanyInfo>().setLocalizedTitle("lib.pcvar").setWidth(50).alignRight().setValueGetter(c -> {
					// Upside to the objective is objective divided by the last close, minus 1. For
					// example, an objective of 55 with a close of 50 gives 0.10, shown as 10% and
					// colored positive. An objective of zero or less leaves the cell empty.
					double currentPrice = LastTickCache.getInstance().getClose(c.getStock());
					if (c.getObjectif() > 0) {
						return c.getObjectif() / currentPrice - 1;
					}
					return null;
				}).setFormatter(PriceFormats.getPercent()).setForegroundColor(cell -> {
					if (cell.value == null) {
						return null;
					}
					double d = (Double) cell.value;
					// Only moves of at least 5% either way are colored. Anything between -5% and
					// +5% keeps the default color.
					if (d >= 0.05) {
						return ColorPalette.getPositiveText();
					} else if (d <= -0.05) {
						return Color.RED;
					}
					return null;
				}),

				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio1").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getRatioCapitalisation(0, LastTickCache.getInstance().getClose(c.getStock()))))
						.setFormatter(PriceFormats.getPercentOneDecimal()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio2").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getPER(0, LastTickCache.getInstance().getClose(c.getStock()))))
						.setFormatter(PriceFormats.getPercentOneDecimal()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio10").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getPcRExCA(0))).setFormatter(PriceFormats.getPercentTwoDecimals()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio4").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getPcRNetCA(0)))
						.setFormatter(PriceFormats.getPercentTwoDecimals()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio6").setWidth(50).alignRight()
						.setValueGetter(
								c -> toValidDouble(c.getCoursSurActNetAction(0, LastTickCache.getInstance().getClose(c.getStock()))))
						.setFormatter(PriceFormats.getPercentOneDecimal()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio8").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getRNetCapPro(0)))
						.setFormatter(PriceFormats.getPercentTwoDecimals()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio9").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getEndNetCapPro(0))).setFormatter(PriceFormats.getPercentTwoDecimals()),
				new Column2<CompanyInfo>().setLocalizedTitle("lib.ratio7").setWidth(50).alignRight()
						.setValueGetter(c -> toValidDouble(c.getValEntCA(0, LastTickCache.getInstance().getClose(c.getStock()))))
						.setFormatter(PriceFormats.getPercentOneDecimal())
				);

		// The ratio columns above pass 0 as their first argument, and the price-based ones also
		// pass the last close from LastTickCache. toValidDouble blanks any unusable result.
		DataTable<CompanyInfo> dataTable = new DataTable<>(tableModel);
		dataTable.setColumnControlVisible(false);
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableModel.setRows(stocks);
		dataTable.getSelectionModel().addListSelectionListener(event -> {
			// Intermediate events fired while a selection is still changing are skipped. The view
			// index is converted to a model index so the right list entry is picked when the table
			// is sorted.
			if (!event.getValueIsAdjusting()) {
				ListSelectionModel sel = dataTable.getSelectionModel();
				if (!sel.isSelectionEmpty()) {
					selectedStock = stocks.get(dataTable.convertRowIndexToModel(sel.getMinSelectionIndex()));
				}
			}
		});
		dataTable.addMouseListener(new DoubleClickListener(2, event -> {
			// A double-click hands the last selected row's stock to the platform's stock
			// selection.
			ContexteBourse.getPlatform().selectStock(selectedStock.getStock());
		}));
		dataTable.getTableHeader().setReorderingAllowed(false);

		// Three columns with a pushing gap before the third, which puts the update button at the
		// right edge. The fourth row grows so the scrolled table fills the remaining height.
		setLayout(new MigLayout("fill, wrap 3", "[][]push[]", "[][][][grow]"));
		add(subtitleLabel, "span, center");
		add(marketRadio);
		add(exchangeCombo, "split 2");
		add(marketCombo, "wrap");
		add(sectorRadio);
		add(sectorCombo);
		add(updateButton);
		add(new JScrollPane(dataTable), "span, grow");

		// Restores the saved exchange id, which defaults to 1. If selecting it throws for any
		// reason, the combo falls back to index 1 and reads back the exchange actually shown
		// there.
		Exchange market = ExchangeRepository.getInstance().getExchange(settings.getInt("analfond.ratios.exchange", 1));
		try {
			exchangeCombo.selectExchangeById(market.getId());
		} catch (Exception e) {
			exchangeCombo.setSelectedIndex(1);
			market = exchangeCombo.getSelectedExchange();
		}
		updateMarkets(market);
		// The saved sector index is applied only if it still falls within the current sector list.
		int selectedSector = settings.getInt("analfond.ratios.secteur", 0);
		if (selectedSector < this.sectorCombo.getItemCount()) {
			this.sectorCombo.setSelectedIndex(selectedSector);
		}

		// The combo listeners are attached only after the saved selections are restored. Setting
		// the selections earlier would otherwise save them again and start refreshes before the
		// panel is finished.
		marketCombo.addActionListener(event -> {
			settings.setProperty("analfond.ratios.market", marketCombo.getSelectedIndex());
			refresh();
		});

		// Changing exchange saves its id, reloads that exchange's markets and then refreshes. A
		// null selection is ignored.
		exchangeCombo.addActionListener(event -> {
			Exchange selectedExchange = exchangeCombo.getSelectedExchange();
			if (selectedExchange != null) {
				settings.setProperty("analfond.ratios.exchange", selectedExchange.getId());
				updateMarkets(selectedExchange);
				refresh();
			}
		});

		sectorCombo.addActionListener(event -> {
			settings.setProperty("analfond.ratios.secteur", sectorCombo.getSelectedIndex());
			refresh();
		});

		// The first load runs after the whole layout exists, and only then does the panel sign up
		// for company and download events.
		refresh();
		ContexteBourse.getEcranAnalyseFondamentale().addListener(this);
		DownloadEventBus.getInstance().addListener(this);
	}

	/**
	 * Fills the market combo for the given exchange, then reapplies the saved market index. If
	 * that index throws, for example because the new exchange has fewer markets, the first market
	 * is selected.
	 */
	private void updateMarkets(Exchange market) {
		marketCombo.loadForExchange(market.getId(), false);
		try {
			marketCombo.setSelectedIndex(settings.getInt("analfond.ratios.market", 0));
		} catch (Exception e) {
			marketCombo.setSelectedIndex(0);
		}
	}

	@Override
	public void onData(Object source) {
		refresh();
	}

	@Override
	public void onAccounts(CompanyInfo currentCompany, CompteAnnuel actif, Object source) {
		for (int i = 0; i < stocks.size(); i++) {
			if (stocks.get(i).equals(currentCompany)) {
				stocks.remove(i);
				stocks.add(i, currentCompany);
				tableModel.fireTableDataChanged();
				break;
			}
		}
	}

	@Override
	public void onStocksLoaded(Object source, List<Stock> stocks) {
		tableModel.fireTableDataChanged();
	}

	@Override
	public void onCompany(CompanyInfo currentCompany) {
		refresh();
	}

	/**
	 * Each call starts a new worker. doInBackground reads the current mode and combo selections.
	 * Market mode loads companies for the selected market item, and sector mode loads companies
	 * for the stocks matching the selected exchange and sector. If neither radio is selected it
	 * returns null.
	 */
	public void refresh() {
		SwingWorker<List<CompanyInfo>, Object> worker = new SwingWorker<List<CompanyInfo>, Object>() {

			@Override
			protected List<CompanyInfo> doInBackground() {
				CompanyDao dao = new CompanyDao();
				Exchange market = exchangeCombo.getSelectedExchange();
				if (marketRadio.isSelected()) {
					Object selectedMarket = marketCombo.getSelectedItem();
					return dao.loadAllFiltered(selectedMarket);
				} else if (sectorRadio.isSelected()) {
					Secteur selectedSector = (Secteur) sectorCombo.getSelectedItem();
					List<Stock> sectorStocks = StockRepository.getInstance()
							.findStocksByExchangeAndSector(market, selectedSector);
					return dao.loadByStocks(sectorStocks);
				}
				return null;
			}

			@Override
			protected void done() {
				try {
					List<CompanyInfo> results = get();
					stocks.clear();
					stocks.addAll(results);
					tableModel.fireTableDataChanged();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		worker.execute();
	}

	/**
	 * Turns NaN, infinite and zero results into null so those cells stay empty. For example, 0.0
	 * or NaN gives null, while 0.153 is returned unchanged.
	 */
	private Double toValidDouble(Double d) {
		if (!Double.isNaN(d) && !Double.isInfinite(d) && d != 0) {
			return d;
		}
		return null;
	}
}
