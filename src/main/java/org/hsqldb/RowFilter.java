package org.hsqldb;

/**
 * Returns true to keep the given row of table t.
 */
public interface RowFilter {
  boolean accept(Table t, Object[] row);
}
