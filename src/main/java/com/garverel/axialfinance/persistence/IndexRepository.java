/*
 * Keeps an in-memory copy of the INDICE table as a process-wide singleton, keyed by index id,
 * filled when the instance is built and again on each reload. The lookup methods getIndex,
 * getIndicesByExchange and getIndicesFiltered read only that cached map. getLastModified,
 * getConstituents, saveIndex and updateSrdMembership query the database directly through the data
 * source inherited from JdbcSupport. saveIndex does not refresh the cache, so reload is needed
 * before the lookups reflect a saved index. Errors outside saveIndex are logged and swallowed,
 * giving empty, partial or null results.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class IndexRepository extends JdbcSupport {

    /**
     * Built eagerly when the class is initialized, so the first load runs then; a database failure
     * at that point leaves an empty map rather than an exception, because load catches everything.
     */
    private static IndexRepository INSTANCE = new IndexRepository();

    public static IndexRepository getInstance() { return INSTANCE; }

    /**
     * A TreeMap, so iteration in the list methods follows ascending id, not the ORDRE column used
     * in the query; each load swaps in a whole new map.
     */
    private Map<Integer, Index> indices;

    private IndexRepository() {
        load();
    }

    public void reload() {
        load();
    }

    /**
     * Returns null for an id absent from the cache.
     */
    public Index getIndex(int idInd) {
        return this.indices.get(idInd);
    }

    public void load() {
        // The new map is installed before the query, so a failure part-way through leaves the
        // cache holding only the rows read before the error.
        indices = new TreeMap<>();
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM INDICE ORDER BY ORDRE, ID_IND");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Index index = new Index();
                index.setId(rs.getInt("ID_IND"));
                index.setNom(rs.getString("NOM"));
                index.setExchangeId(rs.getInt("ID_EXC"));
                index.setIsin(rs.getString("ISIN"));
                index.setCodePays(rs.getString("PAYS"));
                index.setZoneGeo(rs.getString("ZONEGEO"));
                index.setOrdre(rs.getInt("ORDRE"));
                index.setDateModif(rs.getTimestamp("DATE_MODIF"));
                // getLong returns 0 for SQL NULL, so 0 means no linked stock and stockId stays
                // unset.
                long idStock = rs.getLong("ID_STOCK");
                if (idStock != 0) {
                    index.setStockId(idStock);
                }
                indices.put(index.getId(), index);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser les indices", e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }

    /**
     * Linear scan of the cache; returns a new list in id order, empty when no index matches.
     */
    public List<Index> getIndicesByExchange(int exchangeId) {
        List<Index> list = new ArrayList<>();
        for (Index index : this.indices.values()) {
            if (exchangeId == index.getExchangeId()) {
                list.add(index);
            }
        }
        return list;
    }

    public List<Index> getIndicesFiltered(boolean allIndices) {
        List<Index> list = new ArrayList<>();
        for (Index index : this.indices.values()) {
            // The SRD index is only included when all indices are requested
            if (!"SRD".equals(index.getNom()) || (allIndices && "SRD".equals(index.getNom()))) {
                list.add(index);
            }
        }
        return list;
    }

    public Date getLastModified() {
        Date date = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            // Rows with a negative ID_IND are left out of the maximum; the result is null when no
            // row qualifies, since MAX then yields NULL, or when the query fails.
            ps = conn.prepareStatement("SELECT max(DATE_MODIF) AS LAST_MODIF FROM INDICE WHERE ID_IND >= 0");
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                date = rs.getTimestamp("LAST_MODIF");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'obtenir la date de dernière modification des indices", e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
        return date;
    }

    public void saveIndex(Index index) throws SQLException {
        // Obtained outside the try, so a connection failure propagates directly with no rollback
        // attempt.
        Connection conn = getDataSource().getConnection();
        PreparedStatement ps = null;
        try {
            // The two deletes and both inserts form a single transaction, committed or rolled back
            // together.
            conn.setAutoCommit(false);

            // Destroy everything that exists first
            ps = conn.prepareStatement("DELETE FROM indice WHERE id_ind=?");
            ps.setInt(1, index.getId());
            ps.executeUpdate();
            ps.close();

            // All memberships of this index are cleared, so after the save its STOCK_INDICE rows
            // match the constituents map exactly; for index 8, SRD rows added by
            // updateSrdMembership are removed unless they appear in that map.
            ps = conn.prepareStatement("DELETE FROM stock_indice WHERE id_ind=?");
            ps.setInt(1, index.getId());
            ps.executeUpdate();
            ps.close();

            ps = conn.prepareStatement("INSERT INTO indice (id_ind, nom, id_exc, isin, pays, zonegeo, ordre, date_modif, id_stock) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            int i = 1;
            // id_ind
            ps.setInt(i++, index.getId());
            // nom
            ps.setString(i++, index.getNom());
            // id_exc
            ps.setInt(i++, index.getExchangeId());
            // isin
            ps.setString(i++, index.getIsin());
            // pays
            ps.setString(i++, index.getCodePays());
            // zonegeo
            ps.setString(i++, index.getZoneGeo());
            // ordre
            ps.setInt(i++, index.getOrdre());
            // date_modif
            DbScripts.setDateParam(ps, i++, index.getDateModif());
            // id_stock
            if (index.getStockId() != null) {
                ps.setLong(i, index.getStockId());
            } else {
                ps.setNull(i, Types.NUMERIC);
            }
            ps.executeUpdate();
            ps.close();

            // One statement is reused for every constituent; a null constituents map leaves the
            // index with no STOCK_INDICE rows, since they were deleted above.
            ps = conn.prepareStatement("INSERT INTO stock_indice (id_ind, id_stock, coefficient) " +
                    "VALUES (?, ?, ?)");
            if (index.getConstituents() != null) {
                for (Index.Constituent constituent : index.getConstituents().values()) {
                    ps.setInt(1, index.getId());
                    ps.setInt(2, (int)constituent.getStockId());
                    if (constituent.getCoefficient() != null) {
                        ps.setDouble(3, constituent.getCoefficient());
                    } else {
                        // A missing coefficient is stored as 0.
                        ps.setDouble(3, 0);
                    }
                    ps.executeUpdate();
                    ps.clearParameters();
                }
            }
            ps.close();

            conn.commit();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de l'indice " + index, e);
            conn.rollback();
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw new SQLException(e);
        } finally {
            // Autocommit is restored before the connection is closed.
            conn.setAutoCommit(true);
            DbUtils.closeQuietly(conn, ps, null);
        }
    }

    /**
     * Reads STOCK_INDICE on every call without caching; keyed by stock id, so a repeated stock id
     * keeps its last row, and a NULL coefficient comes back as 0.0 from getDouble. On error the
     * map is empty or partial.
     */
    public Map<Long, Index.Constituent> getConstituents(Index index) {
        Map<Long, Index.Constituent> map = new HashMap<>();
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM STOCK_INDICE WHERE ID_IND = ?");
            ps.setInt(1, index.getId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                long idStock = rs.getLong("ID_STOCK");
                Index.Constituent constituent = new Index.Constituent();
                constituent.setStockId(idStock);
                constituent.setCoefficient(rs.getDouble("COEFFICIENT"));
                map.put(idStock, constituent);
            }
            ps.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
        return map;
    }

    /**
     * Only stocks whose exchange id is 1 are handled; any other stock returns without touching the
     * database. Inserting leaves the coefficient column unset, and deleting a stock that is not a
     * member affects no rows.
     */
    public void updateSrdMembership(Stock stock, boolean isSrd) {
        if (stock.getExchangeId() != 1) {
            return;
        }
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            // 8 is the id of the SRD index
            if (isSrd) {
                ps = conn.prepareStatement("INSERT INTO stock_indice (ID_IND, ID_STOCK) VALUES (?, ?)");
                ps.setInt(1, 8);
                ps.setLong(2, stock.getId());
            } else {
                ps = conn.prepareStatement("DELETE FROM stock_indice WHERE ID_STOCK = ? AND ID_IND = ?");
                ps.setLong(1, stock.getId());
                ps.setInt(2, 8);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'ajouter cette valeur dans le SRD", e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }

    /**
     * Any exception from the lookup is logged at info level and turned into a null result.
     */
    public Stock getStock(Index index) {
        try {
            return StockRepository.getInstance().getStockById(index.getStockId());
        } catch (Exception e) {
            logger.info("Pas d'idStock dans la table indice pour " + index);
        }
        return null;
    }
}
