/*
 * Keeps per-exchange download settings in the EXCHANGE_DOWNAUTO table, keyed by ID_EXC.
 * loadDownloadStates reads every row into DownloadSetting objects. updateLastDownload and
 * setDownloadEnabled each write their own subset of the columns, and insert the row when the
 * exchange has none. Each method logs SQL failures and carries on without throwing, so callers get
 * an empty or partial map, or a row left as it was.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.downloads.DownloadSetting;
import com.garverel.stocksmanager.model.Exchange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class ExchangeDownAutoDao extends JdbcSupport {

    /**
     * Returns a map sorted by exchange id. Ids unknown to ExchangeRepository are dropped, so their
     * rows stay in the table but never reach callers.
     */
    public Map<Integer, DownloadSetting> loadDownloadStates() {
        Map<Integer, DownloadSetting> states = new TreeMap<Integer, DownloadSetting>();
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM EXCHANGE_DOWNAUTO");
            ResultSet rslt = ps.executeQuery();
            while (rslt.next()) {
                int exchangeId = rslt.getInt("ID_EXC");
                if (ExchangeRepository.getInstance().getExchange(exchangeId) != null) {
                    DownloadSetting state = new DownloadSetting();
                    state.setSelected(rslt.getBoolean("DOWNLOAD"));
                    // LASTDOWN holds epoch milliseconds; if the column is SQL NULL, getLong
                    // returns 0 and the date becomes the epoch.
                    state.setLastDownload(new Date(rslt.getLong("LASTDOWN")));
                    // DOWN_OK, the column updateLastDownload fills from allOK, becomes the paused
                    // flag; SQL NULL reads as false.
                    state.setPaused(rslt.getBoolean("DOWN_OK"));
                    states.put(exchangeId, state);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible de lire dans EXCHANGE_DOWNAUTO", e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
        return states;
    }
    
    /**
     * Select-then-write upsert: an existing row gets its date and status overwritten, otherwise a
     * row is inserted with DOWNLOAD left to the table default. The date is stored as epoch
     * milliseconds, matching what loadDownloadStates reads back.
     */
    public void updateLastDownload(Exchange exchange, Date date, boolean allOK) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM EXCHANGE_DOWNAUTO WHERE ID_EXC = ?");
            ps.setInt(1, exchange.getId());
            ResultSet rslt = ps.executeQuery();
            if (rslt.next()) {
                ps = conn.prepareStatement("UPDATE EXCHANGE_DOWNAUTO SET LASTDOWN = ?, DOWN_OK = ? WHERE ID_EXC = ?");
                ps.setLong(1, date.getTime());
                ps.setBoolean(2, allOK);
                ps.setInt(3, exchange.getId());
            } else {
                ps = conn.prepareStatement("INSERT INTO EXCHANGE_DOWNAUTO (ID_EXC,LASTDOWN,DOWN_OK) VALUES (?,?,?)");
                ps.setInt(1, exchange.getId());
                ps.setLong(2, date.getTime());
                ps.setBoolean(3, allOK);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }

    /**
     * Same select-then-write pattern as updateLastDownload, but it touches only DOWNLOAD, so a
     * newly inserted row has no LASTDOWN or DOWN_OK value.
     */
    public void setDownloadEnabled(Exchange exchange, boolean enabled) {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM EXCHANGE_DOWNAUTO WHERE ID_EXC = ?");
            ps.setInt(1, exchange.getId());
            ResultSet rslt = ps.executeQuery();
            if (rslt.next()) {
                ps = conn.prepareStatement("UPDATE EXCHANGE_DOWNAUTO SET DOWNLOAD = ? WHERE ID_EXC = ?");
                ps.setBoolean(1, enabled);
                ps.setInt(2, exchange.getId());
            } else {
                ps = conn.prepareStatement("INSERT INTO EXCHANGE_DOWNAUTO (ID_EXC,DOWNLOAD) VALUES (?,?)");
                ps.setInt(1, exchange.getId());
                ps.setBoolean(2, enabled);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }

    }
}
