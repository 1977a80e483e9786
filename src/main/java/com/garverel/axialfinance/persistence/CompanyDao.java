/*
 * Reads and writes company fundamentals kept in two tables: one SOCIETE row per stock, keyed by
 * ID_STOCK, and SOCIETE_COMPTE rows keyed by ID_STOCK and an absolute year. Each load maps the
 * SOCIETE row through CompanyRowMapper. It then runs one query per year from the reference year
 * minus 4 to plus 2, seven in all, filling the CompanyInfo account for that offset. Bulk loads
 * then pass the list through applyFilter, which attaches the Stock from StockRepository, drops
 * companies outside a given index or segment, deletes companies whose stock is gone and sorts by
 * stock name. Database methods catch and log any exception rather than throwing, so callers see
 * null, a shorter list or no write.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.CompteAnnuel;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;

public class CompanyDao extends JdbcSupport {

	public CompanyDao() {
	}

	/**
	 * Returns null when the stock has no SOCIETE row or when the first query fails; if a later
	 * account query fails, the company already built is returned holding only the years read so
	 * far.
	 */
	public CompanyInfo loadByStock(Stock stock) {
		PreparedStatement pst = null;
		Connection conn = null;
		CompanyInfo company = null;

		try {
			conn = getDataSource().getConnection();
			pst = conn.prepareStatement("SELECT * FROM SOCIETE WHERE ID_STOCK = ?");
			pst.setLong(1, stock.getId());
			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				company = CompanyRowMapper.getInstance().handle(rs);
				// Attaches the caller's Stock directly; this single-stock path never goes through
				// applyFilter, so no orphan deletion or sorting happens here.
				company.setStock(stock);

				int idx;
				// Offsets are relative to the reference year: with reference year Y, the rows for
				// Y-4 through Y+2 are looked up, seven queries per company.
				for (idx = -4; idx <= 2; idx++) {

					// Compte annuel
					pst = conn.prepareStatement(
							"SELECT * FROM SOCIETE_COMPTE WHERE ID_STOCK = ? AND ANNEE = ?");
					pst.setLong(1, company.getIdStock());
					pst.setInt(2, company.getAnneeRef() + idx);
					ResultSet rsCompteAnnuel = pst.executeQuery();
					// A year with no stored row leaves that offset's account as CompanyInfo
					// created it.
					if (rsCompteAnnuel.next()) {
						CompanyRowMapper.getInstance().fillAccount(company.getData(idx), rsCompteAnnuel);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
		return company;
	}

	/**
	 * Loads each stock on its own, with one connection and eight queries per stock; stocks without
	 * company data are skipped, so the result can be shorter than the input while keeping its
	 * order.
	 */
	public List<CompanyInfo> loadByStocks(List<Stock> stocks) {
		List<CompanyInfo> companies = new ArrayList<>();
		for (Stock stock : stocks) {
			CompanyInfo company = loadByStock(stock);
			if (company != null) {
				companies.add(company);
			}
		}
		return companies;
	}

	public List<CompanyInfo> loadAll() {
		PreparedStatement pst = null;
		Connection conn = null;
		List<CompanyInfo> companies = new ArrayList<>();

		try {
			conn = getDataSource().getConnection();
			pst = conn.prepareStatement("SELECT * FROM SOCIETE");
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				// Unlike loadByStock, no Stock is attached here; applyFilter does that after the
				// loop.
				CompanyInfo company = CompanyRowMapper.getInstance().handle(rs);

				int idx;
				for (idx = -4; idx <= 2; idx++) {

					// Compte annuel
					pst = conn.prepareStatement(
							"SELECT * FROM SOCIETE_COMPTE WHERE ID_STOCK = ? AND ANNEE = ?");
					pst.setLong(1, company.getIdStock());
					pst.setInt(2, company.getAnneeRef() + idx);
					ResultSet rsCompteAnnuel = pst.executeQuery();
					if (rsCompteAnnuel.next()) {
						CompanyRowMapper.getInstance().fillAccount(company.getData(idx), rsCompteAnnuel);
					}
				}
				companies.add(company);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
		// Runs after the connection is closed; with a null filter it keeps every company whose
		// stock still exists, deletes the others from the database and sorts by stock name.
		this.applyFilter(companies, null);
		return companies;
	}
	
	/**
	 * Same load as loadAll, but the argument drives filtering: an Index keeps companies whose
	 * stock is in that index, and a Segment keeps those whose stock's segment id matches.
	 */
	public List<CompanyInfo> loadAllFiltered(Object object) {
		PreparedStatement pst = null;
		Connection conn = null;
		List<CompanyInfo> companies = new ArrayList<>();

		try {
			conn = getDataSource().getConnection();
			pst = conn.prepareStatement("SELECT * FROM SOCIETE");
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				CompanyInfo company = CompanyRowMapper.getInstance().handle(rs);

				int idx;
				for (idx = -4; idx <= 2; idx++) {

					// Compte annuel
					pst = conn.prepareStatement(
							"SELECT * FROM SOCIETE_COMPTE WHERE ID_STOCK = ? AND ANNEE = ?");
					pst.setLong(1, company.getIdStock());
					pst.setInt(2, company.getAnneeRef() + idx);
					ResultSet rsCompteAnnuel = pst.executeQuery();
					if (rsCompteAnnuel.next()) {
						CompanyRowMapper.getInstance().fillAccount(company.getData(idx), rsCompteAnnuel);
					}
				}
				companies.add(company);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
		this.applyFilter(companies, object);
		return companies;
	}

	/**
	 * Upserts a company, with the ID_STOCK lookup choosing the branch: an existing row is updated
	 * and each of its seven accounts is updated or inserted year by year; otherwise a fresh row is
	 * inserted after clearing any account rows left for that stock.
	 */
	public void saveCompany(Societe company) {
		PreparedStatement pst = null;
		Connection conn = null;

		try {
			conn = getDataSource().getConnection();
			pst = conn.prepareStatement("SELECT * FROM SOCIETE WHERE ID_STOCK = ?");
			pst.setLong(1, company.getIdStock());
			if (pst.executeQuery().next()) {

				// Update
				pst = conn.prepareStatement("UPDATE SOCIETE SET ANNEE_REF = ?, MOIS_CLOTURE = ?, NBACTIONS = ?, SECTEUR = ?, OBJECTIF = ?, RECO = ?, BETA = ?, DATE_MODIF = ?, NOTA = ? WHERE ID_STOCK = ?");
				int idx = 1;
				pst.setInt(idx++, company.getAnneeRef());
				pst.setInt(idx++, company.getMoisCloture());
				pst.setLong(idx++, company.getNbActions());
				pst.setInt(idx++, company.getSecteur());
				pst.setDouble(idx++, company.getObjectif());
				pst.setString(idx++, company.getRecommandation());
				pst.setDouble(idx++, company.getBeta());
				// A null modification date throws here; the exception is caught and logged, so
				// nothing after this point is written.
				pst.setDate(idx++, new Date(company.getDateModif().getTime()));
				pst.setString(idx++, company.getNota());
				pst.setLong(idx++, company.getIdStock());
				pst.executeUpdate();

				int i;
				// update comptes annuels
				for (i = -4; i <= 2; i++) {

					pst = conn.prepareStatement(
							"SELECT * FROM SOCIETE_COMPTE WHERE ID_STOCK = ? AND ANNEE = ?");
					idx = 1;
					pst.setLong(idx++, company.getIdStock());
					pst.setInt(idx++, company.getAnneeRef() + i);
					// Each year is checked separately, so a stock whose stored rows cover fewer
					// years, or whose reference year moved, gains the missing years as inserts.
					if (pst.executeQuery().next()) {
						pst = conn.prepareStatement(
								"UPDATE SOCIETE_COMPTE SET CHIFFRE_AFFAIRE = ?, RESULTAT_EXPL = ?, RESULTAT_NET = ?, DIVIDENDE = ?, PER = ?, CAPITAL_PROPRE = ?, ENDETT_NET = ?, PER_SECTEUR = ? WHERE ID_STOCK = ? AND ANNEE = ?");
						idx = 1;
						pst.setDouble(idx++, company.getData(i).getChiffreAffaire());
						pst.setDouble(idx++, company.getData(i).getResultatExpl());
						pst.setDouble(idx++, company.getData(i).getResultatNet());
						pst.setDouble(idx++, company.getData(i).getDividende());
						pst.setDouble(idx++, company.getData(i).getPer());
						pst.setDouble(idx++, company.getData(i).getCapitalPropre());
						pst.setDouble(idx++, company.getData(i).getEndettementNet());
						pst.setDouble(idx++, company.getData(i).getPerSecteur());
						pst.setLong(idx++, company.getIdStock());
						pst.setInt(idx, company.getAnneeRef() + i);
					} else {
						pst = conn.prepareStatement(
								"INSERT INTO SOCIETE_COMPTE (ID_STOCK, ANNEE, CHIFFRE_AFFAIRE, RESULTAT_EXPL, RESULTAT_NET, DIVIDENDE, PER, CAPITAL_PROPRE, ENDETT_NET, PER_SECTEUR) VALUES (?,?,?,?,?,?,?,?,?,?)");
						idx = 1;
						pst.setLong(idx++, company.getIdStock());
						pst.setInt(idx++, company.getAnneeRef() + i);
						pst.setDouble(idx++, company.getData(i).getChiffreAffaire());
						pst.setDouble(idx++, company.getData(i).getResultatExpl());
						pst.setDouble(idx++, company.getData(i).getResultatNet());
						pst.setDouble(idx++, company.getData(i).getDividende());
						pst.setDouble(idx++, company.getData(i).getPer());
						pst.setDouble(idx++, company.getData(i).getCapitalPropre());
						pst.setDouble(idx++, company.getData(i).getEndettementNet());
						pst.setDouble(idx, company.getData(i).getPerSecteur());
					}
					// Runs whichever statement the branch above prepared, update or insert.
					pst.executeUpdate();
				}
			} else {
				pst = conn.prepareStatement(
						"INSERT INTO SOCIETE (ID_STOCK, ANNEE_REF, MOIS_CLOTURE, NBACTIONS, SECTEUR, OBJECTIF, RECO, BETA, DATE_MODIF, NOTA) VALUES (?,?,?,?,?,?,?,?,?,?)");
				int idx = 1;
				pst.setLong(idx++, company.getIdStock());
				pst.setInt(idx++, company.getAnneeRef());
				pst.setInt(idx++, company.getMoisCloture());
				pst.setLong(idx++, company.getNbActions());
				pst.setInt(idx++, company.getSecteur());
				pst.setDouble(idx++, company.getObjectif());
				pst.setString(idx++, company.getRecommandation());
				pst.setDouble(idx++, company.getBeta());
				pst.setDate(idx++, new Date(company.getDateModif().getTime()));
				pst.setString(idx++, company.getNota());
				pst.executeUpdate();

				// Removes every account row of this stock, so it ends with exactly the seven years
				// inserted below.
				pst = conn.prepareStatement("DELETE FROM SOCIETE_COMPTE WHERE ID_STOCK = ?");
				pst.setLong(1, company.getIdStock());
				pst.executeUpdate();

				for (int i = -4; i <= 2; i++) {

					pst = conn.prepareStatement(
							"INSERT INTO SOCIETE_COMPTE (ID_STOCK, ANNEE, CHIFFRE_AFFAIRE, RESULTAT_EXPL, RESULTAT_NET, DIVIDENDE, PER, CAPITAL_PROPRE, ENDETT_NET, PER_SECTEUR) VALUES (?,?,?,?,?,?,?,?,?,?)");
					idx = 1;
					pst.setLong(idx++, company.getIdStock());
					pst.setInt(idx++, company.getAnneeRef() + i);
					pst.setDouble(idx++, company.getData(i).getChiffreAffaire());
					pst.setDouble(idx++, company.getData(i).getResultatExpl());
					pst.setDouble(idx++, company.getData(i).getResultatNet());
					pst.setDouble(idx++, company.getData(i).getDividende());
					pst.setDouble(idx++, company.getData(i).getPer());
					pst.setDouble(idx++, company.getData(i).getCapitalPropre());
					pst.setDouble(idx++, company.getData(i).getEndettementNet());
					pst.setDouble(idx, company.getData(i).getPerSecteur());
					pst.executeUpdate();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
	}

	/**
	 * Overwrites one existing account row, where year is an offset from the company's reference
	 * year: reference Y with year -1 targets row Y-1. PER is not among the columns set, so its
	 * stored value is kept, and nothing is inserted when no row matches.
	 */
	public void updateAccount(CompanyInfo company, CompteAnnuel annualAccount, int year) {
		PreparedStatement pst = null;
		Connection conn = null;

		try {
			conn = getDataSource().getConnection();

			pst = conn.prepareStatement(
					"UPDATE SOCIETE_COMPTE SET CHIFFRE_AFFAIRE = ?, RESULTAT_EXPL = ?, RESULTAT_NET = ?, DIVIDENDE = ?, CAPITAL_PROPRE = ?, ENDETT_NET = ?, PER_SECTEUR = ? WHERE ID_STOCK = ? AND ANNEE = ?");
			int idx = 1;
			pst.setDouble(idx++, annualAccount.getChiffreAffaire());
			pst.setDouble(idx++, annualAccount.getResultatExpl());
			pst.setDouble(idx++, annualAccount.getResultatNet());
			pst.setDouble(idx++, annualAccount.getDividende());
			pst.setDouble(idx++, annualAccount.getCapitalPropre());
			pst.setDouble(idx++, annualAccount.getEndettementNet());
			pst.setDouble(idx++, annualAccount.getPerSecteur());
			pst.setLong(idx++, company.getIdStock());
			pst.setInt(idx, company.getAnneeRef() + year);
			pst.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
	}

	/**
	 * Inserts the SOCIETE row without looking for an existing one, then replaces all account rows
	 * of the stock with the seven years from offset -4 to 2; saveCompany is the variant that
	 * checks first.
	 */
	public void replaceCompany(Societe company) {
		PreparedStatement pst = null;
		Connection conn = null;

		try {
			conn = getDataSource().getConnection();

			pst = conn.prepareStatement(
					"INSERT INTO SOCIETE (ID_STOCK, ANNEE_REF, MOIS_CLOTURE, NBACTIONS, SECTEUR, OBJECTIF, RECO, BETA, DATE_MODIF, NOTA) VALUES (?,?,?,?,?,?,?,?,?,?)");
			int idx = 1;
			pst.setLong(idx++, company.getIdStock());
			pst.setInt(idx++, company.getAnneeRef());
			pst.setInt(idx++, company.getMoisCloture());
			pst.setLong(idx++, company.getNbActions());
			pst.setInt(idx++, company.getSecteur());
			pst.setDouble(idx++, company.getObjectif());
			pst.setString(idx++, company.getRecommandation());
			pst.setDouble(idx++, company.getBeta());
			pst.setDate(idx++, new Date(company.getDateModif().getTime()));
			pst.setString(idx++, company.getNota());
			pst.executeUpdate();

			pst = conn.prepareStatement("DELETE FROM SOCIETE_COMPTE WHERE ID_STOCK = ?");
			pst.setLong(1, company.getIdStock());
			pst.executeUpdate();

			for (int i = -4; i <= 2; i++) {
				pst = conn.prepareStatement(
						"INSERT INTO SOCIETE_COMPTE (ID_STOCK, ANNEE, CHIFFRE_AFFAIRE, RESULTAT_EXPL, RESULTAT_NET, DIVIDENDE, PER, CAPITAL_PROPRE, ENDETT_NET, PER_SECTEUR) VALUES (?,?,?,?,?,?,?,?,?,?)");
				idx = 1;
				pst.setLong(idx++, company.getIdStock());
				pst.setInt(idx++, company.getAnneeRef() + i);
				pst.setDouble(idx++, company.getData(i).getChiffreAffaire());
				pst.setDouble(idx++, company.getData(i).getResultatExpl());
				pst.setDouble(idx++, company.getData(i).getResultatNet());
				pst.setDouble(idx++, company.getData(i).getDividende());
				pst.setDouble(idx++, company.getData(i).getPer());
				pst.setDouble(idx++, company.getData(i).getCapitalPropre());
				pst.setDouble(idx++, company.getData(i).getEndettementNet());
				pst.setDouble(idx, company.getData(i).getPerSecteur());
				pst.executeUpdate();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pst, null);
		}
	}

	/**
	 * Each QueryRunner update takes its own connection from the data source; if the first delete
	 * throws, the account rows are left in place.
	 */
	public void deleteCompany(CompanyInfo company) {
		try {
			QueryRunner qr = new QueryRunner(getDataSource());
			qr.update("DELETE FROM SOCIETE WHERE ID_STOCK = ?", company.getIdStock());
			qr.update("DELETE FROM SOCIETE_COMPTE WHERE ID_STOCK = ?", company.getIdStock());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Empties both tables, company rows first, then all accounts.
	 */
	public void deleteAll() {
		try {
			QueryRunner qr = new QueryRunner(getDataSource());
			qr.update("DELETE FROM SOCIETE");
			qr.update("DELETE FROM SOCIETE_COMPTE");
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Filters in place and attaches stocks. After a removal, i is decremented so the element
	 * shifted into slot i is not skipped: removing index 2 of 5 moves the old index 3 to 2, which
	 * the next pass reads.
	 */
	private void applyFilter(List<CompanyInfo> companies, Object object) {
		CompanyDao dao = new CompanyDao();
		for (int i = 0; i < companies.size(); i++) {
			CompanyInfo c = companies.get(i);
			Stock s = StockRepository.getInstance().getStockById(c.getIdStock());
			if (s != null) {
				if (object == null) {
					c.setStock(s);
				} else if (object instanceof Index) {
					Index index = (Index) object;
					if (StockRepository.getInstance().isInIndex(s, index.getId())) {
						c.setStock(s);
					} else {
						companies.remove(i);
						i--;
					}
				} else if (object instanceof Segment) {
					Segment segment = (Segment) object;
					if (segment.getId() == s.getSegmentId().intValue()) {
						c.setStock(s);
					} else {
						companies.remove(i);
						i--;
					}
				}
			} else {
				// The stock no longer exists: drop its orphaned company data
				dao.deleteCompany(c);
				companies.remove(i);
				i--;
			}
		}

		// Sorting goes through the attached Stock, so it relies on each remaining company having
		// had one set above.
		companies.sort(Comparator.comparing(CompanyInfo::getStock, Stock.NAME_COMPARATOR));
	}

	/**
	 * Reads a stored millisecond value from the data configuration; when the key is absent the
	 * result is millisecond 0, the epoch.
	 */
	public java.util.Date getLastUpdateDate() {
		Configuration configurationCredentials = PreferencesStore.getInstance().getDataConfiguration();
		return new java.util.Date(configurationCredentials.getLong("analfond.date.update", 0));
	}

	/**
	 * Sets one reference year on every SOCIETE row. Account rows keep their absolute years, so
	 * later loads read a shifted window: moving Y to Y+1 makes offset -4 read Y-3.
	 */
	public void updateReferenceYear(int referenceYear) {
		try {
			QueryRunner qr = new QueryRunner(getDataSource());
			qr.update("UPDATE SOCIETE SET ANNEE_REF = ?", referenceYear);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de mettre à jour l'année de référence des sociétés", e);
		}
	}
}
