/*
 * Serves a list of row objects to a Swing table, with one Column2 per column supplying the title,
 * class, cell value and editability, and reading or writing the row object. The column array is
 * fixed at construction, while setRows swaps the whole row list and fires a full data change so
 * views re-query counts and values.
 */
package com.garverel.commun.ui.column;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Implementation of the {@link AbstractTableModel} taking {@link Column2}s as
 * constructor parameters.
 */
public class DataTableModel<E> extends AbstractTableModel {

	protected final Column2<E>[] columns;
	protected List<E> rows = new ArrayList<>();

	@SafeVarargs
	public DataTableModel(final Column2<E>... columns) {
		// The varargs array is kept as passed, and getColumns hands out that same array.
		this.columns = columns;
	}

	public DataTableModel(final List<Column2<E>> columns) {
		this.columns = columns.toArray(new Column2[] {});
	}

	public Column2<E>[] getColumns() {
		return columns;
	}

	/**
	 * Returns the live list; changing it directly fires no table events.
	 */
	public List<E> getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(final List<E> rows) {
		this.rows = rows;
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(final int column) {
		return columns[column].getTitle();
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return this.columns[columnIndex].getColumnClass();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		final E row = rows.get(rowIndex);
		// The row index goes to the column along with the row object, so a value can depend on
		// position, as with DataTable's hovered row.
		return this.columns[columnIndex].valueAt(rowIndex, row);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// A cell is editable exactly when its column has a value setter.
		return this.columns[columnIndex].hasValueSetter();
	}

	@Override
	public void setValueAt(final Object newvalue, final int rowIndex, final int columnIndex) {
		final E row = rows.get(rowIndex);
		this.columns[columnIndex].storeValue(row, newvalue);
	}

}
