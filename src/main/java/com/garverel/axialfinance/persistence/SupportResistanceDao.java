/*
 * Persists support and resistance levels (ResSup) per stock in NIV_RESSUP through one shared
 * instance. A level is keyed by the tuple ID_STOCK, TYPE, RANG, HORIZON. saveResSup looks up that
 * key and updates the row it finds, or inserts a new one, so saving the same key twice leaves a
 * single row. Both loaders map each row column for column into a new ResSup, with the two boolean
 * flags stored as integers. Errors are logged at SEVERE and swallowed, so a failed load returns
 * only the rows read before the failure.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class SupportResistanceDao extends JdbcSupport {

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static SupportResistanceDao instance = new SupportResistanceDao();

    private SupportResistanceDao() {
    }

    public static SupportResistanceDao getInstance() {
        return instance;
    }

    /**
     * Returns every level stored for the stock, in no set order, or an empty list when there are
     * none.
     */
    public List<ResSup> loadResSupByStock(long id_stock) {
        List<ResSup> lstResSup = new ArrayList<>();

        final String query = "SELECT * FROM NIV_RESSUP WHERE ID_STOCK = ?";
        Connection connection = null;
        PreparedStatement pstmt = null;

        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement(query);
            pstmt.setLong(1, id_stock);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                ResSup ressup = new ResSup();
                // The stock id comes from the argument rather than the column, turned into a
                // String, so 42 becomes "42".
                ressup.setStockId(String.valueOf(id_stock));
                ressup.setType(rs.getInt("TYPE"));
                ressup.setRang(rs.getInt("RANG"));
                ressup.setHorizon(rs.getInt("HORIZON"));

                ressup.setValue(rs.getDouble("VALUE"));
                ressup.setThick(rs.getInt("THICK"));
                ressup.setWidth(rs.getDouble("WIDTH"));

                ressup.setDate(new Date(rs.getLong("DATE_ORG")));
                ressup.setDelta(rs.getDouble("DELTA_ORG"));
                // Any positive MARK counts as important, while SELECTED must be exactly 1.
                // saveResSup writes only 1 or 0 for both, so the levels it writes read back
                // unchanged.
                ressup.setImportant(rs.getInt("MARK") > 0);

                ressup.setTexte(rs.getString("TEXTE"));
                ressup.setSelected(rs.getInt("SELECTED") == 1);

                lstResSup.add(ressup);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }

        return lstResSup;
    }

    /**
     * Loads the levels of all stocks in whatever order the database returns them. Here the stock
     * id is read from the ID_STOCK column as a string.
     */
    public List<ResSup> loadAllResSup() {
        List<ResSup> lstResSup = new ArrayList<>();

        final String query = "SELECT * FROM NIV_RESSUP";
        Connection connection = null;
        PreparedStatement pstmt = null;

        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement(query);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                ResSup ressup = new ResSup();
                ressup.setStockId(rs.getString("ID_STOCK"));
                ressup.setType(rs.getInt("TYPE"));
                ressup.setRang(rs.getInt("RANG"));
                ressup.setHorizon(rs.getInt("HORIZON"));

                ressup.setValue(rs.getDouble("VALUE"));
                ressup.setThick(rs.getInt("THICK"));
                ressup.setWidth(rs.getDouble("WIDTH"));

                ressup.setDate(new Date(rs.getLong("DATE_ORG")));
                ressup.setDelta(rs.getDouble("DELTA_ORG"));
                ressup.setImportant(rs.getInt("MARK") > 0);

                ressup.setTexte(rs.getString("TEXTE"));
                ressup.setSelected(rs.getInt("SELECTED") == 1);

                lstResSup.add(ressup);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }

        return lstResSup;
    }

    /**
     * The key is taken from stock.getId(), not from the level's own stockId. getDate() must be
     * non-null, otherwise the save fails and is only logged.
     */
    public void saveResSup(Stock stock, ResSup ressup) {
        PreparedStatement pstmt = null;
        Connection connection = null;
        try {
            connection = getDataSource().getConnection();
            String query = "SELECT * FROM NIV_RESSUP WHERE ID_STOCK = ? AND TYPE = ? AND RANG = ? AND HORIZON = ?";

            pstmt = connection.prepareStatement(query);
            int index = 1;
            pstmt.setLong(index++, stock.getId());
            pstmt.setInt(index++, ressup.getType());
            pstmt.setInt(index++, ressup.getRang());
            pstmt.setInt(index, ressup.getHorizon());

            ResultSet rs = pstmt.executeQuery();
            // A matching row means the level exists, so it is rewritten in place. The WHERE clause
            // binds the same four key values as the lookup, in the same order.
            if (rs.next()) {
                query = "UPDATE NIV_RESSUP SET VALUE = ?, WIDTH = ?, THICK = ?, DATE_ORG = ?,DELTA_ORG = ?, MARK = ?, TEXTE = ?, SELECTED = ? WHERE ID_STOCK = ? AND TYPE = ? AND RANG = ? AND HORIZON = ?";
                pstmt = connection.prepareStatement(query);

                index = 1;
                pstmt.setDouble(index++, ressup.getValue());
                pstmt.setDouble(index++, ressup.getWidth());
                pstmt.setInt(index++, ressup.getThick());
                pstmt.setLong(index++, ressup.getDate().getTime());
                pstmt.setDouble(index++, ressup.getDelta());

                // Booleans are stored as 1 or 0, matching the checks in the loaders.
                if (ressup.isImportant()) {
                    pstmt.setInt(index++, 1);
                } else {
                    pstmt.setInt(index++, 0);
                }
                pstmt.setString(index++, ressup.getTexte());
                if (ressup.isSelected()) {
                    pstmt.setInt(index++, 1);
                } else {
                    pstmt.setInt(index++, 0);
                }

                pstmt.setLong(index++, stock.getId());
                pstmt.setInt(index++, ressup.getType());
                pstmt.setInt(index++, ressup.getRang());
                pstmt.setInt(index, ressup.getHorizon());
                pstmt.executeUpdate();
            } else {
                // No row has this key yet. The twelve parameters bind the four key columns first
                // and then the same eight value columns that the update sets.
                query = "INSERT INTO NIV_RESSUP (ID_STOCK,TYPE,RANG,HORIZON,VALUE,WIDTH,THICK,DATE_ORG,DELTA_ORG,MARK,TEXTE,SELECTED)";
                query += " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

                pstmt = connection.prepareStatement(query);
                index = 1;
                pstmt.setLong(index++, stock.getId());
                pstmt.setInt(index++, ressup.getType());
                pstmt.setInt(index++, ressup.getRang());
                pstmt.setInt(index++, ressup.getHorizon());

                pstmt.setDouble(index++, ressup.getValue());
                pstmt.setDouble(index++, ressup.getWidth());
                pstmt.setInt(index++, ressup.getThick());
                pstmt.setLong(index++, ressup.getDate().getTime());
                pstmt.setDouble(index++, ressup.getDelta());

                if (ressup.isImportant()) {
                    pstmt.setInt(index++, 1);
                } else {
                    pstmt.setInt(index++, 0);
                }
                pstmt.setString(index++, ressup.getTexte());
                if (ressup.isSelected()) {
                    pstmt.setInt(index, 1);
                } else {
                    pstmt.setInt(index, 0);
                }

                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible enregistrer en base ressup", e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Removes the levels of every stock, not just one.
     */
    public void deleteAllResSup() {
        PreparedStatement pstmt = null;
        Connection connection = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM NIV_RESSUP";
            pstmt = connection.prepareStatement(query);
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible affacer NIV_RESSUP", e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }
}
