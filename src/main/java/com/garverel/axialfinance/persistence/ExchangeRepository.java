/*
 * Keeps an in-memory cache of every exchange, keyed by id, together with their time zones. The
 * cache is filled when the singleton is built and again on reload. Lookups by id, country code and
 * MIC are answered from that cache. The by-zone and full lists query the database on each call and
 * keep only exchanges that ExchangeSegments allows. Every read maps rows the same way: mapExchange
 * builds the exchange, then loadNames fetches its per-language names over the same connection.
 * saveExchange writes one exchange back without touching the cache, so a reload is needed before
 * the id-based lookups see the change.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.stocksmanager.model.Exchange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;

public class ExchangeRepository extends JdbcSupport {
/**
 * Replaced as a whole at the end of a successful load. It is null until the first load succeeds.
 */
private Map<Integer, Exchange> exchangesById;
/**
 * Keyed by time zone ID, so exchanges that share a zone produce one entry. Entries are only ever
 * added, never removed on reload.
 */
private Map<String, TimeZone> timeZonesById = new HashMap<String, TimeZone>();
/**
 * Created eagerly when the class is initialised, so the database load runs before the first
 * getInstance returns.
 */
private static ExchangeRepository instance = new ExchangeRepository();
public static ExchangeRepository getInstance() {
	return instance;
}

private ExchangeRepository() {
	// The country cache opens its own connection, so it is loaded before this one takes the
	// single pooled connection.
	GeoZoneCache.getInstance();
	load();
}

public void reload() {
	load();
}

private void load() {
	// The new map is built apart and swapped in only after every row has been read, so a failed
	// reload leaves the previous cache in place. As a TreeMap it iterates in ascending id order,
	// which decides which match wins in the lookups below.
	Map<Integer, Exchange> map = new TreeMap<Integer, Exchange>();
	PreparedStatement stmt = null;
	Connection conn = null;
	try {
		conn = getDataSource().getConnection();
		stmt = conn.prepareStatement("SELECT * FROM EXCHANGE ORDER BY ID_EXC");
		// false: the cache holds every exchange, including those that ExchangeSegments filters out
		// of the public lists.
		List<Exchange> exchanges = queryExchanges(stmt, false);
		for (Exchange e : exchanges) {
			map.put(e.getId(), e);
			timeZonesById.put(e.getTimeZone().getID(), e.getTimeZone());
		}
		this.exchangesById = map;
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Impossible d'initialiser la liste des exchanges", e);
	} finally {
		DbUtils.closeQuietly(conn, stmt, null);
	}
}

public Exchange getExchange(int id) {
	return exchangesById.get(id);
}

public List<TimeZone> getTimeZones() {
	List<TimeZone> zones = new ArrayList<TimeZone>(timeZonesById.values());
	// Sorted by ascending raw UTC offset, so a zone at -5h comes before GMT, which comes before
	// +1h. Daylight saving is not taken into account.
	zones.sort(Comparator.comparingInt(TimeZone::getRawOffset));
	return zones;
}

public List<Exchange> getExchangesByZone(String zone) {
	PreparedStatement stmt = null;
	Connection conn = null;
	try {
		conn = getDataSource().getConnection();
		// Exchanges are matched to the zone through their country and returned in RANG order.
		stmt = conn.prepareStatement("SELECT E.* FROM EXCHANGE E, PAYS P WHERE E.CODE_PAYS = P.CODE_PAYS AND P.CODE_ZONE = ? ORDER BY E.RANG");
		stmt.setString(1, String.valueOf(zone));
		return queryExchanges(stmt, true);
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Impossible de lire les exchanges de la zone " + zone, e);
	} finally {
		DbUtils.closeQuietly(conn, stmt, null);
	}
	// Reached only after a failure has been logged. Callers get an empty list instead of an
	// exception.
	return new ArrayList<Exchange>();
}

public List<Exchange> getAllExchanges() {
	PreparedStatement stmt = null;
	Connection conn = null;
	try {
		conn = getDataSource().getConnection();
		stmt = conn.prepareStatement("SELECT * FROM EXCHANGE ORDER BY ID_EXC");
		return queryExchanges(stmt, true);
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Impossible de lire les exchanges", e);
	} finally {
		DbUtils.closeQuietly(conn, stmt, null);
	}
	return new ArrayList<Exchange>();
}

public Exchange getExchangeByCountryCode(String countryCode) {
	// Only a code of exactly two characters after trimming is searched, so " fr " is accepted and
	// compared as "FR". Null or "FRA" gives null.
	if (countryCode == null || countryCode.trim().length() != 2) {
		return null;
	}
	// When several exchanges share the country, the one with the lowest id is returned.
	for (Exchange e : exchangesById.values()) {
		if (e.getPays().getCode().equals(countryCode.trim().toUpperCase())) {
			return e;
		}
	}
	return null;
}

public Exchange getExchangeByMic(String mic) {
	for (Exchange e : exchangesById.values()) {
		// The comparison ignores case. Exchanges without a MIC are skipped, and a null mic matches
		// nothing.
		if (e.getMic() != null && e.getMic().equalsIgnoreCase(mic)) {
			return e;
		}
	}
	return null;
}

private List<Exchange> queryExchanges(PreparedStatement stmt, boolean onlyAllowedExchanges) throws Exception {
	List<Exchange> exchanges = new ArrayList<Exchange>();
	ResultSet rs = stmt.executeQuery();
	while (rs.next()) {
		Exchange e = mapExchange(rs);
		if (!onlyAllowedExchanges || ExchangeSegments.isExchangeAllowed(e)) {
			exchanges.add(e);
		}
	}
	// Names are fetched only after the outer result set has been fully read, each through its own
	// statement on the same connection as stmt.
	for (Exchange e : exchanges) {
		loadNames(stmt.getConnection(), e);
	}
	return exchanges;
}

private Exchange mapExchange(ResultSet rs) throws SQLException {
	Exchange e = new Exchange();
	e.setId(rs.getInt("ID_EXC"));
	e.setPays(GeoZoneCache.getInstance().findCountry(rs.getString("CODE_PAYS")));
	e.setNom(rs.getString("NOM"));
	e.setVersion(rs.getInt("VERSION"));
	e.setRang(rs.getInt("RANG"));
	// A blank or missing TIMEZONE falls back to GMT, the same value that saveExchange writes for a
	// null zone.
	if (StringUtils.isNotBlank(rs.getString("TIMEZONE"))) {
		e.setTimeZone(TimeZone.getTimeZone(rs.getString("TIMEZONE")));
	} else {
		e.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	e.setMic(rs.getString("MIC"));
	e.setRemoved(rs.getBoolean("REMOVED"));
	return e;
}

private void loadNames(Connection connection, Exchange e) throws SQLException {
	Map<String, String> names = new HashMap<String, String>();
	PreparedStatement stmt = connection.prepareStatement("SELECT * FROM EXCHANGE_NAME WHERE ID_EXC = ?");
	stmt.setString(1, String.valueOf(e.getId()));
	ResultSet rs = stmt.executeQuery();
	while (rs.next()) {
		// Names are keyed by LANGUE. If a language appears twice, the last row read is kept.
		names.put(rs.getString("LANGUE"), rs.getString("NOM"));
	}
	rs.close();
	stmt.close();
	e.setNoms(names);
}

/**
 * Replaces the exchange in one transaction: it deletes the exchange row and its names, then
 * inserts them again. On error it rolls back, logs and rethrows. The connection is taken before
 * the try block, so a failure to obtain it propagates directly.
 */
public void saveExchange(Exchange exchange) throws SQLException {
	Connection conn = getDataSource().getConnection();
	PreparedStatement stmt = null;
	try {
		conn.setAutoCommit(false);
		stmt = conn.prepareStatement("DELETE FROM exchange WHERE id_exc=?");
		stmt.setInt(1, exchange.getId());
		stmt.executeUpdate();
		stmt.close();
		stmt = conn.prepareStatement("DELETE FROM exchange_name WHERE id_exc=?");
		stmt.setInt(1, exchange.getId());
		stmt.executeUpdate();
		stmt.close();

		// Mise a jour de l'exchange
		stmt = conn.prepareStatement(
				"INSERT INTO exchange (id_exc, nom, code_pays, rang, version, TIMEZONE, MIC, REMOVED) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		int paramIndex = 1;
		stmt.setInt(paramIndex++, exchange.getId());
		stmt.setString(paramIndex++, exchange.getNom());
		stmt.setString(paramIndex++, exchange.getPays().getCode());
		stmt.setInt(paramIndex++, exchange.getRang());
		stmt.setInt(paramIndex++, exchange.getVersion());
		if (exchange.getTimeZone() != null) {
			stmt.setString(paramIndex++, exchange.getTimeZone().getID());
		} else {
			stmt.setString(paramIndex++, "GMT");
		}
		stmt.setString(paramIndex++, exchange.getMic());
		stmt.setBoolean(paramIndex++, exchange.isRemoved());

		stmt.executeUpdate();
		stmt.close();

		stmt = conn.prepareStatement("INSERT INTO exchange_name (id_exc, langue, nom) VALUES (?, ?, ?)");
		Map<String, String> noms = exchange.getNoms();
		// A null names map leaves the exchange with no names at all, since the delete above has
		// already removed them.
		if (noms != null) {
			for (Map.Entry<String, String> e : noms.entrySet()) {
				stmt.setInt(1, exchange.getId());
				stmt.setString(2, e.getKey());
				stmt.setString(3, e.getValue());
				stmt.executeUpdate();
				stmt.clearParameters();
			}
		}
		stmt.close();
		conn.commit();
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de l'exchange " + exchange, e);
		conn.rollback();
		throw e;
	} finally {
		// Restores autocommit before closing, undoing the setAutoCommit(false) at the start
		// whether or not the save succeeded.
		conn.setAutoCommit(true);
		DbUtils.closeQuietly(conn, stmt, null);
	}
}

public Exchange getExchangeForLocale(Locale locale) {
	// Queries the allowed exchanges again and matches the locale's country exactly, case included;
	// the first one in id order wins. If none matches, the cached exchange with id 21 is returned,
	// or null if it is not cached.
	List<Exchange> allExchanges = getAllExchanges();
	for (Exchange e : allExchanges) {
		if (e.getPays().getCode().equals(locale.getCountry())) {
			return e;
		}
	}
	return getExchange(21); // exchange par defaut
}
}
