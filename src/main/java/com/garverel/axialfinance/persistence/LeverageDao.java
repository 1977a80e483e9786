/*
 * Reads and writes a per-segment ratio stored in EFFET_LEVIER under ID_SEG, exchanging LeverageRow
 * objects with callers. findLeverage returns null when no row is found or on error. saveLeverage
 * updates the row when it exists, inserts one otherwise, and rethrows failures.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.portfolios.LeverageRow;
import com.garverel.stocksmanager.model.Segment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Tunnel d'accès à la base de données des différents effets de levier par segment
 */
public class LeverageDao extends JdbcSupport {

    /**
     * Public constructor
     */
    public LeverageDao() {
    }

    public LeverageRow findLeverage(Segment segment) {
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM EFFET_LEVIER WHERE ID_SEG = ?");
            ps.setInt(1, segment.getId());
            ResultSet rs = ps.executeQuery();

            // With no row for the segment, null is returned.
            if (rs.next()) {
                // Non-negative ids are resolved through SegmentCache, so the row carries the
                // cached segment, or null if the cache lacks it; negative ids use the segment
                // object passed in.
                if (segment.getId() >= 0) {
                    Segment seg = SegmentCache.getInstance().getSegment(segment.getId());
                    if (seg != null) {
                        LeverageRow leverageRow = new LeverageRow(seg);
                        leverageRow.setRatio(rs.getDouble("RATIO"));
                        return leverageRow;
                    }
                    return null;
                } else {
                    LeverageRow leverageRow = new LeverageRow(segment);
                    leverageRow.setRatio(rs.getDouble("RATIO"));
                    return leverageRow;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible de lire les effets de levier ", ex);
            return null;
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }

    }

    public void saveLeverage(LeverageRow leverage) {
        PreparedStatement ps = null;
        Connection conn = null;

        try {
            conn = getDataSource().getConnection();
            // The SELECT decides between UPDATE and INSERT, so each segment keeps at most one row
            // written through this method.
            ps = conn.prepareStatement("SELECT * FROM EFFET_LEVIER WHERE ID_SEG = ?");
            ps.setInt(1, leverage.getSegment().getId());
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                ps = conn.prepareStatement("UPDATE EFFET_LEVIER SET RATIO = ? WHERE ID_SEG = ?");
                ps.setDouble(1, leverage.getRatio());
                ps.setInt(2, leverage.getSegment().getId());
            } else {
                ps = conn.prepareStatement("INSERT INTO EFFET_LEVIER (ID_SEG,RATIO) VALUES (?,?)");
                ps.setInt(1, leverage.getSegment().getId());
                ps.setDouble(2, leverage.getRatio());
            }
            ps.executeUpdate();

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de l'effet de levier " + leverage.getSegment().getNom(), ex);
            // Unlike findLeverage, a failure here is logged and then thrown as
            // IllegalStateException, so callers learn the ratio was not saved.
            throw new IllegalStateException("Une erreur est survenue pendant l'enregistrement de l'effet de levier " + leverage.getSegment().getNom(), ex);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }


}
