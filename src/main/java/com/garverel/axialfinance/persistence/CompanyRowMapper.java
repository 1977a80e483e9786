/*
 * Maps SOCIETE and SOCIETE_COMPTE rows onto model objects for CompanyDao. handle builds a
 * CompanyInfo from the current SOCIETE row, and fillAccount copies one account row's figures into
 * an existing CompteAnnuel. Both read only the row the cursor is on, so callers advance with
 * next() first.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.CompteAnnuel;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

import com.garverel.axialfinance.fundamentals2.CompanyInfo;

public class CompanyRowMapper implements ResultSetHandler<CompanyInfo> {

	/**
	 * Created eagerly and holds no state, so one instance is shared by all callers.
	 */
	private static CompanyRowMapper instance = new CompanyRowMapper();

	public static CompanyRowMapper getInstance() {
		return instance;
	}

	@Override
	public CompanyInfo handle(ResultSet rs) throws SQLException {
		CompanyInfo compagny = new CompanyInfo();
		compagny.setIdStock(rs.getLong("ID_STOCK"));
		compagny.setAnneeRef(rs.getInt("ANNEE_REF"));
		compagny.setMoisCloture(rs.getInt("MOIS_CLOTURE"));
		compagny.setNbActions(rs.getLong("NBACTIONS"));
		compagny.setSecteur(rs.getInt("SECTEUR"));
		compagny.setObjectif(rs.getDouble("OBJECTIF"));
		compagny.setRecommandation(rs.getString("RECO"));
		compagny.setBeta(rs.getDouble("BETA"));
		// DATE_MODIF is read as a timestamp, keeping any time of day the column holds.
		compagny.setDateModif(rs.getTimestamp("DATE_MODIF"));
		compagny.setNota(rs.getString("NOTA"));
		return compagny;
	}

	public void fillAccount(CompteAnnuel account, ResultSet rs) throws SQLException {

		account.setChiffreAffaire(rs.getDouble("CHIFFRE_AFFAIRE"));
		account.setResultatExpl(rs.getDouble("RESULTAT_EXPL"));
		account.setResultatNet(rs.getDouble("RESULTAT_NET"));
		account.setDividende(rs.getDouble("DIVIDENDE"));
		account.setPer(rs.getDouble("PER"));
		account.setCapitalPropre(rs.getDouble("CAPITAL_PROPRE"));
		account.setEndettementNet(rs.getDouble("ENDETT_NET"));
		account.setPerSecteur(rs.getDouble("PER_SECTEUR"));
	}
}
