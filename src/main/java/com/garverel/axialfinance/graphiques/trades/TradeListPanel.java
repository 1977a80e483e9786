package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.downloads.AbstractTradeDownloader;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.quotes.Trade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table et modèle de la liste des transactions
 */
public class TradeListPanel extends JPanel{
	/**
	 * Rows are kept newest first: addTrade inserts at index 0 and loadTrades stores a reversed
	 * list.
	 */
	private com.garverel.commun.ui.column.DataTableModel<TradeChange> tradeModel;
	
	/** Type de fenêtre des transactions */
	private TradeWindow owner;
	/** Table des transactions  */
	private com.garverel.commun.ui.column.DataTable<TradeChange> table;
	/** Scrollbar vertical. Gard en rfrence pour  des oprations de scroll automatique*/
	private JScrollBar scrollBar;
	/** Format des heures de transactions */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/** Affichage des jour/mois des transactions */
	private DateFormat dayFormat = new SimpleDateFormat("d MMM");
	private Logger logger = Logger.getLogger(getClass().getName());
	/** Actif quand on est en phase de chargement de l'historique*/
	private volatile boolean loading;
	
	
	/**
	 * Column config comes from the owner's cached value, or else is loaded under the "trades" key.
	 * Later changes are stored under the same key.
	 */
	public TradeListPanel(BaseFrame owner){
		this.owner = (TradeWindow)owner.getFrameType();

		Color couleurPlus = com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensPlus");
		Color couleurMoins = com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensMinus");
		/////
		///// Mise en place de la description de la liste des transactions
		/////
		tradeModel =  new com.garverel.commun.ui.column.DataTableModel<>(

			new com.garverel.commun.ui.column.Column2<TradeChange>().setLocalizedTitle("word.Day").setIdentifier("0").setWidth(50).alignCenter().setVisible(false).setValueGetter(Trade::getDate)
					.setFormatter(cell -> { dayFormat.setTimeZone(com.garverel.axialfinance.commons.DateHelper.sessionTimeZone(this.owner.getStock())); return dayFormat; })
			,
			new com.garverel.commun.ui.column.Column2<TradeChange>().setLocalizedTitle("word.hour").setIdentifier("1").setWidth(50).alignCenter().setValueGetter(Trade::getDate)
					.setFormatter(cell -> { timeFormat.setTimeZone(com.garverel.axialfinance.commons.DateHelper.sessionTimeZone(this.owner.getStock())); return timeFormat; })
			,
			new com.garverel.commun.ui.column.Column2<TradeChange>().setLocalizedTitle("word.price").setIdentifier("2").setWidth(60).alignRight().setValueGetter(Trade::getCours)
					.setFormatter(cell -> new com.garverel.commun.ui.SuffixedFormat(PriceFormats.formatForPrice(this.owner.getStock(), (double)cell.value), " "))
					.setForegroundColor(cell -> cell.item.getDirection() > 0 ? couleurPlus : (cell.item.getDirection() < 0 ? couleurMoins : null))
					.setFontStyle(cell -> cell.item.isChanged() ? Font.BOLD: Font.PLAIN)
					.asFormatted(),
			new com.garverel.commun.ui.column.Column2<TradeChange>().setLocalizedTitle("lib.size.trade").setIdentifier("3").setWidth(60).alignRight().setValueGetter(Trade::getVolume)
					.setFormatter(new com.garverel.commun.ui.SuffixedFormat(PriceFormats.getInteger(), " "))
			
		);
		
		table = new com.garverel.commun.ui.column.DataTable<>(tradeModel);
		table.setRowHeight(17);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSortable(false);
		table.applyColumnConfig(this.owner.getColumnConfig() != null ? this.owner.getColumnConfig() : this.owner.loadColumnConfig("trades"));
		
		table.addConfigurationListener(e -> this.owner.storeColumnConfig("trades", (String)e.getNewValue()));
		new DropTarget(this, new StockDropListener(owner));

		JScrollPane scrollPane = new JScrollPane(table);
		scrollBar = scrollPane.getVerticalScrollBar();
		
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		installClickReset();		
	}
	
	/** Retourne la table qui contient la liste des transactions */
	public JTable getTable() {
		return table;
	}
	/**
	 * Double clic => ramne au dbut et dslectionne
	 */
	private void installClickReset() {
		// Double click goes back to the newest trade at the top and clears the selection.
		table.addMouseListener(new com.garverel.commun.ui.listeners.DoubleClickListener(2, ev -> {
			table.clearSelection();
			scrollBar.setValue(0);
		}));
	}

	/**
	 * Nouvelle transaction sur le titre. On l'ajoute  la table, en ayant la prvoyance
	 * de remettre l'ascenseur au mme endroit, i.e. -dcaler de la ligne insre- avec
	 * la slection de ligne.
	 */
	public synchronized void addTrade(Trade last) {
		// Pas d'ajout pendant le chargement de l'historique
		if (loading)
			return;
		// Encapsulation du message avec info sur transaction prcdente
		TradeChange trade;
		TradeChange old = null;
		// Trades older than the current head are dropped, so the newest-first order holds. Equal
		// dates are accepted.
		if (!tradeModel.getRows().isEmpty()){
			old = tradeModel.getRows().get(0);
			if (last.getDate().before(old.getDate())){
				logger.info("Trade rejet\u00e9 car date " + last + " avant " + old);
				return;
			}
		}
		// The change is computed against the previous head, or against null for the first row.
		trade = new TradeChange(last, old);
		// Position de l'ascenseur avant l'ajout
		int decal = scrollBar.getValue();
		int val = table.getSelectedRow();	
		tradeModel.getRows().add(0, trade);
		
		tradeModel.fireTableDataChanged();
		// Si l'ascenseur n'est pas en haut, on le décale d'une ligne
		if (decal >= table.getRowHeight()){
			scrollBar.setValue(decal+table.getRowHeight());
		}
		//changement de selection ?
		if (val >= 0){
			// The selection follows its trade, which is now one row lower.
			table.changeSelection(val+1, 0, false, false);
		}

	}
	
	/**
	 * Chargement de l'historique.
	 * <p>
	 * Fait appel au tlchargeur d'historique, pour les deux dernires sances de bourse ou les 5 dernires sur les titres spciaux.
	 * <p>
	 * Remplit le modèle avec les TradeChange calculés.
	 */
	public void loadTrades(){
		logger.info("Mise \u00e0 jour de la liste des transactions de " + owner.getStock().getName());
		// While this flag is set, live trades are ignored so they do not mix with the history
		// being loaded. This method runs on a background thread.
		loading = true;
		int nbSession = 2;
		// Special segments load 5 sessions instead of 2.
		if (StockClassifier.isSpecialSegment(owner.getStock()))
			nbSession = 5;
		
		List<Date> jours = TradingCalendar.getLastTradingDays(owner.getStock(), nbSession);
		AbstractTradeDownloader downloadr = (AbstractTradeDownloader) ContexteBourse.getComponentManager().get("histo.trade");
		try {
			// Chargement de l'historique. 
			List<Trade> loadedTrades = downloadr.getTradesByDates(owner.getStock(), jours, 200000);

			// Changes are computed in download order, then the list is reversed so the newest
			// trade comes first.
			synchronized (this) {
				tradeModel.setRows(new com.garverel.commun.collections.ReversedList(TradeChange.computeChanges(loadedTrades)));
			}
			
		}
		catch (Exception ioe) {
			logger.log(Level.WARNING, "Impossible de r\u00e9cup\u00e9rer les transactions de " + owner.getStock().getName(), ioe);
		}

		// The flag is cleared even after a failure, so live trades start again.
		loading=false;
	}

	
}
