/*
 * Empties the PUBLIC base tables on a connection, table by table in the order the schema query
 * returns them. Tables in AxialFinanceRowFilter's excluded set are left untouched. STOCK and
 * STOCK_IDENT lose only their rows with negative ID_STOCK, which are the rows that filter accepts.
 * Every other table is emptied completely. No commit is issued, so the caller's transaction
 * decides whether the deletions are kept.
 */
package org.hsqldb;

import com.garverel.axialfinance.persistence.HsqlDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.dbutils.DbUtils;

public class AxialFinanceDatabaseCleaner {
  private Logger logger = Logger.getLogger(HsqlDatabase.class.getName());

  private AxialFinanceRowFilter rowFilter = new AxialFinanceRowFilter();

  public void cleanup(Connection connection) throws SQLException {
    for (String table : listTables(connection)) {
      // Excluded tables must be tested first, because they are also registered as filtered and
      // would otherwise fall into the full-delete branch for an unknown rule.
      if (rowFilter.isExcluded(table)) {
        continue;
      }
      if (rowFilter.isFiltered(table)) {
        logger.info("Suppression partielle des données de la table " + table);
        if (table.equals("STOCK") || table.equals("STOCK_IDENT")) {
          connection.prepareStatement(
              "DELETE FROM " + table + " WHERE ID_STOCK < 0").executeUpdate();
        } else {
          logger.warning("Regle de filtrage inconnue pour la table " + table + ", suppression intégrale des données");
          connection.prepareStatement("DELETE FROM " + table).executeUpdate();
        }
      } else {
        logger.info("Suppression des données de la table " + table);
        connection.prepareStatement("DELETE FROM " + table).executeUpdate();
      }
    }
  }

  private Set<String> listTables(Connection conn) throws SQLException {
    Set<String> tables = new LinkedHashSet<String>();
    PreparedStatement statement = null;
    try {
      statement = conn.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_SCHEM=? and TABLE_TYPE=?");
      statement.setString(1, "PUBLIC");
      statement.setString(2, "TABLE");
      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        tables.add(rs.getString("TABLE_NAME"));
      }
    } finally {
      DbUtils.closeQuietly(statement);
    }
    return tables;
  }
}
