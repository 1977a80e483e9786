/*
 * Keeps every quotation scale from echelle_cotation, each with its echelon rows, in memory, keyed
 * by id. The single instance loads from the database once, when the class is initialised. Reads go
 * to a map that reload builds off to the side and then publishes by swapping one volatile
 * reference. saveEchelles writes to the database only and does not touch the in-memory map, so the
 * cache shows saved changes only after reload is called.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.EchelleCotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class EchelleCotationCache extends JdbcSupport
{

	/**
	 * Volatile so a map published by reload is visible to other threads; a published map is never
	 * modified afterwards.
	 */
	private volatile Map<Long, EchelleCotation> echelles;

	/**
	 * Built at class initialisation, which runs a database read. If that read fails, the cache
	 * starts with whatever loadEchelles returned, which may be empty.
	 */
	private static EchelleCotationCache INSTANCE = new EchelleCotationCache();

	public static EchelleCotationCache getInstance()
	{
		return INSTANCE;
	}

	private EchelleCotationCache()
	{
		reload();
	}

	public EchelleCotation getEchelle(long id)
	{
		// Returns null for an id with no loaded scale.
		return echelles.get(id);
	}

	/**
	 * Recharger la totalité des échelles de cotation
	 */
	public void reload()
	{
		// The new map is filled as a local first, so a concurrent getEchelle sees either the
		// complete old map or the complete new one.
		Map<Long, EchelleCotation> echelles = new TreeMap<>();
		for (EchelleCotation seg : loadEchelles())
		{
			echelles.put(seg.getId(), seg);
		}
		this.echelles = echelles;
	}

	public List<EchelleCotation> loadEchelles()
	{
		List<EchelleCotation> result = new ArrayList<>();
		PreparedStatement stmt = null;
		Connection conn = null;
		try
		{
			conn = getDataSource().getConnection();
			stmt = conn.prepareStatement("SELECT * FROM echelle_cotation");
			ResultSet rsStock = stmt.executeQuery();
			while (rsStock.next())
			{
				EchelleCotation echelle = new EchelleCotation();
				echelle.setId(rsStock.getInt("ID"));
				echelle.setLibelle(rsStock.getString("LIBELLE"));
				echelle.setDateModif(rsStock.getDate("DATE_MODIF"));
				result.add(echelle);
			}

			// A second pass runs one echelon query per scale on the same connection, so all
			// headers must be read before the echelons are attached.
			for (EchelleCotation echelle : result)
			{
				stmt = conn.prepareStatement("SELECT * FROM echelle_cotation_echelon WHERE ID_ECHELLE = ?");
				stmt.setLong(1, echelle.getId());
				ResultSet rsEchelon = stmt.executeQuery();
				while (rsEchelon.next())
				{
					// Echelons are added in the order the database returns them, since the query
					// has no ORDER BY.
					echelle.addEchelon(rsEchelon.getDouble("BORNE"), rsEchelon.getDouble("PAS"));
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible d'initialiser les echelons de cotation", ex);
		}
		finally
		{
			DbUtils.closeQuietly(conn, stmt, null);
		}

		return result;
	}

	/**
	 * Only the scales in the list are rewritten; other scales in the tables stay as they are, and
	 * an empty list commits no change.
	 */
	public void saveEchelles(List<EchelleCotation> list)
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		try
		{
			conn = getDataSource().getConnection();
			// Every scale in the list is saved in one transaction, so one failure rolls back the
			// whole list.
			conn.setAutoCommit(false);

			// Supprimer
			for (EchelleCotation echelle : list)
			{
				// Each scale's rows are deleted before they are inserted again, so saving an
				// existing id replaces it instead of adding a second copy.
				stmt = conn.prepareStatement("DELETE FROM echelle_cotation WHERE id=?");
				stmt.setLong(1, echelle.getId());
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("DELETE FROM echelle_cotation_echelon WHERE id_echelle=?");
				stmt.setLong(1, echelle.getId());
				stmt.executeUpdate();
				stmt.close();

				// Insérer
				stmt = conn.prepareStatement("INSERT INTO echelle_cotation (id,libelle) VALUES (?,?)");
				int idx = 1;
				stmt.setLong(idx++, echelle.getId());
				stmt.setString(idx++, echelle.getLibelle());
				stmt.executeUpdate();
				stmt.close();

				// Insérer
				stmt = conn.prepareStatement("INSERT INTO echelle_cotation_echelon (id_echelle,borne,pas) VALUES (?,?,?)");
				// One prepared statement is reused for all echelons of a scale, and its parameters
				// are cleared after each row.
				for (EchelleCotation.Echelon e : echelle.getEchelons())
				{
					idx = 1;
					stmt.setLong(idx++, echelle.getId());
					stmt.setDouble(idx++, e.borne);
					stmt.setDouble(idx++, e.pas);
					stmt.executeUpdate();
					stmt.clearParameters();
				}
				stmt.close();
			}
			conn.commit();

		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible d'enregistrer les echelons de cotation", ex);
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					// Turns auto-commit back on so the closed connection is left in JDBC's default
					// mode.
					conn.setAutoCommit(true);
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			DbUtils.closeQuietly(conn, stmt, null);
		}
	}

}
