/*
 * Keeps every market holiday calendar from MARKET_HOLIDAYS, each with its dates from
 * MARKET_HOLIDAYS_DATE, in memory, keyed by id. The single instance loads at class initialisation.
 * reload rebuilds the map in a local variable and publishes it by swapping a volatile reference,
 * so readers never see a half-filled map. saveHolidays rewrites only the listed calendars in one
 * transaction and leaves the in-memory map unchanged until reload runs.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.MarketHolidays;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class MarketHolidaysCache extends JdbcSupport
{
	
	/**
	 * Volatile so the map assigned by reload is visible to every thread; a published map is not
	 * modified afterwards.
	 */
	private volatile Map<Integer, MarketHolidays> holidays;
	
	private static final MarketHolidaysCache INSTANCE = new MarketHolidaysCache();
	
	public static MarketHolidaysCache getInstance()
	{
		return INSTANCE;
	}
	
	private MarketHolidaysCache()
	{
		reload();
	}
	
	/**
	 * Rechercher un calendrier de jours fériés par son identifiant
	 */
	public MarketHolidays findHolidays(int id)
	{
		// Returns null when no calendar has this id.
		return holidays.get(id);
	}
	
	/**
	 * Recharger la totalité des calendriers de jours fériés
	 */
	public void reload()
	{
		// TreeMap orders calendars by id; a duplicate id keeps the calendar read last.
		Map<Integer, MarketHolidays> holidays = new TreeMap<>();
		for (MarketHolidays seg : loadHolidays())
		{
			holidays.put(seg.getId(), seg);
		}
		this.holidays = holidays;
	}
	
	public List<MarketHolidays> loadHolidays()
	{
		List<MarketHolidays> result = new ArrayList<>();
		PreparedStatement stmt = null;
		Connection conn = null;
		try
		{
			conn = getDataSource().getConnection();
			stmt = conn.prepareStatement("SELECT * FROM MARKET_HOLIDAYS");
			ResultSet rsStock = stmt.executeQuery();
			while (rsStock.next())
			{
				MarketHolidays holidays = new MarketHolidays();
				holidays.setId(rsStock.getInt("ID_HOLIDAYS"));
				holidays.setLibelle(rsStock.getString("LIBELLE"));
				result.add(holidays);
			}
			
			// All calendar headers are read first, then one date query runs per calendar on the
			// same connection.
			for (MarketHolidays holidays : result)
			{
				stmt = conn.prepareStatement("SELECT * FROM MARKET_HOLIDAYS_DATE WHERE ID_HOLIDAYS = ?");
				stmt.setInt(1, holidays.getId());
				ResultSet rsDate = stmt.executeQuery();
				while (rsDate.next())
				{
					// Dates are read as timestamps, so any time-of-day part stored in the column
					// is kept.
					holidays.getHolidays().add(rsDate.getTimestamp("DATE"));
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible d'initialiser les calendriers de jours fériés", ex);
		}
		finally
		{
			DbUtils.closeQuietly(conn, stmt, null);
		}
		
		return result;
	}
	
	/**
	 * For each listed calendar, its header and dates are deleted and then inserted again in the
	 * same transaction. Calendars not in the list are left alone, and an empty list commits
	 * nothing.
	 */
	public void saveHolidays(List<MarketHolidays> list)
	{
		PreparedStatement stmt = null;
		Connection conn = null;
		try
		{
			conn = getDataSource().getConnection();
			// Auto-commit is off so a failure on any calendar rolls back the changes to every
			// calendar in the list.
			conn.setAutoCommit(false);
			
			// Supprimer
			for (MarketHolidays holidays : list)
			{
				stmt = conn.prepareStatement("DELETE FROM MARKET_HOLIDAYS WHERE ID_HOLIDAYS = ?");
				stmt.setInt(1, holidays.getId());
				stmt.executeUpdate();
				stmt.close();
				stmt = conn.prepareStatement("DELETE FROM MARKET_HOLIDAYS_DATE WHERE ID_HOLIDAYS = ?");
				stmt.setInt(1, holidays.getId());
				stmt.executeUpdate();
				stmt.close();
				
				// Insérer
				stmt = conn.prepareStatement("INSERT INTO MARKET_HOLIDAYS (ID_HOLIDAYS, LIBELLE) VALUES (?,?)");
				int idx = 1;
				stmt.setInt(idx++, holidays.getId());
				stmt.setString(idx++, holidays.getLibelle());
				stmt.executeUpdate();
				stmt.close();
				
				// Insérer
				stmt = conn.prepareStatement("INSERT INTO MARKET_HOLIDAYS_DATE (ID_HOLIDAYS, DATE) VALUES (?,?)");
				// The result of getHolidays is cast so its elements can be iterated as Date.
				for (Date d : (Collection<Date>) holidays.getHolidays())
				{
					idx = 1;
					stmt.setInt(idx++, holidays.getId());
					// Date binding is delegated to DbScripts.setDateParam.
					DbScripts.setDateParam(stmt, idx++, d);
					stmt.executeUpdate();
					stmt.clearParameters();
				}
				stmt.close();
			}
			conn.commit();
			
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Impossible d'enregistrer les calendriers des jours fériés", ex);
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
					// Auto-commit is turned back on before closing, so the connection is left in
					// JDBC's default mode.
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
