/*
 * Shows indicators in a two-column table: the label and its category label, with both cells tinted
 * by the indicator's precision. Rows are held by tableModel. The row sorter may reorder them, so
 * every lookup maps the view index to a model index before reading getRows. A double click hands
 * all selected indicators to the consumer, a drag gesture carries the selected row as an
 * ObjectTransferable, and setStocks replaces the rows and sorts them by label.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.renderer.CellContext;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Table of indicators with their nature.
 */
public class StockListTable extends DataTable<Indicator> {
	private DataTableModel<Indicator> tableModel;

	/**
	 * Constructor.
	 * 
	 * @param stockSelected called with the selected indicators on double click
	 */
	public StockListTable(Consumer<List<Indicator>> stockSelected) {
		// One colorizer serves both columns so a row is tinted alike across. Selected cells return
		// null to keep the selection color; precision 10 gives light blue, 20 gives pale yellow,
		// and any other value gives no tint.
		Function<CellContext<Indicator>, Color> colorizer = cellContext -> {
			if (cellContext.selected)
				return null;
			else if (cellContext.item.getPrecision() == 10)
				return ColorPalette.getLightBlue();
			else if (cellContext.item.getPrecision() == 20)
				return ColorPalette.getPaleYellow();
			else
				return null;
		};

		tableModel = new DataTableModel<>(//
				new Column2<Indicator>() //
						.setLocalizedTitle("word.indics").setWidth(200) //
						.notSortable() //
						.asFormatted() //
						.setValueGetter(Indicator::getLabel) //
						.setBackgroundColor(colorizer), new Column2<Indicator>() //
								.setLocalizedTitle("word.nature").setWidth(70) //
								.notSortable() //
								.asFormatted() //
								.setValueGetter(IndicatorLabels::categoryLabel) //
								.setBackgroundColor(colorizer)); //

		configure(tableModel);
		setColumnControlVisible(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowHeight(17);

		addMouseListener(new DoubleClickListener(2, event -> {
			stockSelected.accept(getSelectedStocks());
		}));

		getTableHeader().setReorderingAllowed(false);

		// listen to start trsf drag
		new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, event -> {
			// Only the lead selected row is dragged, even when several are selected; the guard
			// skips the drag when the mapped index is negative.
			int inRow = convertRowIndexToModel(getSelectedRow());
			if (inRow >= 0) {
				Indicator stock = tableModel.getRows().get(inRow);
				ObjectTransferable transferable = new ObjectTransferable<>(Indicator.class, stock);
				event.startDrag(DragSource.DefaultMoveDrop, transferable);
			}
		});
	}

	/**
	* Return the List of selected indicators.
	* 
	* @return the List of selected indicators.
	*/
	public List<Indicator> getSelectedStocks() {
		List<Indicator> v = new ArrayList<>();

		for (int i = 0; i < getSelectedRows().length; i++) {
			// Selected view rows are mapped to model rows one by one, so the returned list follows
			// the on-screen order.
			int inRow = convertRowIndexToModel(getSelectedRows()[i]);
			v.add(tableModel.getRows().get(inRow));
		}
		return v;
	}

	/**
	 * Sets the indicators shown, sorted on the first column.
	 * @param stocks indicators to show
	 */
	public void setStocks(List<Indicator> stocks) {
		tableModel.setRows(stocks);
		// Rows are replaced first, then a single ascending key on column 0 orders them by label.
		getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
	}
}
