package com.garverel.axialfinance.bourse.tree;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.renderer.BaseRenderer;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table affichant une liste d'actions avec deux colonnes : Colonne 1 = Symbol ou Mnemo, Colonne 2 = Nom de la
 * cotation
 */
public class StockTable extends JTable {
	/**
	 * The list is held by reference: setStocks stores the caller's list, and getStocks returns
	 * that same list, so callers that remove from it change what this table shows after the next
	 * refresh.
	 */
	private List<Stock> stocks = new ArrayList<>();
	/**
	 * One model instance stays in place for the whole life of the table; swapping stocks only
	 * replaces the list that the model reads.
	 */
	private StockTableModel model = new StockTableModel();

	public StockTable() {
		// le modèle permanent
		setModel(model);
		setFillsViewportHeight(true);
		// régler le trieur de la table
		setRowSorter(new TableRowSorter<>(model));
		// autoriser la sélection d'une cotation
		setRowSelectionAllowed(true);
		// régler la hauteur des lignes de la table
		setRowHeight(15);
		// régler le mode de sélection
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// désactiver le drag-and-drop
		setDragEnabled(false);
		// désactiver la modification de l'ordre des colonnes
		getTableHeader().setReorderingAllowed(false);
		// régler la 1e colonne
		getColumnModel().getColumn(0).setPreferredWidth(50);
		// Each column gets its own renderer instance. Each renderer colours by row, taking the
		// stock from the model row.
		getColumnModel().getColumn(0).setCellRenderer(new StockCellRenderer());
		// régler la 2e colonne
		getColumnModel().getColumn(1).setPreferredWidth(200);
		getColumnModel().getColumn(1).setCellRenderer(new StockCellRenderer());
		// régler le tri par la 2e colonne par défaut
		((TableRowSorter<?>) getRowSorter()).setComparator(1, String.CASE_INSENSITIVE_ORDER);
		getRowSorter().toggleSortOrder(1);
	}


	public List<Stock> getStocks() {
		return this.stocks;
	}


	public void setStocks(List<Stock> stocks) {
		this.stocks = stocks;
	}

	/** Rafraichit l'affichage de la table */
	public void refresh() {
		// This redraws rows from whatever list is set at the time; setStocks on its own triggers
		// no repaint.
		model.fireTableDataChanged();
	}

	private String[] columnHeaders() {
		if (PlatformInfo.isCommodities())
			return new String[] { "Symbol", Messages.getLocalizedString("word.stockname") };
		return new String[] { "Mnemo", Messages.getLocalizedString("word.stockname") };
	}

	/**
	 * A read-only two-column model over the outer stocks list; row count always follows the
	 * current list size.
	 */
	class StockTableModel extends AbstractTableModel {
		/**
		 * Headers are computed once when the model is created, so a platform change after
		 * construction does not relabel the columns.
		 */
		private String[] columnNames = columnHeaders();
		private Class<?>[] columnClasses = { String.class, String.class };


		@Override
		public int getColumnCount() {
			return columnNames.length;
		}


		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}


		@Override
		public int getRowCount() {
			return stocks.size();
		}


		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Guards against a view that still holds a row index after the list shrank before the
			// change was fired.
			if (rowIndex >= stocks.size()) {
				return null;
			}
			switch (columnIndex) {
			case 0:
				Stock stock = stocks.get(rowIndex);
				// Futures, options and forex segments show the "ES" id first, then the caltaRex
				// symbol, then an empty string, so this column never shows null for them.
				if (stock.getSegment() != null
						&& stock.getSegment().isType(new SegmentType[] { SegmentType.FUT, SegmentType.OPT, SegmentType.FRX })) {
					String id = stock.getId("ES");
					if (id == null) {
						id = CaltaRexSymbols.getSymbol(stock);
						if (id == null) {
							id = "";
						}
					}
					return id;
				}
				if (PlatformInfo.isCommodities()) {
					// On commodities platforms other segments show the caltaRex symbol as is, which
					// may be null.
					return CaltaRexSymbols.getSymbol(stock);
				}
       if (stock.getMnemo() != null)
           return stock.getMnemo();
       return "";
			case 1:
				return stocks.get(rowIndex).getName();
			default:
				return new Object();
			}
		}


		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnClasses[columnIndex];
		}


		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// No value is stored; the call only signals a repaint, and cells are never editable
			// anyway.
			fireTableCellUpdated(rowIndex, columnIndex);
		}


		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	/**
	 * Personnalisation du renderer de la table (couleur du texte selon le type de valeur)
	 */
	class StockCellRenderer extends BaseRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The style is reset before each cell, because the renderer is reused across rows and
			// would otherwise keep the colour from a warrant or certificate row.
			resetStyle();
			// récupérer la méthode du renderer de la super classe
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The view row is mapped back to the model row because the table is sorted by name.
			Stock stock = stocks.get(table.convertRowIndexToModel(row));
			if (stock != null) {
				// gérer la couleur du texte des lignes selon le type de valeur
				if (StockClassifier.isWarrantRange(stock.getId())) {
					// warrants
					comp.setForeground(Color.RED);
				} else if (StockClassifier.isCertificateRange(stock.getId())) {
					// certificats
					comp.setForeground(Color.GREEN.darker().darker());
				}
			}
			return comp;
		}

	}

}
