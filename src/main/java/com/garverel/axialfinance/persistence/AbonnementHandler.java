/*
 * Turns one row of a result set into an Abonnement, reading each of its five columns by name. A
 * single shared instance is used, since the handler keeps no state.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.webaxial.model.Abonnement;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Maps one ABONNEMENT row to an Abonnement.
 */
public class AbonnementHandler implements ResultSetHandler<Abonnement> {
	private static AbonnementHandler INSTANCE = new AbonnementHandler();

	public static AbonnementHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public Abonnement handle(ResultSet rs) throws SQLException {
		// getRow returns 0 when no row is current, so the cursor is moved to the first row. A
		// caller that has already called next() gets that row read instead.
		if (rs.getRow() == 0) {
			rs.next();
		}
		Abonnement abonnement = new Abonnement();
		abonnement.setType(rs.getString("TYPE"));
		abonnement.setUsername(rs.getString("USERNAME"));
		abonnement.setPassword(rs.getString("PASSWORD"));
		abonnement.setDateFin(rs.getTimestamp("DATE_FIN"));
		abonnement.setActif(rs.getBoolean("ACTIF"));
		return abonnement;
	}
}
