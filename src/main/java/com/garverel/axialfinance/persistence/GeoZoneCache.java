/*
 * Holds an in-memory copy of the geographic zones, with their names per language, and of the
 * countries, each linked to its zone and currency. The single instance loads zones first and
 * countries second, because each country finds its zone through findZone on the list just loaded.
 * It then moves the default locale's zone to the front. Lookups are served from memory, while
 * savePays and saveZone write to the database without changing the cache.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class GeoZoneCache extends JdbcSupport {
	private List<ZoneGeo> zones;
	
	private Map<String, Pays> countries;
	
	private static final GeoZoneCache instance = new GeoZoneCache();
	
	/**
	 * The queries run during class initialization, so the first use of the class pays for the
	 * load. A database failure is logged and leaves empty or partly filled collections.
	 */
	private GeoZoneCache() {
		loadZones();
		loadCountries();
		selectDefaultZone();
	}
	
	public static GeoZoneCache getInstance() {
		return instance;
	}
	
	/** Demande de rafraichir les données en cache */
	public void reload() {
		loadZones();
		loadCountries();
	}
	
	public List<ZoneGeo> getZones() {
		return zones;
	}
	
	/**
	 * Linear search by code that returns null when no zone matches.
	 */
	public ZoneGeo findZone(String code) {
		for(ZoneGeo zone : zones) {
			if(zone.getCode().equals(code)) {
				return zone;
			}
		}
		return null;
	}
	
	public Pays findCountry(String countryCode) {
		return countries.get(countryCode);
	}
	
	private void loadZones() {
		PreparedStatement statement = null;
		Connection connection = null;
		// The list is replaced before querying, so after a failure it is empty or holds the zones
		// read so far, possibly without names.
		zones = new ArrayList<ZoneGeo>();
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT * FROM ZONEGEO ORDER BY ORDRE");
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next()) {
				ZoneGeo zone = new ZoneGeo();
				zone.setCode(resultSet.getString("CODE_ZONE"));
				zone.setOrdre(resultSet.getInt("ORDRE"));
				zones.add(zone);
			}

			// Runs one name query per zone and keys the names by language, so a zone with two
			// language rows gets a two-entry map.
			for(ZoneGeo zone : zones) {
				Map<String, String> map = new HashMap<String, String>();
				statement = connection.prepareStatement("SELECT * FROM ZONEGEO_NAME WHERE CODE_ZONE = ?");
				statement.setString(1, zone.getCode());
				resultSet = statement.executeQuery();
				while(resultSet.next()) {
					map.put(resultSet.getString("LANGUE"), resultSet.getString("NOM"));
				}
				zone.setNoms(map);
			}

		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Erreur à l'initialisation du cache des zoneGeo", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}
	
	private void loadCountries() {
		countries = new HashMap<String, Pays>();
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT * FROM PAYS");
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next()) {
				Pays pays = new Pays();
				pays.setCode(resultSet.getString("CODE_PAYS"));
				// A CODE_ZONE that matches no loaded zone gives a country with a null zone.
				pays.setZoneGeo(findZone(resultSet.getString("CODE_ZONE")));
				pays.setDevise(resultSet.getString("DEVISE"));
				countries.put(pays.getCode(), pays);
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Erreur à l'initialisation du cache des pays", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}
	
	public void savePays(Pays pays) throws SQLException {
		// The delete and insert run in one transaction, so the row is either replaced or left as
		// it was. On failure the error is logged and rethrown, and the in-memory cache is not
		// updated.
		Connection connection = getDataSource().getConnection();
		PreparedStatement statement = null;
		try {
			connection.setAutoCommit(false);
			statement = connection.prepareStatement("DELETE FROM PAYS WHERE CODE_PAYS=?");
			statement.setString(1, pays.getCode());
			statement.executeUpdate();
			statement.close();
			
			statement = connection.prepareStatement("INSERT INTO PAYS (CODE_PAYS, CODE_ZONE, DEVISE) VALUES (?, ?,  ?)");
			statement.setString(1, pays.getCode());
			// A country without a zone throws NullPointerException here. The catch turns it into a
			// rollback and an SQLException that wraps it.
			statement.setString(2, pays.getZoneGeo().getCode());
			statement.setString(3, pays.getDevise());
			statement.executeUpdate();
			statement.close();
			connection.commit();
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement du pays "+pays, e);
			connection.rollback();
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e);
		}
		finally {
			// Turns back on the auto-commit mode switched off above, before the connection is
			// released.
			connection.setAutoCommit(true);
			DbUtils.closeQuietly(connection, statement, null);
		}
	}
	
	/**
	 * Replaces the zone row and all its name rows in one transaction. Both deletes run first, then
	 * the zone insert, then one name row per entry of getNoms. A null map stores the zone with no
	 * names. Errors are logged, rolled back and rethrown as SQLException, and the cached zones are
	 * left as they were.
	 */
	public void saveZone(ZoneGeo zone) throws SQLException {
		Connection connection = getDataSource().getConnection();
		PreparedStatement statement = null;
		try {
			connection.setAutoCommit(false);
			statement = connection.prepareStatement("DELETE FROM zonegeo WHERE code_zone=?");
			statement.setString(1, zone.getCode());
			statement.executeUpdate();
			statement.close();
			
			statement = connection.prepareStatement("DELETE FROM zonegeo_name WHERE code_zone=?");
			statement.setString(1, zone.getCode());
			statement.executeUpdate();
			statement.close();
			
			statement = connection.prepareStatement("INSERT INTO zonegeo (code_zone, ordre) VALUES (?, ?)");
			statement.setString(1, zone.getCode());
			statement.setInt(2, zone.getOrdre());
			statement.executeUpdate();
			statement.close();
			
			// One prepared insert serves every name, and clearParameters resets the bindings
			// between rows.
			statement = connection.prepareStatement("INSERT INTO zonegeo_name (code_zone, langue, nom) VALUES (?, ?, ?)");
			Map<String, String> noms = zone.getNoms();
			if(noms != null) {
				for(Map.Entry<String, String> entry : noms.entrySet()) {
					statement.setString(1, zone.getCode());
					statement.setString(2, entry.getKey());
					statement.setString(3, entry.getValue());
					statement.executeUpdate();
					statement.clearParameters();
				}
			}
			statement.close();
			
			connection.commit();
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de la zone geographique "+zone, e);
			connection.rollback();
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e);
		}
		finally {
			connection.setAutoCommit(true);
			DbUtils.closeQuietly(connection, statement, null);
		}
	}
	
	/**
	 * Moves the default locale's zone to the head of the list, so with zones [A, B, C] and the
	 * country in C the list becomes [C, A, B]. Nothing moves when the country is unknown or has no
	 * zone. If several entries share the code, all are removed and only the last one is put back.
	 */
	private void selectDefaultZone() {
		String countryCode = Locale.getDefault().getCountry();
		Pays pays = countries.get(countryCode);
		if(pays == null || pays.getZoneGeo() == null) return;
		ZoneGeo defaultZone = null;
		for(Iterator<ZoneGeo> iter=zones.iterator(); iter.hasNext();) {
			ZoneGeo zone = iter.next();
			if(pays.getZoneGeo().getCode().equals(zone.getCode())) {
				defaultZone = zone;
				iter.remove();
			}
		}
		if(defaultZone != null) {
			zones.add(0, defaultZone);
		}
	}
}
