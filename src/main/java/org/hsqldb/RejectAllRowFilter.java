package org.hsqldb;

/**
 * Drops every row; used for the tables that are never exported.
 */
class RejectAllRowFilter implements RowFilter {
  public static final RowFilter rejectAll = new RejectAllRowFilter();

  @Override
  public boolean accept(Table t, Object[] row) {
    return false;
  }
}
