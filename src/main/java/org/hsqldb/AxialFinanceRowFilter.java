/*
 * Accepts every row by default, accepts only rows with negative ID_STOCK in STOCK and STOCK_IDENT,
 * and rejects all rows of a fixed set of reference tables. It also answers whether a table is in
 * that set or has a filter of its own.
 */
package org.hsqldb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AxialFinanceRowFilter extends CompositeRowFilter {
  private static final Set<String> excludedTables = new HashSet<String>(Arrays.asList(
      "ABONNEMENT",
      "BROKER",
      "CARNET",
      "DERIVATIVE_PRODUCT",
      "DEVISES",
      "DEVISE_RATE",
      "DIVIDEND",
      "ECHELLE_COTATION",
      "ECHELLE_COTATION_ECHELON",
      "EXCHANGE",
      "EXCHANGE_NAME",
      "INDICE",
      "MARKET_HOLIDAYS",
      "MARKET_HOLIDAYS_DATE",
      "MARKET_SCHEDULE",
      "PAYS",
      "RECORD_ANALYSE_DBD",
      "RECORD_RESSUP_DBD",
      "RECORD_OBJET_DBD",
      "RECORD_OBJET_POINT_DBD",
      "RECORD_PARAGRAPH_DBD",
      "SECTOR",
      "SECTOR_NAME",
      "SEGMENT",
      "SEGMENT_TYPE",
      "SEGMENT_TYPE_NAME",
      "STOCK_DATA",
      "STOCK_INDICE",
      "ZONEGEO",
      "ZONEGEO_NAME"
      ));

  public AxialFinanceRowFilter() {
    // For example, an ID_STOCK of -7 is accepted and 0 or 15 is rejected; a null or non-numeric
    // value throws.
    ColumnConditionRowFilter idStockFilter = new ColumnConditionRowFilter("ID_STOCK", value -> ((Number) value).intValue() < 0);

    setDefaultFilter(AcceptAllRowFilter.acceptAll);
    addFilter("STOCK", idStockFilter);
    addFilter("STOCK_IDENT", idStockFilter);

    for (String excludedTable : excludedTables) {
      addFilter(excludedTable, RejectAllRowFilter.rejectAll);
    }
  }

  public boolean isExcluded(String table) {
    return excludedTables.contains(table);
  }

  public boolean isFiltered(String table) {
    // True for STOCK, STOCK_IDENT and every excluded table, since the constructor registers all of
    // them.
    return filters.containsKey(table);
  }
}
