package com.garverel.axialfinance.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class StockNoteCache extends JdbcSupport {
	private static StockNoteCache instance;
	static {
		// Created eagerly in the class initialiser, so getInstance never returns null.
		instance = new StockNoteCache();
	}

	public synchronized static StockNoteCache getInstance() {
		return instance;
	}

	/**
	 * Each value holds [0] the NOTA String and [1] the SEUIL Double; stocks without a note are not
	 * cached and are looked up again on every call.
	 */
	private Map<Long, Object[]> notesById;

	private StockNoteCache() {
		notesById = Collections.synchronizedMap(new HashMap<Long, Object[]>());
	}

	/**
	 * Vide le cache.
	 */
	public void clearCache() {
		// The map is synchronised, as it is shared by every caller of the
		// singleton.
		notesById.clear();
	}

	/**
	 * Retourne le contenu du nota
	 *
	 * @param idStock l'identifiant du stock
	 * @return le contenu du nota, ou null s'il n'existe pas
	 */
	public String getNota(long idStock) {
		Object[] data = loadNota(idStock);
		if(data != null) {
			return (String)data[0];
		}
		return null;
	}

	/**
	 * Charge un nota depuis la base de données.
	 *
	 * @param stockId l'identifiant du stock
	 * @return le nota et le seuil, ou null s'il n'existe pas
	 */
	public Object[] loadNota(long stockId) {
		Object[] data = notesById.get(stockId);
		if(data == null) {
			PreparedStatement ps = null;
			Connection conn = null;
			try {
				conn = getDataSource().getConnection();
				ps = conn.prepareStatement("SELECT * FROM STOCK_NOTA WHERE ID_STOCK = ?");
				ps.setLong(1, stockId);
				ResultSet rs = ps.executeQuery();
				// Only the first row per stock is read.
				if(rs.next()) {
					data = new Object[2];
					data[0] = rs.getString("NOTA");
					data[1] = rs.getDouble("SEUIL");
					// The cached array is the one returned to the caller, so changes made by the
					// caller alter the cache.
					notesById.put(stockId, data);
				}
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Impossible de lire le nota en base : " + stockId, e);
			}
			finally {
				DbUtils.closeQuietly(conn, ps, null);
			}
		}
		return data;
	}

	/**
	 * Met à jour le nota associé à un stock (l'ajoute si aucun nota n'existe encore).
	 *
	 * @param stockId l'identifiant du stock
	 * @param notaContent le contenu du nota
	 */
	public void setNota(long stockId, String notaContent) {
		Object[] data = loadNota(stockId);
		if(data != null) {
			// Updating a copy of the cached array keeps the existing threshold.
			data = data.clone();
			data[0] = notaContent;
		}
		else {
			data = new Object[2];
			data[0] = notaContent;
			// A new note starts with a threshold of 0.0.
			data[1] = 0.0;
		}
		saveNota(stockId, data);
	}

	/**
	 * Enregistre le nota correspondant à un stock en base de données.
	 *
	 * @param stockId l'identifiant du stock
	 * @param data le nota et le seuil
	 */
	public void saveNota(long stockId, Object[] data) {
		// The cache is updated only once the write has succeeded.

		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM STOCK_NOTA WHERE ID_STOCK = ?");
			ps.setLong(1, stockId);
			ResultSet rs = ps.executeQuery();
			// A SELECT decides between UPDATE and INSERT; both statements bind parameters in the
			// same order so the setters below fit either.
			boolean update = rs.next();
			rs.close();
			ps.close();
			if(update) {
				ps = conn.prepareStatement("UPDATE STOCK_NOTA SET NOTA = ?, SEUIL = ? WHERE ID_STOCK = ?");
			}
			else {
				ps = conn.prepareStatement("INSERT INTO STOCK_NOTA (NOTA, SEUIL, ID_STOCK) VALUES (?,?,?)");
			}
			ps.setString(1, (String)data[0]);
			// data[1] must be a non-null Double, or the unboxing throws and only a log entry is
			// written.
			ps.setDouble(2, (Double)data[1]);
			ps.setLong(3, stockId);
			ps.executeUpdate();
			notesById.put(stockId, data);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible d'enregistrer les données dans STOCK_NOTA : " + stockId, e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
}
