/*
 * Provides a read-only table model base whose row count and rows come from the recaps of the tab
 * given to setTable; subclasses supply the columns and values. Until a tab is set there are no
 * rows, and getRecaps returns a new empty list on each call.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.streaming.Recap;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.configuration.Configuration;

public abstract class RecapTableModel extends AbstractTableModel {

  /** Table */
  protected DynamicTabModel table;
  /** Configuration */
  protected Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
  /** Logger */
  protected Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * Constructor
   */
  public RecapTableModel() {
  }

  public void setTable(DynamicTabModel table) {
    this.table = table;
  }

  public List<? extends Recap> getRecaps() {
    if (table != null) {
      return table.getRecaps();
    }
    return new ArrayList<Recap>();
  }

  @Override
  public int getRowCount() {
    if (table != null) {
      return table.getRecaps().size();
    }
    return 0;
  }

  @Override
  public abstract int getColumnCount();

  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int column) {
    // Returns null, as getValueAt does, until a subclass overrides it.
    return null;
  }

  @Override
  public boolean isCellEditable(int parm1, int column) {
    // Cells are never editable through this model.
    return false;
  }

  @Override
  public Object getValueAt(int parm1, int column) {
    return null;
  }
}
