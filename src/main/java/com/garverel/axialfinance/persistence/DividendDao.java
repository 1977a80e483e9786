/*
 * Reads dividends from the dividend table and writes them back by replacing the whole table,
 * serving as the program's DividendProvider. Each method borrows its own connection from the data
 * source inherited from JdbcSupport and closes it in a finally block, so no state is shared
 * between calls. The methods handle failure differently. The save logs and rolls back without
 * telling the caller. The per-stock read throws IllegalStateException. The yearly read logs and
 * returns the rows it had already collected.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.quotes.provider.DividendProvider;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Charge et sauve les données de dividendes.
 */
public class DividendDao extends JdbcSupport implements DividendProvider {

	public DividendDao() {
	}

	/**
	 * Replaces the whole table, not only the given rows: all existing dividends are deleted, then
	 * the collection is batch-inserted, inside one transaction. An empty collection leaves the
	 * table empty. On any failure the delete is rolled back too, the error is logged and the
	 * method returns normally.
	 */
	public void saveDividends(Collection<Dividend> dividends) {
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement("DELETE FROM dividend");
			stmt.executeUpdate();
			stmt.close();

			stmt = conn.prepareStatement("INSERT INTO dividend (id_dividend, id_stock, date_annonce, date_detachement, value) VALUES (?, ?,?,?,?)");
			int paramIdx = 1;
			for (Dividend dividend : dividends) {
				// Reset for each row so that every batch entry fills placeholders 1 to 5 in the
				// order of the INSERT column list.
				paramIdx = 1;
				stmt.setLong(paramIdx++, dividend.getId());
				stmt.setLong(paramIdx++, dividend.getStockId());
				DbScripts.setDateParam(stmt, paramIdx++, dividend.getDateAnnonce());
				DbScripts.setDateParam(stmt, paramIdx++, dividend.getDateDetachement());
				stmt.setDouble(paramIdx, dividend.getAmount());
				stmt.addBatch();
			}
			stmt.executeBatch();
			stmt.close();
			conn.commit();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible d'enregistrer les dividendes", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			DbUtils.closeQuietly(conn, stmt, null);
		}
	}

	/**
	 * Recupere les dividendes d'une valeur.
	 */
	public List<Dividend> getDividends(Stock stock) {
		List<Dividend> dividends = new ArrayList<Dividend>();
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			// Rows come newest detachment date first. Every dividend is linked to the same Stock
			// instance that was passed in.
			stmt = conn.prepareStatement("SELECT * FROM DIVIDEND WHERE ID_STOCK = ? ORDER BY date_detachement DESC");
			stmt.setLong(1, stock.getId());
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Dividend dv = new Dividend();
				dv.setStock(stock);
				dv.setDateAnnonce(rs.getDate("date_annonce"));
				dv.setDateDetachement(rs.getDate("date_detachement"));
				dv.setAmount(rs.getDouble("value"));
				dividends.add(dv);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de récupérer les dividendes de " + stock, e);
			throw new IllegalStateException("Impossible de récupérer les dividendes de " + stock, e);
		} finally {
			DbUtils.closeQuietly(conn, stmt, null);
		}

		return dividends;
	}

	public List<Dividend> getDividendsByYearAndCountry(int year, String countryCode) {
		List<Dividend> dividends = new ArrayList<Dividend>();

		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			// Filters only on the year in SQL and joins each dividend with its stock. Results are
			// ordered by stock name, then by detachment date ascending.
			stmt = conn.prepareStatement(
					"SELECT * FROM DIVIDEND D JOIN STOCK S ON S.ID_STOCK = D.ID_STOCK WHERE year(DATE_DETACHEMENT)=? ORDER BY STOCKNAME, date_detachement");
			stmt.setInt(1, year);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Stock stock = new Stock();
				stock.setExchange(ExchangeRepository.getInstance().getExchange(rs.getInt("id_exc")));
				// The country filter runs in Java: a row is kept only when its exchange, looked up
				// by id_exc in the cached ExchangeRepository, belongs to countryCode.
				if (countryCode.equals(stock.getExchange().getPays().getCode())) {
					stock.setId(rs.getInt("ID_STOCK"));
					stock.setSegment(SegmentCache.getInstance().getSegment(rs.getInt("id_seg")));
					stock.setName(rs.getString("stockname"));
					stock.setIsin(rs.getString("isin"));
					stock.setMnemo(blankToNull(rs.getString("mnemo")));
					stock.setDevise(rs.getString("devise"));
					Dividend dv = new Dividend();
					dv.setStock(stock);
					dv.setDateAnnonce(rs.getDate("date_annonce"));
					dv.setDateDetachement(rs.getDate("date_detachement"));
					dv.setAmount(rs.getDouble("value"));
					dividends.add(dv);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire les dividendes", e);
		} finally {
			DbUtils.closeQuietly(conn, stmt, null);
		}

		return dividends;
	}

	/**
	 * Turns an empty or whitespace-only mnemo such as "  " into null. Null and non-blank values
	 * pass through unchanged, keeping any surrounding spaces.
	 */
	private String blankToNull(String s) {
		if (s != null && s.trim().isEmpty()) {
			return null;
		} else {
			return s;
		}
	}

}
