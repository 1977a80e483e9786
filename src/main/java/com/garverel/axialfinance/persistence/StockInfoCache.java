/*
 * Reads and writes string values per stock and key in STOCK_INFO, with a static synchronized map
 * in front of the table. Cache entries are keyed by the stock id joined to the key. A missing row
 * is remembered with the marker "false", so it is not queried again.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class StockInfoCache extends JdbcSupport {
	private static final Map<String, String> stockInfoCache = Collections.synchronizedMap(new HashMap<>());
	
	private static final StockInfoCache instance = new StockInfoCache();
	
	public static StockInfoCache getInstance() {
		return instance;
	}
	
	/**
	 * Returns the cached value, or null for a cached miss. Otherwise it queries once: a found
	 * VALEUR is cached and returned, and a missing row caches the marker and returns null. An
	 * error caches nothing, so the next call queries again.
	 */
	public String getStockInfo(Stock stock, String key) {
		String value = stockInfoCache.get(stock.getId()+key);
		if("false".equals(value)) {
			return null;
		}
		if(value != null) {
			return value;
		}
		
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT * FROM STOCK_INFO WHERE ID_STOCK = ? AND KEY = ?");
			statement.setLong(1, stock.getId());
			statement.setString(2, key);
			ResultSet resultSet = statement.executeQuery();
			if(resultSet.next()) {
				value = resultSet.getString("VALEUR");
				stockInfoCache.put(stock.getId()+key, value);
				return value;
			}
			else {
				stockInfoCache.put(stock.getId()+key, "false");
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
		return null;
	}

	/**
	 * Updates the row if a SELECT finds one and inserts it otherwise, and only then caches the new
	 * value. A failure is logged and leaves the cache as it was.
	 */
	public void setStockInfo(Stock stock, String key, String value) {
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT * FROM STOCK_INFO WHERE ID_STOCK = ? AND KEY = ?");
			statement.setLong(1, stock.getId());
			statement.setString(2, key);
			ResultSet resultSet = statement.executeQuery();
			// mise à jour
			if(resultSet.next()) {
				statement = connection.prepareStatement("UPDATE STOCK_INFO SET VALEUR = ? WHERE ID_STOCK = ? AND KEY = ?");
				statement.setString(1, value);
				statement.setLong(2, stock.getId());
				statement.setString(3, key);
				statement.executeUpdate();
			}
			// insertion
			else {
				statement = connection.prepareStatement("INSERT INTO STOCK_INFO (ID_STOCK, KEY, VALEUR) VALUES (?,?,?)");
				statement.setLong(1, stock.getId());
				statement.setString(2, key);
				statement.setString(3, value);
				statement.executeUpdate();
			}
			stockInfoCache.put(stock.getId()+key, value);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}

}
