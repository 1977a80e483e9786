/*
 * Watches a JXTable's column model and, after each column add, removal, real move or width change,
 * serializes the whole current layout with ColumnLayout and hands that text to the onChange
 * consumer; margin and selection events send nothing.
 */
package com.garverel.commun.ui.column;

import java.beans.PropertyChangeEvent;
import java.util.function.Consumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.event.TableColumnModelExtListener;
import org.jdesktop.swingx.table.TableColumnModelExt;

class ColumnChangeListener implements TableColumnModelExtListener {

	private final JXTable table;

	private Consumer<String> onChange;

	/**
	 * Construction de l'écouteur
	 * 
	 * @param table
	 *            Table associée
	 * @param onChange
	 *            Reçoit la disposition sérialisée des colonnes à chaque changement
	 */
	public ColumnChangeListener(JXTable table, Consumer<String> onChange) {
		this.table = table;
		this.onChange = onChange;
	}

	public void columnAdded(TableColumnModelEvent e) {
		notifyChange();
	}

	public void columnRemoved(TableColumnModelEvent e) {
		notifyChange();
	}

	public void columnMoved(TableColumnModelEvent e) {
		// A move whose source and target indexes are equal leaves the order unchanged, so no
		// layout is sent.
		if (e.getFromIndex() != e.getToIndex())
			notifyChange();
	}

	public void columnMarginChanged(ChangeEvent e) {
	}

	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	public void columnPropertyChange(PropertyChangeEvent event) {
		// Only width changes matter here; every other column property change is ignored.
		if ("width".equals(event.getPropertyName())) {
			notifyChange();
		}
	}

	private void notifyChange() {
		// Assumes the table's column model is a TableColumnModelExt; serialize includes widths and
		// throws IllegalArgumentException if a column identifier is neither a String nor a
		// Column2.
		TableColumnModelExt columnModel = (TableColumnModelExt) table.getColumnModel();
		onChange.accept(ColumnLayout.serialize(columnModel));
	}
}
