/*
 * Stores and loads a stock's nominal divisions in DIVISIONSNOMINALES, using StockPosition to carry
 * them. The Ratio column travels in price, Histo in quantity and PORTOFOLIO in rank, and loading
 * and saving use the same mapping. The loader takes the stock from its argument rather than from
 * the row.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

import com.garverel.axialfinance.actionsmarches.StockPosition;

public class NominalDivisionDao extends JdbcSupport {

	/**
	 * Loads the nominal divisions of a stock, ordered by date.
	 * @param stock the stock whose divisions are loaded
	 * @return the divisions, empty if none or on error
	 */
	public List<StockPosition> loadDivisions(Stock stock) {
		PreparedStatement preparedStatment = null;
		Connection conn = null;
		List<StockPosition> divisions = new ArrayList<>();

		try {
			conn = getDataSource().getConnection();
			// Ordering in SQL hands the caller divisions in date order; if reading fails midway,
			// the rows mapped so far are returned.
			preparedStatment = conn.prepareStatement("SELECT * FROM DIVISIONSNOMINALES WHERE ID_STOCK = ? ORDER BY Date");
			preparedStatment.setLong(1, stock.getId());
			ResultSet rs = preparedStatment.executeQuery();
			while (rs.next()) {
				StockPosition division = new StockPosition();
				division.setStock(stock);
				division.setDate(rs.getDate("Date"));
				division.setPrice(rs.getDouble("Ratio"));
				division.setQuantity(rs.getInt("Histo"));
				division.setRank(rs.getInt("PORTOFOLIO"));
				divisions.add(division);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, preparedStatment, null);
		}
		return divisions;
	}

	/**
	 * Inserts one row without checking for an existing one; the division needs a stock and a
	 * non-null date, otherwise the exception is logged and nothing is written.
	 */
	public void saveDivision(StockPosition division) {
		PreparedStatement preparedStatment = null;
		Connection conn = null;

		try {
			conn = getDataSource().getConnection();

			preparedStatment = conn.prepareStatement("INSERT INTO DIVISIONSNOMINALES (ID_STOCK,Date,Ratio,Histo,PORTOFOLIO) VALUES (?,?,?,?,?)");
			int idx = 1;
			preparedStatment.setLong(idx++, division.getStock().getId());
			// The date is stored as a SQL DATE built from its millisecond value.
			preparedStatment.setDate(idx++, new Date(division.getDate().getTime()));
			preparedStatment.setDouble(idx++, division.getPrice());
			preparedStatment.setInt(idx++, division.getQuantity());
			preparedStatment.setInt(idx, division.getRank());
			preparedStatment.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, preparedStatment, null);
		}
	}
}
