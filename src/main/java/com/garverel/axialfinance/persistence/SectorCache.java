/*
 * Holds sectors in memory by id, each with its names per language, in a single eagerly built
 * instance loaded from the SECTOR and SECTOR_NAME tables. loadSectors fills the map in two passes,
 * codes first and then names, each over its own connection. findSectorById answers from the map
 * and falls back to the database without adding the result. saveSector and deleteSector write the
 * tables and then update the map, while getSortedSectors and containsSectorName read only the map.
 * nextNewId hands out negative ids below the smallest one in the table.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.stocksmanager.model.Secteur;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Le cache des secteurs
 */
public class SectorCache extends JdbcSupport {

  /**
   * Built when the class is first used, which reads both tables at that moment.
   */
  private static SectorCache instance = new SectorCache();

  public static SectorCache getInstance() {
    return instance;
  }

  /**
   * A plain HashMap, written by loadSectors, saveSector and deleteSector and read by the lookup
   * methods without synchronisation.
   */
  private Map<Integer, Secteur> sectors;

  private SectorCache() {
    sectors = new HashMap<>();
    // The map must exist before loading, because loadSectors adds to it rather than replacing it.
    loadSectors();
  }

  /**
   * Rows are put into the existing map without clearing it, so a reload overwrites ids that are
   * read again but keeps ids no longer in the table.
   */
  public void loadSectors() {
      PreparedStatement stmtSector = null;
      Connection connection = null;
      try {
          connection = getDataSource().getConnection();
          stmtSector = connection.prepareStatement("SELECT * FROM SECTOR");

          ResultSet resultSector = stmtSector.executeQuery();

          while (resultSector.next()) {
              Secteur secteur = new Secteur();
              secteur.setId(resultSector.getInt("ID_SEC"));
              secteur.setCode(resultSector.getString("CODE"));
              // Names start empty and are filled by the second pass below.
              secteur.setNoms(new HashMap<>());

              sectors.put(secteur.getId(), secteur);
          }
      } catch (SQLException e) {
          logger.log(Level.SEVERE, "Erreur à l'initialisation du cache des secteurs", e);
      } finally {
          DbUtils.closeQuietly(connection, stmtSector, null);
      }

      PreparedStatement stmtSectorName = null;
    // This pass runs even if the first one failed, over whatever ids were loaded, reusing one
    // prepared statement with a new id each time.
    try {
      connection = getDataSource().getConnection();
      stmtSectorName = connection
          .prepareStatement("SELECT * FROM SECTOR_NAME WHERE ID_SEC=?");

      for (Integer id : sectors.keySet()) {
        Secteur secteur = sectors.get(id);

        stmtSectorName.setInt(1, secteur.getId());

        ResultSet resultSetNoms = stmtSectorName.executeQuery();

        while (resultSetNoms.next()) {
          String language = resultSetNoms.getString("langue");
          String nom = resultSetNoms.getString("nom");
          secteur.getNoms().put(language, nom);
        }
        resultSetNoms.close();
        // Parameters are cleared so that each sector's query binds only its own id.
        stmtSectorName.clearParameters();
      }
    } catch (SQLException e) {
      logger.log(Level.SEVERE, "Erreur à l'initialisation du cache des secteurs", e);
      return;
    } finally {
      DbUtils.closeQuietly(connection, stmtSectorName, null);
    }
  }

  /**
   * On retourne la liste des secteurs classés par ordre alphabétique
   * dans la locale
   */
  public List<Secteur> getSortedSectors() {
    List<Secteur> list = new ArrayList<>(sectors.values());
    // Names in the current locale's language are compared in lower case, so "banques" and
    // "Assurances" sort as Assurances, then banques.
    list.sort(Comparator.comparing(o -> o.getNom(ContexteBourse.getLocale().getLanguage())
        .toLowerCase()));
    return list;
  }

  /**
   * On retourne un secteur par son ID
   */
  public Secteur findSectorById(int id) {
    // A cache hit returns at once; on a miss the sector is read from the database but never put
    // into the map, so every call for that id queries again.
    Secteur retour = sectors.get(id);

    if (retour != null) {
       return retour;
    }

    // Secteur absent du cache : on le lit directement en base

    PreparedStatement stmt = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      stmt = connection
          .prepareStatement("SELECT * FROM SECTOR WHERE ID_SEC=?");
      stmt.setInt(1, id);

      ResultSet resultSet = stmt.executeQuery();

      if (resultSet.next()) {
        retour = new Secteur();
        retour.setId(resultSet.getInt("ID_SEC"));
        retour.setCode(resultSet.getString("CODE"));
        retour.setNoms(new HashMap<>());
      }

    } catch (SQLException exception) {
      logger.log(Level.SEVERE, exception.getMessage(), exception);
    } finally {
      DbUtils.closeQuietly(connection, stmt, null);
    }

    // An id absent from SECTOR returns null, and a sector whose isUserDefined() is true returns
    // with an empty name map, skipping the SECTOR_NAME query.
    if (retour == null || retour.isUserDefined()) {
      return retour;
    }

    try {
      connection = getDataSource().getConnection();
      stmt = connection
          .prepareStatement("SELECT * FROM SECTOR_NAME WHERE ID_SEC=?");
      stmt.setInt(1, retour.getId());

      ResultSet resultSetNoms = stmt.executeQuery();

      while (resultSetNoms.next()) {
        String language = resultSetNoms.getString("langue");
        String nom = resultSetNoms.getString("nom");
        retour.getNoms().put(language, nom);
      }

      resultSetNoms.close();
      stmt.clearParameters();
    } catch (SQLException exception) {
      logger.log(Level.SEVERE, exception.getMessage(), exception);
    } finally {
      DbUtils.closeQuietly(connection, stmt, null);
    }

    return retour;
  }

  /**
   * Sauvegarde un secteur
   */
  public void saveSector(Secteur secteur) {
    PreparedStatement stmt = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      stmt = connection
          .prepareStatement("SELECT * FROM SECTOR WHERE ID_SEC = ?");
      stmt.setInt(1, secteur.getId());

      // Whether the id already has a row decides between insert and update, for the sector and for
      // its names alike.
      boolean existe = false;
      ResultSet resultSet = stmt.executeQuery();

      if (resultSet.next()) {
        existe = true;
      }

      if (!existe) {
        stmt = connection
            .prepareStatement("INSERT INTO SECTOR (CODE, ID_SEC) VALUES (?, ?)");
      } else {
        stmt = connection
            .prepareStatement("UPDATE SECTOR SET CODE=? WHERE ID_SEC=?");
      }
      stmt.setString(1, secteur.getCode());
      stmt.setInt(2, secteur.getId());

      stmt.executeUpdate();

      if (!existe) {
        // A new sector gets one SECTOR_NAME row per language in its name map.
        stmt = connection
            .prepareStatement("INSERT INTO SECTOR_NAME (ID_SEC,LANGUE,NOM) VALUES (?,?,?)");
        stmt.setInt(1, secteur.getId());

        for (String lang : secteur.getNoms().keySet()) {
          String nom = secteur.getNoms().get(lang);

          stmt.setString(2, lang);
          stmt.setString(3, nom);

          stmt.executeUpdate();

        }
      } else {
        // For an existing sector each language's name is updated; languages present in the
        // database but missing from the map are left untouched.
        stmt = connection
            .prepareStatement("UPDATE SECTOR_NAME SET NOM=? WHERE ID_SEC=? AND LANGUE=?");

        for (String lang : secteur.getNoms().keySet()) {
          String nom = secteur.getNoms().get(lang);

          stmt.setString(1, nom);
          stmt.setInt(2, secteur.getId());
          stmt.setString(3, lang);

          // When no row is updated, the language is new for this sector and is inserted: a sector
          // with French and English names but only a French row gets its English row here.
          if (stmt.executeUpdate() == 0) {
            PreparedStatement insert = connection
                .prepareStatement("INSERT INTO SECTOR_NAME (ID_SEC,LANGUE,NOM) VALUES (?,?,?)");
            try {
              insert.setInt(1, secteur.getId());
              insert.setString(2, lang);
              insert.setString(3, nom);
              insert.executeUpdate();
            } finally {
              DbUtils.closeQuietly(insert);
            }
          }
        }
      }
      // The map is updated only after every write has succeeded; a failure leaves the map as it
      // was.
      sectors.put(secteur.getId(), secteur);

    } catch (Exception e) {
      logger.log(Level.SEVERE, "Impossible d'enregistrer le secteur", e);
    } finally {
      DbUtils.closeQuietly(connection, stmt, null);
    }
  }

  /**
   * Supprime un secteur
   */
  public void deleteSector(Secteur secteur) {
    PreparedStatement stmt = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      stmt = connection
          .prepareStatement("DELETE FROM SECTOR WHERE ID_SEC = ?");
      stmt.setInt(1, secteur.getId());
      // SECTOR is deleted before SECTOR_NAME, and the map entry is removed only if both deletes
      // succeed.
      stmt.executeUpdate();
      stmt = connection
          .prepareStatement("DELETE FROM SECTOR_NAME WHERE ID_SEC = ?");
      stmt.setInt(1, secteur.getId());
      stmt.executeUpdate();

      sectors.remove(secteur.getId());
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Impossible de supprimer le secteur ", e);
    } finally {
      DbUtils.closeQuietly(connection, stmt, null);
    }
  }

  /**
   * Trouve le prochain ID valide pour un nouveau secteur
   */
  public int nextNewId() throws SQLException {
    // Unlike the other methods, this one throws database errors to the caller instead of logging
    // them.
    PreparedStatement stmt = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      // New ids are negative and count down from the smallest id in the table.
      stmt = connection.prepareStatement("SELECT min(ID_SEC) AS minId FROM SECTOR");
      ResultSet resultSet = stmt.executeQuery();

      if (resultSet.next()) {
        // On an empty table min is SQL NULL, which getInt reads as 0, giving -1; a smallest id of
        // 5 also gives -1, and a smallest id of -3 gives -4.
        int i = resultSet.getInt("minId");
        if (i > 0) {
          // C'est qu'il n'y a aucun Id user Defined
          i = -1;
        } else {
          i = i - 1;
        }
        return i;
      }
    } finally {
      DbUtils.closeQuietly(connection, stmt, null);
    }
    return -1;
  }

  /**
   * Y a t'il un secteur portant ce nom
   */
  public boolean containsSectorName(String name) {
    // Checks the names in every language of every cached sector, ignoring case and without reading
    // the database, so "Banques" matches a stored "banques".
    SectorCache cache = SectorCache.getInstance();
    List<Secteur> sectorList = cache.getSortedSectors();
    for (Secteur secteur : sectorList) {
      for (String nom : secteur.getNoms().values()) {
        if (nom.equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }
}
