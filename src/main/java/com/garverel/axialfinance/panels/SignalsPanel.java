/*
 * Collects one row per screened stock, describing that stock's latest pending or executed entry
 * signal, shows the rows in a striped table and can export them to an .xls workbook. addSignal
 * turns a StrategyRun into a six-element array through buildRowData, stores it in signalsByStock
 * under the stock id and appends the stock to stocks. The table model reads a row by its index in
 * stocks and then looks up the array by id, so addSignal and refresh change the list and the map
 * together. Table repaints are posted to the Swing event thread. Double-clicking a row or
 * popup-clicking it opens an order dialog chosen by the row's Long or Short label, and the toolbar
 * button writes the same rows, plus ISIN and last close, to a spreadsheet.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.StockOrderDialog;
import com.garverel.axialfinance.portfolios.TradeOrderDialog2;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.axialfinance.trading.strategies.StrategySignal.SignalState;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;
import com.garverel.broker.order.Execution;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class SignalsPanel extends JPanel {

	/**
	 * Holds the JTable; its refresh is the only way the model is told that stocks or
	 * signalsByStock changed.
	 */
	private TablePanel tablePanel;

	/*
	 * Toutes les données relatives au signaux détectés (et stock et stopsuiveur)
	 */
	private List<Stock> stocks = new ArrayList<Stock>();
	/**
	 * Row arrays keyed by stock id, laid out as built in buildRowData: 0 signal date, 1
	 * "Long"/"Short"/"?" label, 2 execution date, 3 order validity date, 4 order description, 5
	 * trailing stop label. A stock added twice gets two entries in stocks but only the latest
	 * array here, so both rows show the same data.
	 */
	private Map<Long, Object[]> signalsByStock = new HashMap<>();

	/**
	 * Supplies the periodicity that picks between date-only and date-time formats; getValueAt and
	 * writeExcel dereference it whenever a row has a date, so setContext must be called before
	 * signals are shown or exported.
	 */
	private ScreeningOptionsPanel context;

	/**
	 * When true, addSignal dumps each run's entries and broker executions to standard output.
	 */
	private static boolean debug = false;

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructeur.
	 */
	public SignalsPanel() {
		super();

		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());

		JPanel toolbar = createToolbar();

		tablePanel = new TablePanel();

		add(toolbar, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
	}

	/**
	 * Nettoyer les signaux.
	 */
	public void refresh() {
		// Both collections are cleared before the repaint is posted, so the table rereads a row
		// count of zero.
		signalsByStock.clear();
		stocks.clear();
		SwingUtilities.invokeLater(() -> tablePanel.refresh());
	}

	/**
	 * Définir le panel contenant les options de scrrening.
	 */
	public void setContext(ScreeningOptionsPanel context) {
		this.context = context;
	}

	/**
	 * Définir les signaux liés à un stock.
	 */
	public void addSignal(StrategyRun sc) {
		// The stock's id is the key under which the row array is stored.
		Stock stock = sc.getStock();
		if (debug) {
			printDebug(sc);

		}
		/*
		 * Date signal,type,date ordre, validite ordre,
		 */
		Object values[] = buildRowData(sc);
		// buildRowData returns null for a run with no entries or with no qualifying signal, and
		// such a stock is not listed at all.
		if (values != null) {
			signalsByStock.put(stock.getId(), values);
			stocks.add(stock);
			// The model is read by the JTable, so the data-changed event is fired on the event
			// thread rather than on the caller's thread.
			SwingUtilities.invokeLater(() -> tablePanel.refresh());
		}
	}

	/*
	 * Créer la toolbar.
	 */
	private JPanel createToolbar() {
		// The insets leave a 5 px gap under the toolbar; "pushx, center" lets the title take the
		// spare width so the export button sits at the right.
		JPanel panel = new JPanel(new MigLayout("ins 0 0 5 0, fill"));
		JLabel label = new JLabel(Messages.getLocalizedString("lib.opening.signals"));
		label.setFont(FontFactory.getTitleFont());

		JButton btnExport = new JButton(Icons.circleIcon.getIcon());
		btnExport.setPreferredSize(new Dimension(25, 25));
		btnExport.setMargin(new Insets(0, 0, 0, 0));
		btnExport.setToolTipText(Messages.getLocalizedString("lib.export.excel"));
		btnExport.addActionListener(event -> exportToExcel());

		panel.add(label, "pushx, center");
		panel.add(btnExport);
		return panel;
	}

	/**
	 * Table panel contenant les stocks la date du signal, le type, la date de
	 * realisation du signal, date validité ordre.
	 */
	private class TablePanel extends JPanel {

		private SignalTableModel model;

		/**
		 * Constructeur.
		 */
		public TablePanel() {
			super();
			setLayout(new BorderLayout());
			model = new SignalTableModel();
			JTable table = new JTable(model);
			table.setFillsViewportHeight(true);
			table.setRowHeight(18);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a plain left double-click counts, because getModifiers must equal
					// BUTTON1_MASK exactly. No row sorter is installed, so the selected view row
					// is also the index into stocks.
					if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1 && table.getSelectedRow() >= 0){
						Stock stock = stocks.get(table.getSelectedRow());
						openOrder(stock);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// The popup trigger is tested on release, and a right-click opens the same
					// order dialog as a double-click instead of a menu.
					if (e.isPopupTrigger() && table.getSelectedRow() >= 0) {
						Stock stock = stocks.get(table.getSelectedRow());
						openOrder(stock);
					}
				}
			});

			// Allow reordering columns
			table.getTableHeader().setReorderingAllowed(true);

			/*
			 * Largeur et renderer de chaque colonne.
			 */
			TableColumn column = table.getColumnModel().getColumn(0);
			// Model columns 0 to 6 follow columnNames in SignalTableModel; each column gets its
			// own renderer instance.
			column.setPreferredWidth(140);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(80);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(2);
			column.setPreferredWidth(30);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(3);
			column.setPreferredWidth(80);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(4);
			column.setPreferredWidth(80);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(5);
			column.setPreferredWidth(100);
			column.setCellRenderer(new StripedCellRenderer());

			column = table.getColumnModel().getColumn(6);
			column.setPreferredWidth(150);
			column.setCellRenderer(new StripedCellRenderer());

			add(new JScrollPane(table), BorderLayout.CENTER);
		}

		public void refresh() {
			// Makes the table re-query getRowCount and every cell, which suits wholesale changes
			// like clear and append.
			model.fireTableDataChanged();
		}

	}

	/**
	 * Modèle de la table contenant les résultats.
	 */
	private class SignalTableModel extends AbstractTableModel {

		/*
		 * Colonnes de la table
		 */
		String[] columnNames = { Messages.getLocalizedString("word.stocks"),
				Messages.getLocalizedString("lib.date.signal"), Messages.getLocalizedString("word.type"),
				Messages.getLocalizedString("word.order"), Messages.getLocalizedString("word.validity"),
				Messages.getLocalizedString("word.price"), Messages.getLocalizedString("word.comment") };

		@Override
		public int getRowCount() {
			// Row count comes from stocks, not from the map, so a stock listed twice yields two
			// rows.
			return stocks.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			Stock stock = stocks.get(rowIndex);
			// Arrays from addSignal are never null, but the checks below return empty text if a
			// stock has no entry in the map.
			Object[] values = signalsByStock.get(stock.getId());

			switch (columnIndex) {
			case 0:

				return stock.getName();
			case 1:

				if (values == null || values[0] == null)
					return "";

				// Daily runs show only the date; intraday and other periodicities also show the
				// time.
				if (context.getPeriodicity().isDaily())
					return PriceFormats.getDashDate().format(values[0]);
				else
					return PriceFormats.getDashDateTimeShort().format(values[0]);
			case 2:

				if (values == null)
					return "";

				// The direction label is returned as a String, which StripedCellRenderer uses to
				// colour the cell.
				return values[1];
			case 3:
				if (values == null || values[2] == null)
					return "";

				if (context.getPeriodicity().isDaily())
					return PriceFormats.getDashDate().format(values[2]);
				else
					return PriceFormats.getDashDateTimeShort().format(values[2]);
			case 4:
				if (values == null || values[3] == null)
					return "";

				if (context.getPeriodicity().isDaily())
					return PriceFormats.getDashDate().format(values[3]);
				else
					return PriceFormats.getDashDateTimeShort().format(values[3]);
			case 5:

				if (values == null)
					return "";

				return values[4];

			case 6:
				if (values == null)
					return "";
				return values[5];

			default:
				// getColumnCount reports seven columns, so indexes outside 0 to 6 are not
				// requested by the table.
				return new Object();
			}
		}

	}

	/**
	 * Table renderer : stripes et couleurs par colonne.
	 */
	private static class StripedCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The base call sets the text and default colours; the colours are then overwritten
			// below, so selection does not change the cell colours.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The renderer is reused for every row of its column, so colours are reset first;
			// otherwise the white text set for a Long or Short cell would carry into the next row.
			setForeground(UIManager.getColor("Table.foreground"));
			setBackground(UIManager.getColor("Table.background"));

			// Convert positions of column index if reordered
			int convertedColumn = table.convertColumnIndexToModel(column);

			/*
			 * Dates et type centrés.
			 */
			if (convertedColumn == 1 || convertedColumn == 2 || convertedColumn == 3 || convertedColumn == 4)
				setHorizontalAlignment(SwingConstants.CENTER);

			// Base striping alternates white and off-white by view row; only the name column and
			// non-string type cells keep it.
			if (row % 2 == 0)
				setBackground(Color.WHITE);
			else
				setBackground(ColorPalette.getOffWhite());

			// Signal date, order date, validity, price and comment columns (model 1, 3, 4, 5, 6)
			// get yellow stripes instead.
			if (convertedColumn == 1 || convertedColumn >= 3) {
				/*
				 * Colonnes date, prix et commentaire.
				 */
				if (row % 2 == 0)
					setBackground(ColorPalette.getPaleYellow());
				else
					setBackground(ColorPalette.getYellow());

			} else if (convertedColumn == 2) {
				/*
				 * Colonne type.
				 */
				if (value instanceof String) {
					String val = (String) value;
					setForeground(Color.WHITE);
					// These labels must match the strings produced by directionLabel: Long gets
					// the positive text colour as background, Short gets red, both with white
					// text.
					if ("Long".equals(val)) {
						setBackground(ColorPalette.getPositiveText());
					} else if ("Short".equals(val)) {
						setBackground(Color.RED);
					}
				} else {
					// Non-string type values get the same yellow stripes as the date columns.
					if (row % 2 == 0)
						setBackground(ColorPalette.getPaleYellow());
					else
						setBackground(ColorPalette.getYellow());
				}
			}

			return this;
		}

	}

	/*
	 * Les lignes peuvent être multiple mais nous n'en gardons qu'une (la plus
	 * proche). Non exécuté --> pour les signaux directionnels.
	 */
	/**
	 * 0 : date signal 1 : type 2 :date réalisation 3 : validité ordre 4 : prix
	 * (commentaire dépend du type du signal) 5 : trailstop
	 */
	private Object[] buildRowData(StrategyRun sc) {

		// Entries are scanned from the last one backwards, and the scan stops at the first entry
		// that settles the row.
		List<StrategySignal> entries = sc.getEntries();
		Date endDate = sc.getEndDate(), signalTime;
		Object values[] = null;
		boolean stop = false;

		// A null result makes addSignal skip the stock.
		if (entries.isEmpty())
			return values;

		/*
		 * 1) boucler sur les signaux en remontant dans Ordre.
		 */
		for (int i = entries.size() - 1; i >= 0; i--) {
			StrategySignal entry = entries.get(i);
			// Opening actions are the only ones for which a pending SIGNAL or a NO_EXECUTED state
			// decides the row; closing entries count only when EXECUTED.
			boolean directional = entry.getOrder().getAction().isOpening();

			// A pending opening signal dated after the run's end date is skipped and the scan
			// moves on to earlier entries; one dated on or before it builds the row from its own
			// date.
			if (directional && entry.getState() == SignalState.SIGNAL) {
				/*
				 * Signal d'anticipation, vérifier date diative fin scrrening.
				 */

				if (entry.getDate().equals(endDate) || entry.getDate().before(endDate)) {
					/*
					 * Signal non executé.
					 */
					/* date du signal. */
					signalTime = entry.getDate();

					/* date de réalisation du signal. */
					Date signalDate = computeSignalDate(sc, entry);
					/* type. : long ou short. */
					String type = directionLabel(entry);
					/* date de validité ordre. */
					Date validity = addTradingPeriods(sc, entry, signalDate);
					/* prix. */
					String price = describeOrder(sc, entry, signalTime);
					/* trailstop lié aux signaux non exécutés. */
					String trailstop = trailStopLabel(sc, entry, signalTime);

					values = new Object[] { signalTime, type, signalDate, validity, price, trailstop };
					stop = true;
				}
			} else if (entry.getState() != SignalState.PASS) {
				/*
				 * Signaux non executés (for ords or stops) et exécutés achat à
				 * venir.
				 */
				if (directional && entry.getState() == SignalState.NO_EXECUTED) {
					// A most recent unexecuted opening signal ends the scan while values is still
					// null, so the stock gets no row.
					stop = true;
				} else if (entry.getState() == SignalState.EXECUTED) {
					/* date du signal. */
					signalTime = entries.get(i - 1).getDate();
					/* type. */
					String type = directionLabel(entry);
					/* date de réalisation. */
					Date signalDate = computeSignalDate(sc, entry);
					/* date validité ordre. */
					Date validity = addTradingPeriods(sc, entry, signalDate);
					String price = describeOrder(sc, entry, signalTime);
					String trailstop = trailStopLabel(sc, entry, signalTime);

					values = new Object[] { signalTime, type, signalDate, validity, price, trailstop };
					stop = true;
				}

			}

			if (stop)
				break;

		}
		return values;

	}

	/**
	 * Libellé de l'ordre lié au signal : type et prix.
	 */
	private String describeOrder(StrategyRun sc, StrategySignal signal, Date executionDate) {

		// The rule is chosen by the signal's action; without one, the method returns null, and
		// writeExcel turns that into a blank price cell.
		Strategy2 rule = findRule(sc.getStrategy(), signal);
		if (rule == null)
			return null;
		
		// Each result has the form "label : value", which parseAmount splits on during export. For
		// MKT the value is the price source label, so it exports as a blank cell. LMT and ASD
		// format the run's getProfit value with the stock's price format.
		switch (rule.getParams().getOrderType()) {
		case MKT:
			return Messages.getLocalizedString("abr.ordre.mkt") + " : "
			
					+ (rule.getParams().getPriceSource().getLabel());
		case LMT:
			return Messages.getLocalizedString("abr.ordre.lmt") + " : "
					+ PriceFormats.formatForStock(sc.getStock()).format(sc.getProfit());
		case ASD:
			return Messages.getLocalizedString("abr.ordre.asd") + " : "
					+ PriceFormats.formatForStock(sc.getStock()).format(sc.getProfit());

		case CONDITION:
			if (rule.getParams().getStrategy() != null)
				return Messages.format("lib.ordre.condition", rule.getParams().getStrategy().getDescription());
		}

		// Also reached for CONDITION without a nested strategy and for any order type not listed.
		return "";

	}

	/**
	 * Ajouter autant de période (définies dans la règle) que nécessaire pour
	 * définir la date de validité ordre.
	 */
	private Date addTradingPeriods(StrategyRun sc, StrategySignal signal, Date startDate) {

		// Uses the same rule as computeSignalDate, so when the rule is missing both return null
		// before startDate is used.
		Strategy2 rule = findRule(sc.getStrategy(), signal);
		if (rule == null)
			return null;

		// The start date counts as the first period, so a multiplier of 1 leaves the validity
		// equal to startDate.
		int period = rule.getParams().getMultiplier() - 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		if (sc.getPeriodicity().isDaily()) {
			// Nombre de jour de validité.
			for (int i = 0; i < period; i++) {
				// Weekends are skipped: starting Thursday with multiplier 3 gives Friday, then
				// Saturday pushed to Monday, so validity is Monday. Holidays are not considered.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
					cal.add(Calendar.DAY_OF_YEAR, 2);
				else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
					cal.add(Calendar.DAY_OF_YEAR, 1);
			}
		} else if(sc.getPeriodicity().isIntraday()){
			// With multiplier 4 and 15-minute bars the validity is 45 minutes after the execution
			// date. Periodicities that are neither daily nor intraday return startDate unchanged.
			cal.add(Calendar.MINUTE, period * sc.getPeriodicity().getMinutes());
		}

		return cal.getTime();
	}

	/*
	 * Ce signal aura comme date le jour (ou l'heure) ou le signal doit être
	 * exécuté
	 */
	private Date computeSignalDate(StrategyRun sc, StrategySignal signal) {

		/*
		 * Rechercher le nombre de période autorisée pour l'exécution d'un
		 * signal.
		 */
		Strategy2 rule = findRule(sc.getStrategy(), signal);
		if (rule == null)
			return null;

		// Retries is the number of periods a pending signal may wait before it is expected to
		// execute.
		int period = rule.getParams().getRetries();

		if (signal.getState() == SignalState.EXECUTED) {
			// An executed signal is dated at its own execution.
			return signal.getDate();
		}

		if (signal.getState() == SignalState.SIGNAL) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(signal.getDate());

			if (sc.getPeriodicity().isDaily()) {
				// Nombre de jour de validité.
				for (int i = 0; i < period; i++) {
					// Same weekend skipping as addTradingPeriods: a Friday signal with 1 retry
					// becomes Monday.
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
						calendar.add(Calendar.DAY_OF_YEAR, 2);
					else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
						calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			} else if(sc.getPeriodicity().isIntraday()){
				
				calendar.add(Calendar.MINUTE, period * sc.getPeriodicity().getMinutes());
			}

			return calendar.getTime();

		}

		// Only SIGNAL and EXECUTED states get a date, and those are the only states buildRowData
		// passes in.
		return null;
	}

	/**
	 * Compute type : either long or short.
	 */
	private String directionLabel(StrategySignal entry) {

		// The three labels are compared as strings by the renderer, openOrder and the export's
		// type column.
		if (entry.getOrder().getAction().isLong())
			return "Long";
		else if (entry.getOrder().getAction().isShort())
			return "Short";
		else
			return "?";

	}

	/**
	 * Correspond au moment ou la simulation détecte un signal. Si le trailstop
	 * est en attente alors on recherche quand il se produit puis on recherche
	 * dans la liste des éxécutions une date équivalente afin d'obtenir le prix
	 * du trailstop.
	 */
	private String trailStopLabel(StrategyRun sc, StrategySignal entry, Date signalTime) {

		// Scans the run's broker executions for the first one whose date equals signalTime to the
		// millisecond and shows its price; with no match the cell is empty.
		for (int i = 0; i < sc.getBrokerOrders().size(); i++) {
			Execution bo = sc.getBrokerOrders().get(i);

			if (bo.getDate().equals(signalTime)) {

				String label = Messages.getLocalizedString("lib.trailstop.init");
				return label + " : " + PriceFormats.formatForStock(sc.getStock()).format(bo.getPrice());
			}
		}

		return "";
	}

	/**
	 * Ouvrir la boite de dialogue de saisie des ordres boursiers à partir de
	 * l'objet stock.
	 */
	private void openOrder(Stock stock) {
		/*
		 * Type ordre : BUY_CASH pour un signal long, SELL_SHORT pour un signal short.
		 */
		Object[] values = signalsByStock.get(stock.getId());
		int typeOrdre = 0;
		if ("Long".equals(values[1])) {
			typeOrdre = PortfolioOperation.BUY_CASH;
		} else if ("Short".equals(values[1])) {
			typeOrdre = PortfolioOperation.SELL_SHORT;
		}

		try {
			if (typeOrdre == PortfolioOperation.BUY_CASH) {
				TradeOrderDialog2 dialog = new TradeOrderDialog2(typeOrdre);
				dialog.onStockChanged(stock, typeOrdre);
				dialog.show();
			} else if (typeOrdre == PortfolioOperation.SELL_SHORT) {
				StockOrderDialog dialog = new StockOrderDialog(typeOrdre);
				dialog.loadStock(stock);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Retrouver la règle associé au signal.
	 */
	private Strategy2 findRule(Strategy strategy, StrategySignal signal) {

		// Rule slots are fixed by action: 0 open long, 1 open short, 2 close long, 3 close short;
		// any other action gives null, which every caller turns into a null result.
		switch (signal.getOrder().getAction()) {
		case OPEN_LONG:
			return strategy.getRegle(0);
		case OPEN_SHORT:
			return strategy.getRegle(1);
		case CLOSE_LONG:
			return strategy.getRegle(2);
		case CLOSE_SHORT:
			return strategy.getRegle(3);
		}
		return null;
	}

	/**
	 * Affichage console des signaux.
	 */
	private void printDebug(StrategyRun sc) {

		// Prints each entry's date and description, then each broker execution's date and price.
		for (int i = 0; i < sc.getEntries().size(); i++) {
			StrategySignal signal = sc.getEntries().get(i);
			System.out.println(signal.getDate() + " " + signal.describe());

		}

		System.out.println("Stops suiveur ...." + sc.getStock().getName());

		// Détail des signal de stop sur periode.
		for (int i = 0; i < sc.getBrokerOrders().size(); i++) {
			Execution bo = sc.getBrokerOrders().get(i);

			System.out.println(bo.getDate() + "  " + bo.getPrice());
		}
	}

	/**
	 * Exporter au format Excel.
	 */
	private void exportToExcel() {

		Configuration config = PreferencesStore.getInstance().getDataConfiguration();
		// The last export folder is remembered under this key; a missing or empty value falls back
		// to the user's home directory.
		String path = config.getString("store.signaux.mci", System.getProperty("user.home"));
		if (path == null || path.isEmpty()) {
			path = System.getProperty("user.home");
		}

		JFileChooser fc = new JFileChooser(path);
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		// Only a folder is chosen; writeExcel builds the file name itself.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogTitle(Messages.getLocalizedString("word.rep"));
		fc.setApproveButtonText(Messages.getLocalizedString("verb.export"));

		int returnVal = fc.showDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("verb.export"));

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dir = fc.getSelectedFile();
			String filePath = dir.getPath();
			// The folder is stored before writing, so the next export opens there even if this one
			// fails.
			config.setProperty("store.signaux.mci", filePath);

			try {
				writeExcel(filePath);
			} catch (Exception e) {
				// Any failure while writing is logged and reported with a generic error dialog;
				// the method does not rethrow.
				logger.log(Level.WARNING, "Export excel impossible", e);
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.impossible"), Messages.getLocalizedString("word.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/*
	 * Exporter au format Excel.
	 */
	private void writeExcel(String directory) throws Exception {

		// The file is named from the localized word and today's date, so every export on the same
		// day targets the same path.
		String nom = Messages.getLocalizedString("word.signals") + " " + PriceFormats.getDashDate().format(new Date());
		String fileName = directory + File.separator + nom + ".xls";

		WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));
		WritableSheet sheet = workbook.createSheet(nom, 0);
		WritableFont arial10font = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
		WritableCellFormat normal = new WritableCellFormat(arial10font);
		// Numeric cells (last close, price, trailing stop) use a float format; text cells use the
		// plain font format.
		WritableCellFormat format = new WritableCellFormat(NumberFormats.FLOAT);

		/*
		 * Write head.
		 */
		sheet.addCell(new Label(0, 0, "ISIN", normal));
		// The sheet adds ISIN and last close before the table's columns; the order description
		// goes to column 7 and the trailing stop to column 8.
		sheet.addCell(new Label(1, 0, Messages.getLocalizedString("word.stocks"), normal));
		sheet.addCell(new Label(2, 0, Messages.getLocalizedString("lib.lastquote"), normal));
		sheet.addCell(new Label(3, 0, Messages.getLocalizedString("lib.date.signal"), normal));
		sheet.addCell(new Label(4, 0, Messages.getLocalizedString("word.type"), normal));
		sheet.addCell(new Label(5, 0, Messages.getLocalizedString("word.order"), normal));
		sheet.addCell(new Label(6, 0, Messages.getLocalizedString("word.validity"), normal));
		sheet.addCell(new Label(7, 0, Messages.getLocalizedString("word.price"), normal));
		sheet.addCell(new Label(8, 0, Messages.getLocalizedString("lib.trailstop.init"), normal));

		for (int i = 0; i < stocks.size(); i++) {
			// Data rows start at sheet row 1, below the header in row 0, in the same order as the
			// table.
			Stock stock = stocks.get(i);
			Object[] values = signalsByStock.get(stock.getId());

			/* Nom ISIN */
			sheet.addCell(new Label(0, i + 1, stock.getIsin(), normal));

			/* Nom du stock */
			sheet.addCell(new Label(1, i + 1, stock.getName(), normal));
			/* Last Close */
			sheet.addCell(new jxl.write.Number(2, i + 1, LastTickCache.getInstance().getClose(stock), format));

			Label label;
			if (values == null || values[0] == null)
				label = new Label(3, i + 1, "", normal);
			else {
				// Daily exports use the slash date format, unlike the dash format shown in the
				// table.
				if (context.getPeriodicity().isDaily())
					label = new Label(3, i + 1, PriceFormats.getSlashDate().format(values[0]), normal);
				else
					label = new Label(3, i + 1, PriceFormats.getDashDateTimeShort().format(values[0]), normal);
			}
			sheet.addCell(label);

			/*
			 * Type.
			 */
			if (values == null)
				label = new Label(4, i + 1, "", normal);
			else
				label = new Label(4, i + 1, values[1].toString(), normal);
			sheet.addCell(label);

			if (values == null || values[2] == null)
				label = new Label(5, i + 1, "", normal);
			else {
				if (context.getPeriodicity().isDaily())
					label = new Label(5, i + 1, PriceFormats.getSlashDate().format(values[2]), normal);
				else
					label = new Label(5, i + 1, PriceFormats.getDashDateTimeShort().format(values[2]), normal);
			}
			sheet.addCell(label);

			if (values == null || values[3] == null)
				label = new Label(6, i + 1, "", normal);
			else {
				if (context.getPeriodicity().isDaily())
					label = new Label(6, i + 1, PriceFormats.getSlashDate().format(values[3]), normal);
				else
					label = new Label(6, i + 1, PriceFormats.getDashDateTimeShort().format(values[3]), normal);
			}
			sheet.addCell(label);

			/*
			 * Valeur prix d'ordre.
			 */
			if (values == null)
				sheet.addCell(new Label(7, i + 1, "", normal));
			else {
				try {
					// Only the number after " : " is exported; a MKT description, an empty
					// trailing stop or a null description throws here and leaves the cell blank.
					double value = parseAmount(values[4].toString());
					sheet.addCell(new jxl.write.Number(7, i + 1, value, format));
				} catch (Exception e) {
					sheet.addCell(new Label(7, i + 1, "", normal));
				}
			}

			/*
			 * Valeur trailing-stop
			 */
			if (values == null)
				sheet.addCell(new Label(8, i + 1, "", normal));
			else {
				try {
					double value = parseAmount(values[5].toString());
					sheet.addCell(new jxl.write.Number(8, i + 1, value, format));
				} catch (Exception e) {
					sheet.addCell(new Label(8, i + 1, "", normal));
				}
			}
		}

		// Cells are only written to the file by write, which must come before close.
		workbook.write();
		workbook.close();

	}

	/**
	 * Extraire la valeur numérique placée après " : " dans le libellé.
	 */
	private double parseAmount(String text) {

		// indexOf plus 2 keeps the space after the colon, which Double.parseDouble trims; if " : "
		// is absent, indexOf returns -1 and parsing starts at the second character. Any parse
		// failure propagates to the caller's catch.
		text = NumberParser.normalizeDecimal(text.substring(text.indexOf(" : ") + 2));
		return Double.parseDouble(text);

	}
}
