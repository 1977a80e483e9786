package com.garverel.axialfinance.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;

/**
 * 
 * Classe Data Access Object pour la gestion des profils rapides d'optimisation.
 *
 */
public class ProfileDao extends JdbcSupport {

	/**
	 * Insére un nouveau profile rapide en base de données.
	 * 
	 * @param pr le profil rapide à enregistrer
	 */
	public void insertProfile(ParamRange pr) {
		PreparedStatement s = null;
		Connection co = null;
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("INSERT INTO PROFILES (NOM,DEBUT,FIN,PAS,TYPE,VALEUR) VALUES (?,?,?,?,?,?)");
			int p = 1;
			s.setString(p++, pr.getName());
			s.setDouble(p++, pr.getMin());
			s.setDouble(p++, pr.getMax());
			s.setDouble(p++, pr.getStep());
			s.setInt(p++, pr.getMode());
			// VALEUR holds data only in list mode. Other modes store an empty string so the column
			// is never left unbound.
			if (pr.getMode() == ParamRange.MODE_LIST)
				s.setString(p, formatValues(pr.getValues()));
			else
				s.setString(p, "");
			s.executeUpdate();
		} catch (Exception ex) {
			// Errors are only logged, so the caller cannot tell whether the insert happened.
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
	}

	/**
	 * Supprime un profile rapide de la base de données. Le profil est identifié
	 * par son nom.
	 * 
	 * @param pr le profil rapide à supprimer
	 */
	public void deleteProfile(ParamRange pr) {
		PreparedStatement s = null;
		Connection co = null;
		try {
			co = getDataSource().getConnection();
			// Every row with this name is removed, in case names are duplicated.
			s = co.prepareStatement("DELETE FROM PROFILES WHERE NOM = ?");
			s.setString(1, pr.getName());
			s.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
	}

	/**
	 * Supprime tous les profiles rapides de la base de données.
	 */
	public void deleteAllProfiles() {
		PreparedStatement s = null;
		Connection co = null;
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("DELETE FROM PROFILES");
			s.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
	}

	/**
	 * Modifie les information d'un profil rapide en base de données.
	 * Les informations modifiables sont :<br>
	 * - le pas d'incrémentation <br>
	 * - la valeur de début <br>
	 * - la valeur de fin <br>
	 * - la liste de valeurs possibles si le mode liste est sélectionné
	 * 
	 * @param pr le profile rapide avec ses nouvelles valeurs
	 */
	public void updateProfile(ParamRange pr) {
		PreparedStatement s = null;
		Connection co = null;
		try {
			co = getDataSource().getConnection();
			// Rows are matched by name, so the name itself cannot be changed here. If no row has
			// that name, nothing is updated.
			s = co.prepareStatement("UPDATE PROFILES SET DEBUT = ?,FIN = ?,PAS = ? ,TYPE = ?,VALEUR = ? WHERE Nom = ?");
			int p = 1;
			s.setDouble(p++, pr.getMin());
			s.setDouble(p++, pr.getMax());
			s.setDouble(p++, pr.getStep());
			s.setInt(p++, pr.getMode());
			// The branches must also advance p, because the name is bound after VALEUR as the last
			// parameter.
			if (pr.getMode() == ParamRange.MODE_LIST)
				s.setString(p++, formatValues(pr.getValues()));
			else
				s.setString(p++, "");
			s.setString(p, pr.getName());
			s.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
	}

	/**
	 * Recherche un profil rapide en fonction de son nom.
	 * 
	 * @param nom le nom du profil
	 * @return le profil trouvé, ou null
	 */
	public ParamRange findProfile(String nom) {
		PreparedStatement s = null;
		Connection co = null;
		ParamRange pr = null;
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("SELECT * FROM PROFILES WHERE NOM = ?");
			s.setString(1, nom);
			ResultSet rs = s.executeQuery();
			// Only the first matching row is used, even if several rows share the name.
			if (rs.next()) {
				pr = new ParamRange();
				pr.setName(rs.getString("NOM"));
				pr.setMin(rs.getDouble("DEBUT"));
				pr.setMax(rs.getDouble("FIN"));
				pr.setStep(rs.getDouble("PAS"));
				pr.setMode(rs.getInt("TYPE"));
				// VALEUR is read only in list mode. In other modes the values of the returned
				// ParamRange are left unset.
				if (pr.getMode() == ParamRange.MODE_LIST)
					pr.setValues(parseValues(rs.getString("VALEUR")));
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
		// Null is returned both when no row matches and when the query fails.
		return pr;
	}

	/**
	 * Liste tous les profils rapides d'optimisation définis.
	 * 
	 * @return la liste des profils
	 */
	public List<ParamRange> listProfiles() {
		PreparedStatement s = null;
		Connection co = null;
		List<ParamRange> list = new ArrayList<ParamRange>();
		try {
			co = getDataSource().getConnection();
			s = co.prepareStatement("SELECT * FROM PROFILES");
			ResultSet rs = s.executeQuery();
			while (rs.next()) {
				ParamRange pr = new ParamRange();
				pr.setName(rs.getString("NOM"));
				pr.setMin(rs.getDouble("DEBUT"));
				pr.setMax(rs.getDouble("FIN"));
				pr.setStep(rs.getDouble("PAS"));
				pr.setMode(rs.getInt("TYPE"));
				if (pr.getMode() == ParamRange.MODE_LIST)
					pr.setValues(parseValues(rs.getString("VALEUR")));
				list.add(pr);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(co, s, null);
		}
		// On a database error, the rows read so far are returned, possibly none.
		return list;
	}

	/**
	 * Parse la chaine contenant les valeurs possibles dans le mode liste.
	 * 
	 * @param str les valeurs séparées par des points-virgules
	 * @return la liste des valeurs lisibles
	 */
	public List<Double> parseValues(String str) {
		List<Double> values = new ArrayList<Double>();
		String[] st = str.split(";");
		for (String value : st) {
			try {
				// An item that cannot be parsed is dropped rather than failing the whole profile.
				// The returned list can therefore be shorter than the stored one, or empty.
				values.add(Double.parseDouble(NumberParser.normalizeDecimal(value)));
			} catch (NumberFormatException e) {
				// valeur non numérique ignorée
			}
		}
		return values;
	}

	/**
	 * Formate la liste des valeurs possibles dans une chaine de caractéres afin
	 * de pouvoir enregistré le profil rapide en base de données.
	 * 
	 * @param values les valeurs possibles
	 * @return les valeurs séparées par des points-virgules
	 */
	public String formatValues(List<Double> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(Integer.MAX_VALUE);
			for (int i = 0; i < values.size(); i++) {
				// The number is formatted with the default locale, so the decimal separator may be
				// a comma. parseValues passes each item through NumberParser.normalizeDecimal
				// before parsing so that this form can be read back. Items are joined with ";", so
				// the separator never clashes with a decimal comma. For example, [1.5, 2.0] gives
				// "1,5;2" in a French locale.
				sb.append(nf.format(values.get(i)));
				if (i < values.size() - 1)
					sb.append(";");
			}
		}
		return sb.toString();
	}
}
