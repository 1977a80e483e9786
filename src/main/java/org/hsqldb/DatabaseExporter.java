/*
 * Moves database content between installations through SQL script files. export writes a local
 * file database to a script through AxialFinanceRowFilter. prepareImport loads such a dump into a
 * throwaway in-memory database, upgrades it to the locally configured revision and writes a
 * filtered data script. reimport then empties the local tables with AxialFinanceDatabaseCleaner
 * and replays that script in one transaction. A zero-length file written by prepareImport tells
 * reimport that there is nothing to load.
 */
package org.hsqldb;

import com.garverel.axialfinance.persistence.DataSourceManager;
import com.garverel.axialfinance.persistence.DbScripts;
import com.garverel.axialfinance.persistence.HsqlDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.dbutils.DbUtils;
import org.hsqldb.jdbc.jdbcConnection;
import org.hsqldb.lib.Iterator;
import org.hsqldb.lib.StringConverter;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.scriptio.FilteredScriptWriterText;
import org.hsqldb.scriptio.PublicScriptReaderText;
import org.hsqldb.scriptio.ScriptWriterText;

public class DatabaseExporter {
  private static Logger logger = Logger.getLogger(HsqlDatabase.class.getName());

  public static void export(String absoluteDbName, File exportFile) throws HsqlException, IOException {
    // An existing target is removed first; if the deletion fails, IOException is thrown before
    // anything is written.
    if (exportFile.exists()) {
      if (!exportFile.delete()) {
        throw new IOException("Suppression impossible de " + exportFile);
      }
    }
    Database db = getDatabase(absoluteDbName);

    ScriptWriterText saver = new FilteredScriptWriterText(db, exportFile.getAbsolutePath(), true, true, false,
        new AxialFinanceRowFilter(), true);
    saver.writeAll();
    saver.close();
  }

  public static void prepareImport(String importedDbName, File dataDump, File importDb) throws HsqlException, IOException {
    // Initialisation de la base de donnees HSQLDB en memoire
    String memoryDbName = "sync-" + (int) (Integer.MAX_VALUE * Math.random());
    Session session = DatabaseManager.newSession(
        "mem:", memoryDbName, "sa", "", new HsqlProperties());
    Database db = session.database;
    try {
      // Création de la structure de la base de données
      PublicScriptReaderText reader = new PublicScriptReaderText(db, dataDump.getAbsolutePath());
      // Rows are loaded separately by the loop below, which executes only the dump's lines that
      // start with INSERT.
      reader.readDDL(session);
      reader.close();

      String sql = null;
      try {
        try (BufferedReader sqlInput = new BufferedReader(new FileReader(dataDump))) {
          // Lecture du script une ligne à la fois
          db.setReferentialIntegrity(false);
          Connection conn = new jdbcConnection(session);
          while ((sql = sqlInput.readLine()) != null) {
            if (sql.startsWith("INSERT")) {
              // Escaped characters in the script line are turned back into Unicode before the line
              // is executed.
              DbScripts.executeUpdate(conn, StringConverter.asciiToUnicode(sql));
            }
          }
          conn.close();
        }
      } catch (Exception e) {
        // sql holds the last line read, so the message names the statement that failed; it is null
        // when no line was being processed.
        HsqlException h = new HsqlException("Une erreur est survenue lors de la lecture du script SQL : " + sql, "", 500);
        h.initCause(e);
        throw h;
      } finally {
        db.setReferentialIntegrity(true);
      }

      // Mise a niveau de la base si la version est anterieure
      int importedDbRevision = getRevision(session.getInternalConnection());
      logger.info("Révision de la base de données importée : " + importedDbRevision);
      // Revision 0 means no readable revision row; the empty file written here makes reimport skip
      // loading.
      if (importedDbRevision == 0) {
        logger.warning("Base de données importée trop ancienne ou incomplète");

        // Synchronisation impossible, on cree un fichier vide
        Files.write(importDb.toPath(), new byte[0]);
        return;
      }

      int localDbRevision = getConfiguredRevision(importedDbName);
      logger.info("Révision de la base de données locale : " + localDbRevision);
      // For example, an imported revision of 3 with a local revision of 5 applies update scripts 4
      // and 5. An imported revision above the local one is not downgraded, so the check below
      // fails.
      if (importedDbRevision < localDbRevision) {
        logger.info("Mise à niveau de la base de données importée...");

        upgradeDatabase(session.getInternalConnection(), importedDbName, importedDbRevision, localDbRevision);
      } else {
        logger.info("La structure de la base de données importée est à jour");
      }

      // Verification de la coherence de la base temporaire et de la structure locale
      if (getRevision(session.getInternalConnection()) != localDbRevision) {
        throw new HsqlException("Les bases de données n'ont pas la même structure et ne peut pas être synchronisées", "", 500);
      }

      // Exportation des donnees filtrees vers une base de donnees de synchronisation
      logger.info("Exportation des données seules vers " + importDb + "...");
      ScriptWriterText saver = new FilteredScriptWriterText(db, importDb.getAbsolutePath(), true, false, true,
          new AxialFinanceRowFilter(), false);
      saver.writeAll();
      saver.close();
      // Integer division reports whole kilobytes, so 2047 bytes shows as 1 K.
      logger.info("Exportation de la base de données temporaire terminée : " + importDb.length() / 1024 + " K");

      // Conservation de la date du fichier
      importDb.setLastModified(dataDump.lastModified());
    } finally {
      // Arret de la base de donnees en memoire
      db.close(0);
    }
  }

  public static void reimport(DataSource dataSource, File importDb) throws SQLException {
    // A missing or empty file, such as the one prepareImport writes for a dump that is too old,
    // leaves the local data unchanged.
    if (!importDb.exists() || importDb.length() == 0) {
      // Pas de données dans la base importée
      return;
    }
    Connection conn = dataSource.getConnection();
    // With auto-commit off, the cleanup deletions and the inserts are committed together or rolled
    // back together.
    conn.setAutoCommit(false);
    try {
      // Suppression des données existantes
      AxialFinanceDatabaseCleaner cleaner = new AxialFinanceDatabaseCleaner();
      cleaner.cleanup(conn);

      // Liste les tables pour éviter les erreur de type object not found
      List<String> tables = listTables(conn);

      // Injection des données contenues dans la base importée
      Pattern tablePattern = Pattern.compile("INSERT INTO ([^\\s]+) .*");
      logger.info("Injection des données importées dans la base locale");
      try (BufferedReader sqlInput = new BufferedReader(new FileReader(importDb))) {
        // Lecture du script une ligne à la fois
        String sql;
        while ((sql = sqlInput.readLine()) != null) {
          Matcher m = tablePattern.matcher(sql);
          if (m.matches()) {
            String table = m.group(1);
            if (!tables.contains(table)) {
              logger.warning("Table " + table + " inexistante, requête ignorée : " + sql);
              continue;
            }
          }
          DbScripts.executeUpdate(conn, StringConverter.asciiToUnicode(sql));
        }
      }
      // Sauvegarde
      conn.commit();

      // Réactivation de l'écriture différée
      conn.prepareStatement("SET WRITE_DELAY TRUE").execute();
    } catch (Exception e) {
      // Any failure, including one during cleanup, also rolls back the deletions, so the local
      // tables keep their previous content.
      conn.rollback();
      throw new SQLException("Echec de l'importation de la base de données", e);
    } finally {
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Initializes the data source if it is not registered yet, then returns the first entry of
   * HSQLDB's file database map whose key ends with the given absolute name. If no key matches,
   * IllegalArgumentException is thrown.
   */
  private static Database getDatabase(String absoluteDbName) {
    if (DataSourceManager.getInstance().getDataSource(absoluteDbName) == null) {
      DataSourceManager.getInstance().initDataSource(absoluteDbName);
    }
    for (Iterator it = DatabaseManager.fileDatabaseMap.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.endsWith(absoluteDbName)) {
        return (Database) DatabaseManager.fileDatabaseMap.get(key);
      }
    }
    throw new IllegalArgumentException("Base de données " + absoluteDbName + " introuvable");
  }

  /**
   * Reads the revision column of the first row of table database. Returns 0 when that table is
   * empty or the query fails, and closes the given connection in every case.
   */
  private static int getRevision(Connection conn) {
    int revision = 0;
    PreparedStatement statement = null;
    try {
      statement = conn.prepareStatement("SELECT revision FROM database");
      ResultSet rs = statement.executeQuery();
      if (rs.next()) {
        revision = rs.getInt("revision");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Une erreur est survenue pendant la récupération de la révision de la base de données importée", e);
    } finally {
      DbUtils.closeQuietly(conn, statement, null);
    }
    return revision;
  }

  /**
   * Reads dbName.revision from properties/database.properties on the classpath; for example,
   * mydb.revision=5 gives 5. A missing key or unreadable file gives 0.
   */
  private static int getConfiguredRevision(String dbName) {
    try {
      Configuration config = new PropertiesConfiguration(DatabaseExporter.class.getClassLoader().getResource("properties/database.properties"));
      return config.subset(dbName).getInt("revision", 0);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Impossible de lire database.properties", e);
      return 0;
    }
  }

  // Mise à niveau de la structure des bases de données
  private static void upgradeDatabase(Connection conn, String dbName, int oldRevision, int newRevision) {
    // Runs sql/dbName-update-i.sql for each i after oldRevision up to newRevision and stamps
    // revision i after each script. A missing script is logged and skipped, and any exception
    // stops the loop without being rethrown. The connection is closed once an upgrade has been
    // attempted.
    if (newRevision > oldRevision) {
      try {
        logger.info("Modification de la structure de la base de données '" + dbName + "' (" + oldRevision + " -> " + newRevision + ")");

        for (int i = oldRevision + 1; i <= newRevision; i++) {
          // Recherche le script SQL de mise à jour
          URL updateSql = DatabaseExporter.class.getClassLoader().getResource("sql/" + dbName + "-update-" + i + ".sql");
          if (updateSql == null) {
            logger.warning("Le script de la révision " + i + " de " + dbName + " est introuvable (" + updateSql + ")");
          } else {
            // Execute le script SQL et met à jour la version de la base de données
            DbScripts.executeScript(updateSql, conn);
            DbScripts.executeUpdate(conn, "UPDATE database SET revision=" + i);
          }
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour de la base " + dbName, e);
      } finally {
        DbUtils.closeQuietly(conn);
      }
    }
  }

  private static List<String> listTables(Connection conn) throws SQLException {
    List<String> tables = new ArrayList<String>();
    DatabaseMetaData meta = conn.getMetaData();
    ResultSet rs = meta.getTables(null, "PUBLIC", "%", null);
    while (rs.next()) {
      tables.add(rs.getString("TABLE_NAME"));
    }
    rs.close();
    return tables;
  }
}
