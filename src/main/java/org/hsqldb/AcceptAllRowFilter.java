/*
 * Row filter whose accept returns true for every table and row.
 */
package org.hsqldb;

class AcceptAllRowFilter implements RowFilter {
  public static final RowFilter acceptAll = new AcceptAllRowFilter();

  @Override
  public boolean accept(Table t, Object[] row) {
    return true;
  }
}
