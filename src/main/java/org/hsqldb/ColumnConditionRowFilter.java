package org.hsqldb;

import java.util.function.Predicate;

/**
 * Keeps a row when the condition holds for the value of one named column. Every table it is
 * applied to must have that column.
 */
class ColumnConditionRowFilter implements RowFilter {
  private final String columnName;
  private final Predicate<Object> condition;

  ColumnConditionRowFilter(String columnName, Predicate<Object> condition) {
    this.columnName = columnName;
    this.condition = condition;

  }

  @Override
  public boolean accept(Table t, Object[] row) {
    // Recherche l'ordre de la colonne dans la table
    int idColumn = t.findColumn(columnName);

    // Application de la condition sur la valeur de la colonne
    return condition.test(row[idColumn]);
  }
}
