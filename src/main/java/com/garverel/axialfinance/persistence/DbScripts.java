/*
 * Static helpers for running SQL against a DataSource or a Connection. executeScript reads a
 * script line by line and runs each statement ending in ";" on its own. It prefixes any SQL error
 * with the script's file name and line number. The DataSource overloads open and close their own
 * connection; the Connection overloads leave closing to the caller.
 */
package com.garverel.axialfinance.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;

/**
 * Lancement des scripts SQL Db
 */
public final class DbScripts {

	private DbScripts() {
	}

	/**
	 * A null URL is silently ignored.
	 */
	public static void executeScript(URL u, DataSource ds) throws SQLException, IOException {
		if (u != null) {
			Connection uidId = null;
			try {
				uidId = ds.getConnection();
				executeScript(u, uidId);
			} finally {
				DbUtils.close(uidId);
			}
		}
	}

	public static void executeScript(URL u, Connection uidId) throws SQLException, IOException {
		try (InputStream input = u.openStream()) {
			// Read as ISO-8859-1 whatever the script's actual encoding; LineNumberReader supplies
			// the line number used in error messages.
			LineNumberReader r = new LineNumberReader(new InputStreamReader(input, "ISO-8859-1"));

			String line = null;
			StringBuilder requete = new StringBuilder();
			while ((line = r.readLine()) != null) {
				// Whole-line comments are dropped; a "--" later in a line stays in the statement.
				if (line.trim().startsWith("--")) {
					continue;
				}
				requete.append(line);
				// Lines are joined with a space, so a statement spread over several lines becomes
				// one line of text that keeps its trailing ";".
				requete.append(" ");
				if (line.trim().endsWith(";")) {
					try {
						// Text starting with CALL is run through prepareCall and executeQuery, and
						// anything else through executeUpdate.
						if (requete.toString().startsWith("CALL")) {
							uidId.prepareCall(requete.toString()).executeQuery();
						} else {
							uidId.prepareStatement(requete.toString()).executeUpdate();
						}
						// The buffer is reset only after a successful run; text after the last ";"
						// is never executed.
						requete = new StringBuilder();
					} catch (SQLException ex) {
						throw new SQLException(
								"Erreur SQL (" + u.getPath()
										.substring(u.getPath().lastIndexOf("/") + 1)
										+ ":" + r.getLineNumber() + ") : " + ex.getMessage(),
								ex.getSQLState(), ex.getErrorCode(), ex);
					}
				}
			}
		}
	}

	public static void executeUpdate(DataSource ds, String sqlRequest) throws SQLException {
		PreparedStatement statement = null;
		Connection uidId = null;
		try {
			uidId = ds.getConnection();
			statement = uidId.prepareStatement(sqlRequest);
			statement.executeUpdate();
		} finally {
			DbUtils.closeQuietly(uidId, statement, null);
		}
	}

	public static void executeUpdate(Connection uidId, String sqlRequest) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = uidId.prepareStatement(sqlRequest);
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(ps);
		}
	}

	/**
	 * Closes the given connection, statement and result set quietly
	 */
	public static void closeAll(Connection uidId, Statement ps, ResultSet rs) {
		DbUtils.closeQuietly(uidId, ps, rs);
	}

	/**
	 * The table exists if a SELECT on it runs without SQLException; any SQLException, whatever its
	 * cause, gives false.
	 */
	public static boolean tableExists(DataSource ds, String tableName) {
		PreparedStatement statement = null;
		Connection uidId = null;
		try {
			uidId = ds.getConnection();
			statement = uidId.prepareStatement("SELECT * FROM " + tableName);
			statement.executeQuery();
		} catch (SQLException e) {
			return false;
		} finally {
			DbUtils.closeQuietly(uidId, statement, null);
		}
		return true;
	}

	public static void clearTable(DataSource ds, String tableName) throws SQLException {
		PreparedStatement ps = null;
		Connection uidId = null;
		try {
			uidId = ds.getConnection();
			ps = uidId.prepareStatement("DELETE FROM " + tableName);
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(uidId, ps, null);
		}
	}

	/**
	 * A null date binds an SQL NULL timestamp; otherwise the millisecond value is kept.
	 */
	public static void setDateParam(PreparedStatement stmt, int index, Date date) throws SQLException {
		if (date != null) {
			stmt.setTimestamp(index, new Timestamp(date.getTime()));
		} else {
			stmt.setTimestamp(index, null);
		}
	}

}
