/*
 * Adapts a trade list model to a table whose row and column counts follow the size of the table's
 * parent. The model learns its table when the table registers as a listener. Once the table is
 * placed in a container, the model listens for the parent's resizes. Each resize recomputes the
 * grid and sets the circular list's capacity to the number of cells. Any list change triggers a
 * full table refresh.
 */
package com.garverel.liveticks;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ListModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

class FlowingTableModel extends AbstractTableModel implements AncestorListener, ComponentListener, ListDataListener {

    private FlowingTable table;
    private ListModel<Trade> model;

    private int columnWidth = 130;

    private int rows = 0;
    private int columns = 10;

    FlowingTableModel(ListModel<Trade> model) {
        this.model = model;
        model.addListDataListener(this);
    }

    public ListModel<Trade> getModel() {
		return model;
	}

	public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void addTableModelListener(TableModelListener l) {
        // Assumes the only listener is the owning FlowingTable, which registers itself when the
        // model is set.
        table = (FlowingTable) l;
        table.addAncestorListener(this);
        super.addTableModelListener(l);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // The parent exists only once the table is in a hierarchy, so grid sizing waits until this
        // point.
        event.getComponent().getParent().addComponentListener(this);
        initStructure();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
        initStructure();
    }

    @Override
    public void componentMoved(ComponentEvent e) {}
    @Override
    public void componentShown(ComponentEvent e) {}
    @Override
    public void componentHidden(ComponentEvent e) {}

    @Override
    public void intervalAdded(ListDataEvent e) {
        fireTableDataChanged();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        fireTableDataChanged();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        fireTableDataChanged();
    }



    /**
     * Worked example for a 1000x400 parent with a 16-pixel row height: this gives 25 rows and 7
     * columns, and the capacity becomes 175. A height smaller than one row gives 0 rows and
     * capacity 0, which setCapacity ignores.
     */
    private void initStructure() {
        Dimension size = table.getParent().getSize();
        rows = size.height / table.getRowHeight();
        columns = Math.max(1, size.width / columnWidth);
        ((CircularListModel) model).setCapacity(rows * columns);
        fireTableStructureChanged();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (model.getSize() == 0) {
            return String.class;
        } else {
            return Trade.class;
        }
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    @Override
    public Trade getValueAt(int rowIndex, int columnIndex) {
        // Cells fill down each column first. With 25 rows, row 3 of column 2 reads list index 53.
        return model.getElementAt(rowIndex + columnIndex * rows);
    }
}
