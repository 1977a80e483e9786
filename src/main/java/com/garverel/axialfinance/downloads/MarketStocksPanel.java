/*
 * Swing panel where the user picks a segment of an exchange in a combo box, then selects several
 * of its stocks in a sorted, single-column name table. Choosing a segment reloads the table from
 * StockRepository and saves the segment id in the Configuration under "stocks_<exchange id>";
 * selectExchange reads that key back to restore the last choice. actionPerformed uses the exchange
 * and configuration stored by selectExchange, so that call must come first. getSelectedStocks maps
 * selected view rows back to model rows.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.ColumnDefinition;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Panneau de sélection des valeurs d'un marché : sélection du marché, liste des valeurs se rapportant au marché. 
 */
public class MarketStocksPanel extends JPanel implements ActionListener {
	/**
	 * Lists the segments of the current exchange; each selection reaches actionPerformed through
	 * the "marches" action command.
	 */
	private ExchangeComboBox marketSelector;
	private DataTableModel<Stock> stockModel;
	private DataTable<Stock> stockTable;
	/**
	 * Both fields stay null until selectExchange is called.
	 */
	private Exchange exchange;
	private Configuration configuration;
	
	public MarketStocksPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Sélection du marché (combo box)
		JLabel marketLabel = new JLabel(Messages.getLocalizedString("word.market"));
		marketSelector = new ExchangeComboBox();
		marketSelector.setActionCommand("marches");
		marketSelector.addActionListener(this);
		JPanel marketPanel = new JPanel(new MigLayout(
			"ins 0 0 5 0, center", "[]10[]"
		));
		marketPanel.setOpaque(false);
		marketPanel.add(marketLabel);
		marketPanel.add(marketSelector);
		add(marketPanel, BorderLayout.NORTH);
		
		// Sélection des valeurs du marché choisi
		JPanel tablePanel = new JPanel(new GridLayout(1, 1));
		add(tablePanel, BorderLayout.CENTER);
		
		stockModel = new DataTableModel<>(
			new ColumnDefinition<Stock>()
				.setLocalizedTitle("word.stocks")
				.setValueGetter(val -> val.getName())
		);
		
		stockTable = new DataTable<>(stockModel);
		stockTable.setRowSelectionAllowed(true);
		stockTable.setShowVerticalLines(false);
		// Toggling column 0 once from the unsorted state sorts stock names in ascending order.
		stockTable.setRowSorter(new TableRowSorter<>(stockTable.getModel()));
		stockTable.getRowSorter().toggleSortOrder(0);
		stockTable.setColumnControlVisible(false);
		// With the header removed, the localized column title is never displayed.
		stockTable.setTableHeader(null);
		tablePanel.add(new JScrollPane(stockTable));
	}

	/**
	 * Sélectionne un marché dans la combo-box et en affiche les valeurs
	 */
	public void selectExchange(Exchange exchange, Configuration configuration) {
		// Both fields are assigned before the combo is loaded, so any action event fired while
		// loading or selecting already finds them.
		this.exchange = exchange;
		this.configuration = configuration;
		marketSelector.loadSegments(exchange.getId());
		// Sélection du segment lu dans la configuration
		try {
			// getInt without a default throws when the key is missing, so a first visit takes the
			// fallback; a failing selectById does too.
			marketSelector.selectById(configuration.getInt("stocks_" + exchange.getId()));
		} catch(Exception e) {
			// For example, exchange 3 with no "stocks_3" key selects its first cached segment;
			// get(0) throws if the exchange has no cached segments.
			Segment segment = SegmentCache.getInstance().getSegmentsByExchange(exchange.getId())
				.get(0); // premier segment du marché
			marketSelector.selectById(configuration.getInt("stocks_" + exchange.getId(), segment.getId()));
		}
	}

	public Set<Stock> getSelectedStocks() {
		Set<Stock> selectedStocks = new HashSet<>();
		// Selected indexes are view indexes, so they are converted before reading the model; the
		// HashSet keeps each stock once.
		for(int selectedRow : stockTable.getSelectedRows())
			selectedStocks.add(stockModel.getRows().get(
				stockTable.convertRowIndexToModel(selectedRow)));
		return selectedStocks;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Affichage des valeurs liées au segment sélectionné
		Segment segment = (Segment) marketSelector.getSelectedItem();
		// With no selected segment, the table keeps its previous rows and nothing is saved.
		if(segment != null) {
			stockModel.setRows(StockRepository.getInstance().findStocksBySegment(segment));
			// Mémoriser le segment choisi
			configuration.setProperty("stocks_" + exchange.getId(), segment.getId());
		}
	}
}
