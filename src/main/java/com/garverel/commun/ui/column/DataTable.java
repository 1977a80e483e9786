/*
 * Wraps a JXTable around a DataTableModel, with each Column2 descriptor supplying its column's
 * identifier, widths, renderer, editor, comparator, sortability and visibility once configure
 * runs. Changes seen by a ColumnChangeListener on the column model are re-fired as a
 * "datatable.configuration" property change, which addConfigurationListener subscribes to.
 * applyColumnConfig takes a layout string back, reordering, sizing and hiding columns. Mouse
 * listeners keep the hovered row as a model index and refresh hidden columns on the rows left and
 * entered.
 */
package com.garverel.commun.ui.column;

import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;

/**
 * Extend a {@link JXTable} to make it work with a {@link DataTableModel}
 */
public class DataTable<E> extends JXTable {

	/**
	 * -1 means no row is hovered; any other value is a model row index.
	 */
	private int hoveredRow = -1;
	
    @SafeVarargs
	public DataTable(final Column2<E>... columns) {
		this(Arrays.asList(columns));
	}

	public DataTable(final List<Column2<E>> list) {
		this(new DataTableModel<>(list));
	}

	public DataTable(final DataTableModel<E> model) {
		this();
		configure(model);
	}

	public DataTable() {
		putClientProperty("useDTCRColorMemoryHack", null);
		this.setColumnControlVisible(true);
		this.setColumnControl(new ColumnVisibilityButton(this));
		this.getColumnModel().addColumnModelListener(new ColumnChangeListener(this, s -> firePropertyChange("datatable.configuration", null, s)));
		// With automatic creation off, setModel does not rebuild columns, so configure calls
		// createDefaultColumnsFromModel itself.
		this.setAutoCreateColumnsFromModel(false);
		// Track the hovered row so that hidden columns of the old and new rows get repainted
		this.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(final MouseEvent e) {
				final int oldRow = DataTable.this.hoveredRow;
				final int viewRow = DataTable.this.rowAtPoint(e.getPoint());
				// Kept as a model index, as repaintHoverRows and the columns' value getters take it.
				DataTable.this.hoveredRow = viewRow < 0 ? -1 : convertRowIndexToModel(viewRow);
				repaintHoverRows(oldRow);
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(final MouseEvent e) {
				final int oldRow = DataTable.this.hoveredRow;
				DataTable.this.hoveredRow = -1;
				repaintHoverRows(oldRow);
			}
		});
	}

	/**
	 * Nothing fires unless the hovered row changed; each bound check skips -1 and indexes past the
	 * current row count, such as a stale row after setRows with a shorter list.
	 */
	private void repaintHoverRows(final int oldHoveredRow) {
		// Redraw invisible columns if mouse over row
		if (oldHoveredRow != DataTable.this.hoveredRow) {
			final DataTableModel<E> model = (DataTableModel<E>) DataTable.this.getModel();
			final Column2<E>[] columns = model.getColumns();
			for (int j = 0; j < columns.length; j++) {
				final Column2<E> column = columns[j];
				if (column.isHidden()) {
					if(oldHoveredRow>=0 && oldHoveredRow<model.getRowCount()) {
						model.fireTableCellUpdated(oldHoveredRow, j);
					}
					
					if(DataTable.this.hoveredRow>=0 && DataTable.this.hoveredRow<model.getRowCount()) {
						model.fireTableCellUpdated(DataTable.this.hoveredRow, j);
					}
				}
			}
		}
	}

	/**
	 * Column i of the table column model is taken to match columns[i] of the model, which holds
	 * right after createDefaultColumnsFromModel; zero widths and null renderer, editor or
	 * comparator keep the table defaults.
	 */
	public void configure(final DataTableModel<E> model) {
		super.setModel(model);
		createDefaultColumnsFromModel();
		setRowSorter(new TableRowSorter<>(model));
		Column2<E>[] columns = model.getColumns();
		for (int i = 0; i < columns.length; i++) {
			final Column2<E> col = columns[i];
			final TableColumnExt column = (TableColumnExt) this.getColumnModel().getColumn(i);
			column.setIdentifier(col);
			if (col.getWidth() > 0) {
				column.setPreferredWidth(col.getWidth());
			}
			
			if (col.getMinWidth() > 0) {
				column.setMinWidth(col.getMinWidth());
			}
			
			if (col.getMaxWidth() > 0) {
				column.setMaxWidth(col.getMaxWidth());
			}
			
			if (col.getRenderer() != null) {
				column.setCellRenderer(col.getRenderer());
			}
			
			if (col.getComparator() != null) {
				((TableRowSorter) getRowSorter()).setComparator(i, col.getComparator());
			}
			
			if (col.getEditor() != null) {
				column.setCellEditor(col.getEditor());
			}
			
			((TableRowSorter) getRowSorter()).setSortable(i, col.isSortable());
		}
		// Visibility is set in a second pass over getColumns(true), which includes hidden columns,
		// because hiding one inside the first loop would shift the visible indexes used by
		// getColumn(i) there.
		for (int i = 0; i < columns.length; i++) {
			final Column2<E> col = columns[i];
			((TableColumnExt) ((TableColumnModelExt) this.getColumnModel()).getColumns(true).get(i)).setVisible(col.isVisible());
		}
	}

	public void applyColumnConfig(final String columnConfig) {
		// A null or blank config leaves the current layout untouched.
		if ((columnConfig == null) || columnConfig.trim().isEmpty()) {
			return;
		}
		applyColumnLayout(ColumnLayout.parse(columnConfig));
	}

	/**
	 * Every column is shown first. Each listed column is then found by matching a new Column2 with
	 * the same identifier, moved to position i, and given its width if that is positive;
	 * identifiers with no match throw IllegalArgumentException and are skipped. For example, a
	 * 3-entry layout on a 5-column table hides the columns left at positions 3 and 4.
	 */
	public void applyColumnLayout(final List<Column2<?>> columns) {
		for (final TableColumn column : ((TableColumnModelExt) this.getColumnModel()).getColumns(true)) {
			((TableColumnExt) column).setVisible(true);
		}
		for (int i = 0; i < columns.size(); i++) {
			final Column2<?> col = columns.get(i);
			try {
				final Column2<?> realcolumn = new Column2<>().setIdentifier(col.getIdentifier());
				this.getColumnModel().moveColumn(this.getColumnModel().getColumnIndex(realcolumn), i);
				if (col.getWidth() > 0) {
					this.getColumnModel().getColumn(i).setPreferredWidth(col.getWidth());
				}
			} catch (final IllegalArgumentException ex) {

			}
		}

		// Counting down keeps the lower indexes valid as each hidden column drops out of the
		// visible list.
		for (int i = getColumnModel().getColumnCount() - 1; i >= columns.size(); i--) {
			((TableColumnExt) getColumnModel().getColumn(i)).setVisible(false);
		}
	}

	public void addConfigurationListener(final PropertyChangeListener listener) {
		addPropertyChangeListener("datatable.configuration", listener);
	}

	/**
	 * Returns the model row index under the mouse, or -1.
	 */
	public int getHoveredRow() {
		return hoveredRow;
	}
}
