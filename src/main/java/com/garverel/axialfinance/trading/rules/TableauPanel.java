/*
 * Swing panel showing a screening table whose rows are the selected tableau's stock rows and whose
 * columns hold the stock name, one column per rule and a final column. A ScreeningPanel at the top
 * sends action commands that switch, rebuild or clear tableaux, with the tableau carried as the
 * event source. The panel also listens to the rule registry so it can strip deleted rules from
 * every tableau. selectedStocks collects chosen stocks and is pushed to the stock panel when a
 * tableau is applied or rows are cleared. selectedTableau must be set before a rebuild or a row
 * selection, since both read it without a null check.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.date.DateSelectionListener;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.configuration.Configuration;

public class TableauPanel extends JPanel implements ActionListener, DateSelectionListener, ModelListener {


    protected ScreeningPanel selector;

    protected JTable	   					table;
    protected TableauTableModel 			model;
    protected List<RuleSettings> 			tableaux;
    protected Map<Long, Stock>  			selectedStocks;
    protected RuleSettings	 				selectedTableau;
    protected Stock							selectedStock;

    protected Configuration					config;

    public TableauPanel() {

        config = PreferencesStore.getInstance().getDataConfiguration();

        setOpaque(false);
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        selectedStocks = new HashMap<Long, Stock> ();
        // When the store holds no tableau, a default one named "word.new" is created, saved and
        // added, so the list is never empty after construction.
        tableaux = TableauStore.getInstance().getSortedTableaux();

        if(tableaux.isEmpty()) {
			RuleSettings tableau = TableauStore.getInstance().createTableau();
			tableau.setTitle(Messages.getLocalizedString("word.new"));
			TableauStore.getInstance().saveTableau(tableau);
			tableaux.add(tableau);
        }

        table = new JTable();
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setRowHeight(18);
        table.getSelectionModel().addListSelectionListener(event -> {

			// Intermediate events, fired while a selection is still being dragged, are ignored.
			if (event.getValueIsAdjusting()) {
				return;
			}

			ListSelectionModel lsm = (ListSelectionModel)event.getSource();

			if (!lsm.isSelectionEmpty()) {
				// With several rows selected, only the lowest view index is used. It is converted
				// to a model index because the row sorter may reorder rows, and it indexes
				// selectedTableau's signal list, which is the model's row list.
				int selectedRow = lsm.getMinSelectionIndex();
			    StockRow row = selectedTableau.getSignals().get(table.convertRowIndexToModel(selectedRow));
			    selectedStock = row.getStock();
			}
		} );

		// double click opens the selected stock
		table.addMouseListener( new DoubleClickListener(2, e -> ContexteBourse.getPlatform().selectStock(selectedStock) ));

		model = new TableauTableModel(this);
		// Sorting happens in the view only; selectedTableau's row list keeps its order.
		table.setRowSorter(new TableRowSorter<>(model));

		DragScrollPane scrollPane  = new DragScrollPane();
		scrollPane.setViewportView(table);
		scrollPane.setColumnHeader(new JViewport());


		JTableHeader header = table.getTableHeader();
		// Header clicks can open a popup showing the indicator tree of the clicked rule column.
		header.addMouseListener(model.new HeaderPopupListener(table));
		header.setReorderingAllowed(true);

        add(scrollPane, BorderLayout.CENTER);

		// Registering here lets notifyChange react to rule removals.
		RuleRegistry.getInstance().addListener(this);

        selector = new ScreeningPanel(this);
        selector.setOpaque(false);
		selector.setTableaux(tableaux);
        add(selector, BorderLayout.NORTH);
        selector.setActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
		// "initTableau" rebuilds the table, "changeTableau" only updates the selector, and
		// "setNewTable" rebuilds and also publishes selectedStocks to the stock panel.
		if ("eraseAllTableaux".equals(event.getActionCommand())) {
			clearRules();
		} else if ("initTableau".equals(event.getActionCommand())) {
			selectedTableau = (RuleSettings) event.getSource();
			rebuildTable();
		} else if ("changeTableau".equals(event.getActionCommand())) {
			selectedTableau = (RuleSettings) event.getSource();
			selector.setSelectedTableau(selectedTableau);
		} else if("updateComboTableau".equals(event.getActionCommand())) {
			selector.refreshTableaux();
		} else if("setNewTable".equals(event.getActionCommand())) {
			selectedTableau = (RuleSettings) event.getSource();
			applyTableau();
		}
    }

    public void refresh() {
		selector.loadSettings();
    }

    public List<Stock> getSelectedStocks() {
		return selector.getStocks();
    }

    public Date getStartDate() {
		return selector.getScreenDate();
    }

    public Date getEndDate() {
		return selector.getReferenceDate();
    }

    public Periodicite getPeriodicity() {
		return selector.getPeriodicity();
    }

    public Map<Long, Stock> getSelectedStockMap() {
    	return selectedStocks;
	}

    public JTable getTable() {
		return table;
    }

	public void setExchange(Exchange exchange) {
		selector.setExchange(exchange);
    }

	public void setSelectedTableau(RuleSettings selectedTableau) {
		this.selectedTableau = selectedTableau;
	}

    @Override
    public void notifyChange(Object source, ChangeType type, Strategy2 rule) {
		// Only REMOVED is handled; every other change type is ignored.
		if(type==ChangeType.REMOVED) {
			for(RuleSettings tableau : tableaux) {
				boolean modified = false;
				for(int i=0; i<tableau.getRules().size(); i++) {
					Strategy2 r = tableau.getRules().get(i);
					// Matching is by identity. The i-- keeps the loop on the element that slid
					// into the removed slot, so adjacent duplicates are also removed.
					if(r==rule) {
						tableau.getRules().remove(rule);
						i--;
						modified=true;
					}
				}
				// Each changed tableau is persisted, and the table is rebuilt only if the visible
				// tableau changed.
				if(modified) {
					TableauStore.getInstance().updateTableau(tableau);
				}
				if(modified && tableau==selectedTableau) {
					rebuildTable();
				}
			}
		}
    }

	@Override
	public void reset() {	}

	public void applyTableau() {

    	model.setTableau(selectedTableau);
		table.setModel(model);
		// The structure event makes the JTable recreate its default columns, which
		// createColumnModel then reads. Setting the column model before that event would leave it
		// reading stale columns.
		model.fireTableStructureChanged();
		table.setColumnModel(createColumnModel());
		model.fireTableDataChanged();
		ContexteBourse.getPanelStocks().setStocksById(selectedStocks);
	}

	private void rebuildTable() {

		model.setTableau(selectedTableau);
		table.setModel(model);
		model.fireTableStructureChanged();
		table.setColumnModel(createColumnModel());
		model.fireTableDataChanged();
	}

    @Override
	public void onDateSelected(EventObject event) {
		DatePickerPanel picker = (DatePickerPanel)event.getSource();
    	// Any date selection discards the rows of every tableau.
    	clearRules();
    }

	protected boolean hasRule(RuleSettings tableau, String tag) {
    	for(Strategy2 rule : tableau.getRules()) {
	    	if(rule.hasVariateur(tag)) return true;
    	}
    	return false;
	}

	private void clearRules() {
		for(RuleSettings tableau : tableaux) {
			// Rows are cleared in every tableau, not just the selected one; the model is then
			// re-pointed at the fresh empty list.
			tableau.setSignals(new ArrayList<StockRow> ());
		}
		model.setTableau(selectedTableau);
		model.fireTableDataChanged();
		int nb = selectedStocks.size();
		selectedStocks.clear();
		// The stock panel is updated only if something was selected before the clear.
		if(nb>0) {
			ContexteBourse.getPanelStocks().setStocksById(selectedStocks);
		}
	}

	protected DefaultTableColumnModel createColumnModel() {

		// columns model
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		// The name column is 0 and the last column is r+1. With 3 rules, columns 1 to 3 get value
		// renderers and column 4 the date renderer.
		int r = selectedTableau.getRules().size();

		for(int i=0; i<model.getColumnCount(); i++ ) {

			// Reuses the TableColumn objects the JTable created after the structure change, only
			// changing their header, width and renderer.
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setHeaderValue(model.getColumnName(i));

			DefaultTableCellRenderer renderer;
			if(i==0) {
				column.setPreferredWidth(150);
				column.setMaxWidth(200);
				// The name column highlights using the selected tableau's rows.
				renderer = new HighlightedCellRenderer(new Color(211, 239, 255), selectedTableau.getSignals() );
			}
			else if(i==r+1) {
				column.setPreferredWidth(50);
				column.setMaxWidth(50);
				renderer = new DateCellRenderer();
			}
			else {
				column.setPreferredWidth(100);
				column.setMaxWidth(150);
				Color initialColor = new Color(217, 255, 217);
				Color finalColor   = new Color(0, 128, 0);
				// Rule columns use a renderer given dark and light green.
				renderer = new ValueCellRenderer(finalColor, initialColor);
			}
			column.setCellRenderer(renderer);
			columnModel.addColumn(column);
		}

		return columnModel;
	}

	protected List<Stock> collectStocks() {

		List<Stock> stocks = new ArrayList<Stock>();

		// Stocks follow model order, not the sorted view order.
		for(int j=0; j< selectedTableau.getSignals().size(); j++) {
			StockRow row = selectedTableau.getSignals().get(j);
			stocks.add(row.getStock());
		}

		return stocks;
	}

	public boolean isStockSelected(long stockId) {
		// Keyed by stock id, so selectStock replaces any stock already stored under the same id.
		return selectedStocks.get(stockId)!=null;
	}

	public void selectStock(Stock stock) {
		selectedStocks.put(stock.getId(), stock);
	}

    protected static class DragScrollPane extends JScrollPane implements MouseMotionListener {

		public DragScrollPane() {
	    	addMouseMotionListener(this);
		}

		@Override
		public void mouseDragged(MouseEvent event) {  }

		@Override
		public void mouseMoved(MouseEvent event) {  }

    }


}
