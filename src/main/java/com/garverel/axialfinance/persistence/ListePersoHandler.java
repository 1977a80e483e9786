/*
 * Maps the current row of a result set to a ListePerso, as a single stateless handler shared by
 * DbUtils queries.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.actionsmarches.ListePerso;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.dbutils.ResultSetHandler;

public class ListePersoHandler implements ResultSetHandler<ListePerso> {
private static ListePersoHandler INSTANCE = new ListePersoHandler();
public static ListePersoHandler getInstance() {
	return INSTANCE;
}

@Override
public ListePerso handle(ResultSet rs) throws SQLException {
	// getRow() is 0 before the first row, so a fresh result set is moved to its first row, while
	// one already on a row is read where it stands.
	if (rs.getRow() == 0) {
		rs.next();
	}
	ListePerso liste = new ListePerso();
	liste.setId(rs.getLong("LISTE_ID"));
	liste.setNom(rs.getString("NOM"));
	// DTUPDATE holds epoch milliseconds, and EDITABLE counts as true only when it is 1.
	liste.setDateUpdate(new Date(rs.getLong("DTUPDATE")));
	liste.setEditable(rs.getInt("EDITABLE") == 1);
	liste.setRemoteId(rs.getLong("REMOTE_LISTE_ID"));
	liste.setRemoved(rs.getBoolean("REMOVED"));
	return liste;
}

}
