/*
 * Reads and writes the order book of one stock in the CARNET table, one row per order, with the
 * side stored as the ordinal of OrdreCarnet.Type. loadCarnet builds a Carnet from the stock's
 * rows. saveCarnet replaces every stored row of a stock with the asks and bids of a Recap's
 * Carnet. Both methods log SQL failures instead of throwing them.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Carnet;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.OrdreCarnet.Type;
import com.garverel.streaming.Recap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class CarnetDao extends JdbcSupport {

    /**
     * Returns a Carnet even when the query fails, since the error is only logged; the book is then
     * empty or holds the rows read before the failure.
     */
    public Carnet loadCarnet(Stock stock) {
        Connection conn = null;
        PreparedStatement ps = null;
        Carnet carnet = new Carnet();
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM CARNET WHERE ID_STOCK=?");
            ps.setLong(1, stock.getId());
            ResultSet rslt = ps.executeQuery();
            while (rslt.next()) {
                // TYPE holds the enum ordinal written by saveCarnet, so reordering the Type
                // constants would change how stored rows are read; a value outside the constant
                // range throws and ends the load.
                OrdreCarnet ordre = new OrdreCarnet(Type.values()[rslt.getInt("TYPE")]);
                ordre.setRank(rslt.getInt("RANG"));
                ordre.setPrice(rslt.getDouble("PRICE"));
                ordre.setVolume(rslt.getLong("VOLUME"));
                ordre.setQuantity(rslt.getInt("NOMBRE"));
                // Rows with a negative price are read but not added to the book.
                if (ordre.getPrice() >= 0d) {
                    carnet.addOrdre(ordre);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
        return carnet;
    }

    public void saveCarnet(Recap recap) {
        Connection conn = null;
        PreparedStatement ps = null;
        Carnet carnet = recap.getCarnet();
        try {
            conn = getDataSource().getConnection();
            // Delete and inserts run in one transaction, so a failure midway leaves the stored book
            // as it was.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement("DELETE FROM CARNET WHERE ID_STOCK = ?");
            ps.setLong(1, recap.getStock().getId());
            ps.executeUpdate();
            // One insert statement serves both sides: parameters 1 and 2 stay bound across
            // executions, so each order only sets rank, price, volume and count.
            ps = conn.prepareStatement("INSERT INTO CARNET (ID_STOCK,TYPE,RANG,PRICE,VOLUME,NOMBRE) VALUES (?,?,?,?,?,?)");
            ps.setLong(1, recap.getStock().getId());
            ps.setInt(2, Type.ASK.ordinal());
            for (OrdreCarnet ordre : carnet.getOrdres(Type.ASK)) {
                ps.setInt(3, ordre.getRank());
                ps.setDouble(4, ordre.getPrice());
                ps.setLong(5, ordre.getVolume());
                ps.setInt(6, ordre.getQuantity());
                ps.executeUpdate();
            }
            // Rebinding the side to BID before the second loop is what separates the two groups of
            // rows.
            ps.setInt(2, Type.BID.ordinal());
            for (OrdreCarnet ordre : carnet.getOrdres(Type.BID)) {
                ps.setInt(3, ordre.getRank());
                ps.setDouble(4, ordre.getPrice());
                ps.setLong(5, ordre.getVolume());
                ps.setInt(6, ordre.getQuantity());
                ps.executeUpdate();
            }
            conn.commit();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // Rolling back here undoes the delete as well, so the stock's earlier rows stay in
            // place.
            DbUtils.rollbackAndCloseQuietly(conn);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }
}
