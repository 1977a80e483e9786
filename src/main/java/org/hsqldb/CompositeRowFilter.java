/*
 * Sends each row to the filter registered for its table's name, or to the default filter when that
 * name has none.
 */
package org.hsqldb;

import java.util.HashMap;
import java.util.Map;

class CompositeRowFilter implements RowFilter {
  protected final Map<String, RowFilter> filters = new HashMap<String, RowFilter>();
  private RowFilter defaultFilter;

  public void addFilter(String table, RowFilter rowFilter) {
    filters.put(table.toUpperCase(), rowFilter);
  }

  public void setDefaultFilter(RowFilter rowFilter) {
    defaultFilter = rowFilter;
  }

  @Override
  public boolean accept(Table t, Object[] row) {
    // Nom de la table
    String table = t.getName().name;
    RowFilter filter = filters.get(table);

    // If no default is set, a table without its own filter raises NullPointerException here.
    return filter != null ? filter.accept(t, row) : defaultFilter.accept(t, row);
  }
}
