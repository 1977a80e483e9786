/*
 * Reads and writes rows of the FORMATCOURS table, each describing the layout of a quote file:
 * which column holds each field, the date, time and datetime patterns, the separator and a kind
 * code. Each method borrows its own connection from the inherited data source and closes it and
 * its statement in a finally block. Failures never reach the caller. They are logged at SEVERE
 * level, and the method returns whatever it has: a list, null, or nothing. NOM is the lookup key
 * for reading, updating and deleting.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.downloads.export.QuoteFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class CourseFormatDao extends JdbcSupport {
	/**
	 * Returns every format name, sorted without regard to case through LOWER(NOM), so "abc" comes
	 * before "Bcd". The list is filled row by row, so a failure partway through returns the names
	 * read so far.
	 */
	public List<String> listFormatNames() {
		PreparedStatement statement = null;
		Connection connection = null;
		List<String> list = new ArrayList<String>();
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT NOM FROM FORMATCOURS ORDER BY LOWER(NOM)");
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next()) {
				list.add(resultSet.getString("NOM"));
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible d'obtenir la liste des formats de cours", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
		return list;
	}

	/**
	 * Builds a format from the first row whose NOM equals the name and returns null when no row
	 * matches or reading fails, so callers must check for null. The given name is copied onto the
	 * result instead of being read back from the row.
	 */
	public QuoteFormat findFormat(String name) {
		PreparedStatement statement = null;
		Connection connection = null;
		QuoteFormat quoteFormat = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("SELECT * FROM FORMATCOURS WHERE NOM = ?");
			statement.setString(1, name);
			ResultSet resultSet = statement.executeQuery();
			if(resultSet.next()) {
				quoteFormat = new QuoteFormat();
				quoteFormat.setFormatName(name);
				// Each column read here pairs with the same getter in insertFormat and
				// updateFormat, so the first line goes through CODEPAYS and the number format
				// through TIME_ZONE in all three methods. getInt yields 0 for a NULL column.
				quoteFormat.setFirstLine(resultSet.getInt("CODEPAYS"));
				quoteFormat.setIdAxialColumn(resultSet.getInt("TICKER"));
				quoteFormat.setIsinColumn(resultSet.getInt("ISIN"));
				quoteFormat.setMnemoColumn(resultSet.getInt("MNEMO"));
				quoteFormat.setDateColumn(resultSet.getInt("DATE_COURS"));
				quoteFormat.setTimeColumn(resultSet.getInt("TIME_COURS"));
				quoteFormat.setDatetimeColumn(resultSet.getInt("DATETIME_COURS"));
				quoteFormat.setDateFormat(resultSet.getString("PATTERN_DATE"));
				quoteFormat.setTimeFormat(resultSet.getString("PATTERN_TIME"));
				quoteFormat.setDatetimeFormat(resultSet.getString("PATTERN_DATETIME"));
				quoteFormat.setNumberFormat(resultSet.getString("TIME_ZONE"));
				quoteFormat.setOpenColumn(resultSet.getInt("OPEN"));
				quoteFormat.setHighColumn(resultSet.getInt("HIGH"));
				quoteFormat.setLowColumn(resultSet.getInt("LOW"));
				quoteFormat.setCloseColumn(resultSet.getInt("CLOSE"));
				quoteFormat.setVolumeColumn(resultSet.getInt("VOLUME"));
				quoteFormat.setSeparator(resultSet.getString("SEPARATEUR"));
				quoteFormat.setKind(resultSet.getInt("TYPE"));
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture du format de cours '"+name+"'", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
		return quoteFormat;
	}

	/**
	 * Adds a row for the format. Any SQL error, such as a constraint violation, is only logged, so
	 * the caller cannot tell whether the row was written.
	 */
	public void insertFormat(QuoteFormat quoteFormat) {
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("INSERT INTO FORMATCOURS (NOM,CODEPAYS,TICKER,ISIN,MNEMO,DATE_COURS,TIME_COURS,DATETIME_COURS,PATTERN_DATE,PATTERN_TIME,PATTERN_DATETIME,TIME_ZONE,OPEN,HIGH,LOW,CLOSE,VOLUME,SEPARATEUR,TYPE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Parameter positions start at 1 and each setter takes the next one, so the setter
			// order must follow the 19-column list of the INSERT.
			int field = 1;
			statement.setString(field++, quoteFormat.getFormatName());
			statement.setInt(field++, quoteFormat.getFirstLine());
			statement.setInt(field++, quoteFormat.getIdAxialColumn());
			statement.setInt(field++, quoteFormat.getIsinColumn());
			statement.setInt(field++, quoteFormat.getMnemoColumn());
			statement.setInt(field++, quoteFormat.getDateColumn());
			statement.setInt(field++, quoteFormat.getTimeColumn());
			statement.setInt(field++, quoteFormat.getDatetimeColumn());
			statement.setString(field++, quoteFormat.getDateFormat());
			statement.setString(field++, quoteFormat.getTimeFormat());
			statement.setString(field++, quoteFormat.getDatetimeFormat());
			statement.setString(field++, quoteFormat.getNumberFormat());
			statement.setInt(field++, quoteFormat.getOpenColumn());
			statement.setInt(field++, quoteFormat.getHighColumn());
			statement.setInt(field++, quoteFormat.getLowColumn());
			statement.setInt(field++, quoteFormat.getCloseColumn());
			statement.setInt(field++, quoteFormat.getVolumeColumn());
			statement.setString(field++, quoteFormat.getSeparator());
			statement.setInt(field++, quoteFormat.getKind());
			statement.executeUpdate();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'ajout du format de cours", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}

	/**
	 * Overwrites every stored attribute of the row whose NOM equals the format's name, so the name
	 * itself cannot be changed this way. When no row has that name, nothing changes and no error
	 * is reported.
	 */
	public void updateFormat(QuoteFormat quoteFormat) {
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("UPDATE FORMATCOURS SET CODEPAYS = ?,TICKER = ?,ISIN = ?,MNEMO = ?,DATE_COURS = ?,TIME_COURS = ?,DATETIME_COURS = ?,PATTERN_DATE = ?,PATTERN_TIME = ?,PATTERN_DATETIME = ?,TIME_ZONE = ?,OPEN = ?,HIGH = ?,LOW = ?,CLOSE = ?,VOLUME = ?,SEPARATEUR = ?, TYPE = ? WHERE NOM = ?");
			int field = 1;
			statement.setInt(field++, quoteFormat.getFirstLine());
			statement.setInt(field++, quoteFormat.getIdAxialColumn());
			statement.setInt(field++, quoteFormat.getIsinColumn());
			statement.setInt(field++, quoteFormat.getMnemoColumn());
			statement.setInt(field++, quoteFormat.getDateColumn());
			statement.setInt(field++, quoteFormat.getTimeColumn());
			statement.setInt(field++, quoteFormat.getDatetimeColumn());
			statement.setString(field++, quoteFormat.getDateFormat());
			statement.setString(field++, quoteFormat.getTimeFormat());
			statement.setString(field++, quoteFormat.getDatetimeFormat());
			statement.setString(field++, quoteFormat.getNumberFormat());
			statement.setInt(field++, quoteFormat.getOpenColumn());
			statement.setInt(field++, quoteFormat.getHighColumn());
			statement.setInt(field++, quoteFormat.getLowColumn());
			statement.setInt(field++, quoteFormat.getCloseColumn());
			statement.setInt(field++, quoteFormat.getVolumeColumn());
			statement.setString(field++, quoteFormat.getSeparator());
			statement.setInt(field++, quoteFormat.getKind());
			// The name is bound last because its placeholder, in the WHERE clause, follows the 18
			// SET placeholders.
			statement.setString(field++, quoteFormat.getFormatName());
			statement.executeUpdate();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la modification du format de cours", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}

	/**
	 * Deletes by name only and ignores the other fields of the format. A name with no row deletes
	 * nothing.
	 */
	public void deleteFormat(QuoteFormat quoteFormat) {
		PreparedStatement statement = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			statement = connection.prepareStatement("DELETE FROM FORMATCOURS WHERE NOM = ?");
			statement.setString(1, quoteFormat.getFormatName());
			statement.executeUpdate();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la suppression du format de cours", e);
		}
		finally {
			DbUtils.closeQuietly(connection, statement, null);
		}
	}
}
