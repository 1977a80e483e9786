/*
 * A table model exposing one unnamed column with the names of the stocks in the selection's
 * current list, read afresh on every call.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.stocksmanager.model.Stock;

import javax.swing.table.AbstractTableModel;

public class StockTableModel extends AbstractTableModel {

  private StockSelection selection;

  public StockTableModel(StockSelection selection) {
    this.selection = selection;
  }

  String[] columnNames = {""};

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int col) {
    return columnNames[col];
  }

  @Override
  public int getRowCount() {
    return selection.getStocks().size();
  }

  @Override
  public Object getValueAt(int row, int col) {
    Stock s;
    // Any failure fetching the row, such as an index outside the list, yields a plain Object
    // instead of an exception.
    try {
      s = selection.getStocks().get(row);

    } catch (Exception e) {
      return new Object();
    }

    switch (col) {
      case 0:
        return s.getName();
      default:
        return new Object();
    }
  }

  @Override
  public Class<?> getColumnClass(int c) {
    // Row 0 is used, so an empty list falls back to the plain Object and the class is Object.
    return getValueAt(0, c).getClass();
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Nothing is stored here; only an update event is fired, and no cell is editable anyway.
    fireTableCellUpdated(row, col);
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }
}
