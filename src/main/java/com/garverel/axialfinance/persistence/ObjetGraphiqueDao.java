/*
 * Stores graphical objects drawn on a stock's chart in OBJET_GRAPHIQUE and their ordered points in
 * OBJET_GRAPHIQUE_POINT, linked by ID_OBJET. Every method takes its own connection from the
 * inherited data source and closes it in finally, so no connection or statement is shared between
 * calls. Loads run in two phases: first the header rows become objects, then one prepared point
 * query is reused for each object, ordered by POS. Writes rewrite an object's points by deleting
 * them and inserting the list again with positions 1 to n. Errors are logged and swallowed, except
 * in insert, which rethrows them.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Relies on JdbcSupport for getDataSource, logger and lastInsertId; holds no state of its own.
 */
public class ObjetGraphiqueDao extends JdbcSupport {

	/**
	 * Chargement d'objets graphiques le stock dont ils dependent
	 */
	public List<ObjetGraphique> loadObjetsGraphiques(Stock stock) {
		List<ObjetGraphique> objets = new ArrayList<ObjetGraphique>();
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			// The stock must be non-null; otherwise stock.getId() throws, the error is logged
			// below and an empty list comes back.
			ps = cnx.prepareStatement("SELECT * FROM OBJET_GRAPHIQUE WHERE ID_STOCK = ?");
			ps.setLong(1, stock.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				final int type = rs.getInt("type");
				// les types 31 et 32 ne sont pas chargés ici
				if (type == 31 || type == 32) {
					continue;
				}
				final ObjetGraphique og = new ObjetGraphique(type);
				og.setId(rs.getInt("ID_OBJET"));
				og.setStock(stock);
				og.setHorizon(rs.getInt("HORIZON"));
				og.setCodeIndic(rs.getString("INDIC"));
				og.setLog(1 == rs.getInt("LOG"));
				og.setLibelle(rs.getString("LIBELLE"));
				og.getStyle().setColorRGB(rs.getInt("COULEUR"));
				og.getStyle().setThickness(rs.getInt("THICK"));
				og.getStyle().setDashStyle(rs.getInt("DASH"));
				og.setFontStyle(rs.getInt("STYLE"));
				og.setFontFamily(rs.getString("FONT_FAMILY"));
				try {
					// Periodicite.of may throw for an unknown unit/coefficient pair; such objects
					// fall back to DAILY instead of aborting the whole load, unlike
					// loadAllObjetsGraphiques.
					og.setPeriodicite(Periodicite.of(rs.getInt("PERIODE_UNITE"), rs.getInt("PERIODE_COEFF")));
				} catch (Exception e) {
					og.setPeriodicite(Periodicite.DAILY);
				}
				og.setAlertDaily(rs.getInt("ALERT"));
				og.setAlertRealTime(rs.getInt("ALERT_RT"));
				// LOG is an int read as true only when it equals exactly 1, while LOCKED is a real
				// boolean column; insert and update write them back in the same two forms.
				og.setLocked(rs.getBoolean("LOCKED"));
				objets.add(og);
			}
			rs.close();
			ps.close();

			// Second phase: the same statement serves every object, with its id bound in turn, and
			// ORDER BY POS restores the order the points were saved in.
			ps = cnx.prepareStatement("SELECT * FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ? ORDER BY POS");
			for (Iterator<ObjetGraphique> it = objets.iterator(); it.hasNext();) {
				final ObjetGraphique og = it.next();
				ps.setLong(1, og.getId());
				rs = ps.executeQuery();
				while (rs.next()) {
					// Rows with a zero or negative DATE_POINT are dropped here, which can then
					// trip the count check below.
					if (rs.getLong("DATE_POINT") > 0L) {
						final PointObjet pt = new PointObjet();
						pt.setDate(new Date(rs.getLong("DATE_POINT")));
						pt.setDelta(rs.getDouble("DELTA"));
						pt.setYValue(rs.getDouble("Y"));
						og.addPoint(pt);
					}
				}
				// Compares the points read with getNbPoints(); for example, if getNbPoints() gives
				// 2 and one of the two rows has date 0, the list holds 1 point and the object is
				// logged and removed from the result.
				if (og.getNbPoints() != og.getPoints().size()) {
					logger.warning("Nombre de points incohérent pour l'objet " + og.getId() + " (type " + og.getType()
							+ ") : " + og.getPoints().size());
					// Removal goes through the iterator so the for loop over objets can continue;
					// a list remove would break the iteration.
					it.remove();
					// The continue skips the clearParameters call at the end of the loop, so it is
					// repeated here.
					ps.clearParameters();
					continue;
				}
				for (PointObjet pt : og.getPoints()) {
					// Any point with |delta| above 10000 discards the whole object; -10000.5 is
					// rejected, exactly 10000.0 is kept.
					if (Math.abs(pt.getDelta()) > 10000.0D) {
						logger.warning("Delta incohérent pour l'objet " + og.getId() + " (type " + og.getType() + ") : "
								+ pt.getDate() + " / " + pt.getDelta());
						it.remove();
						// break is required because it.remove may only be called once per next().
						break;
					}
				}
				ps.clearParameters();
			}
		} catch (Exception e) {
			// On any failure the list built so far is returned, so objects may be missing or carry
			// only some of their points.
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture des objets graphiques de " + stock, e);
		} finally {
			DbUtils.closeQuietly(cnx, ps, null);
		}
		return objets;
	}

	public List<ObjetGraphique> findObjetsGraphiques(Stock stock, int ligneCoupure) {
		return new ArrayList<>();
	}

	/**
	 * Sauvegarde d'un objet graphique et de ses points
	 */
	public void insert(ObjetGraphique objet) {
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			// Auto-commit is off so that the object row and all its point rows commit together or
			// not at all.
			cnx.setAutoCommit(false);
			ps = cnx.prepareStatement(
					"INSERT INTO OBJET_GRAPHIQUE (ID_STOCK,HORIZON,INDIC,LOG,TYPE,LIBELLE,COULEUR,THICK,DASH,STYLE,FONT_FAMILY,ALERT,ALERT_RT,PERIODE_UNITE,PERIODE_COEFF,LOCKED) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Parameters are bound by a running cursor; their order must match the column list of
			// the INSERT exactly.
			int cursor = 1;
			ps.setLong(cursor++, objet.getStock().getId());
			ps.setInt(cursor++, objet.getHorizon());
			ps.setString(cursor++, objet.getCodeIndic());
			ps.setInt(cursor++, objet.isLog() ? 1 : 0);
			ps.setInt(cursor++, objet.getType());
			ps.setString(cursor++, objet.getLibelle());
			ps.setInt(cursor++, objet.getStyle().getColorRGB());
			ps.setInt(cursor++, (int) objet.getStyle().getThickness());
			ps.setInt(cursor++, objet.getStyle().getDashStyle());
			ps.setInt(cursor++, objet.getFontStyle());
			ps.setString(cursor++, objet.getFontFamily());
			ps.setInt(cursor++, objet.getAlertDaily());
			ps.setInt(cursor++, objet.getAlertRealTime());
			ps.setInt(cursor++, objet.getPeriodicite().getUnite());
			ps.setInt(cursor++, objet.getPeriodicite().getDuree());
			ps.setBoolean(cursor++, objet.isLocked());
			ps.executeUpdate();
			ps.close();
			// The generated key is read on the same connection right after the insert and stored
			// on the object, because each point row below needs it as ID_OBJET.
			objet.setId(lastInsertId(cnx));
			ps = cnx.prepareStatement(
					"INSERT INTO OBJET_GRAPHIQUE_POINT (ID_OBJET, POS, DATE_POINT, DELTA, Y) VALUES (?, ?, ?, ?, ?)");
			for (int i = 0; i < objet.getPoints().size(); i++) {
				PointObjet pt = objet.getPoints().get(i);
				ps.setLong(1, objet.getId());
				// POS is 1-based: three points get positions 1, 2 and 3, and the load methods sort
				// on it.
				ps.setInt(2, i + 1);
				// A point with a null date makes this call throw. The object row above is then
				// rolled back with the points already written, and the caller gets the error.
				ps.setLong(3, pt.getDate().getTime());
				ps.setDouble(4, pt.getDelta());
				ps.setDouble(5, pt.getYValue());
				ps.executeUpdate();
				ps.clearParameters();
			}
			cnx.commit();
		} catch (Exception e) {
			// Unlike the other write methods, the failure is rolled back, logged and then rethrown
			// as IllegalStateException, so callers must be ready to catch it.
			rollbackQuietly(cnx);
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de l'objet graphique " + objet,
					e);
			throw new IllegalStateException("Une erreur est survenue pendant l'enregistrement de l'objet graphique " + objet,
					e);
		} finally {
			// Auto-commit is turned back on before the connection is closed, whether the insert
			// committed or failed.
			restoreAutoCommit(cnx);
			DbUtils.closeQuietly(cnx, ps, null);
		}
	}

	/**
	 * Modification d'une liste d'objets graphiques
	 */
	public void updateObjetsGraphiques(List<ObjetGraphique> objets) {
		PreparedStatement ps = null;
		PreparedStatement psCoord = null;
		PreparedStatement psDelCoord = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			ps = cnx.prepareStatement(
					"UPDATE OBJET_GRAPHIQUE SET " 
							+ "HORIZON = ?,INDIC = ?,LOG = ?,TYPE = ?,LIBELLE = ?,COULEUR = ?,THICK = ?,DASH = ?,STYLE = ?,FONT_FAMILY = ?"
							+ ",ALERT = ?,ALERT_RT = ?,PERIODE_UNITE = ?,PERIODE_COEFF = ?, LOCKED = ? " 
							+ " WHERE ID_OBJET = ?");
			// Auto-commit is switched off before any statement runs, so the whole list is one
			// transaction: one failing object rolls back every object in the call.
			cnx.setAutoCommit(false);
			psDelCoord = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ?");
			psCoord = cnx.prepareStatement(
					"INSERT INTO OBJET_GRAPHIQUE_POINT (ID_OBJET, POS, DATE_POINT, DELTA, Y) VALUES (?, ?, ?, ?, ?)");

			// For each object: update the header, delete all its points, then insert the current
			// point list; the three statements are prepared once and reused.
			for (ObjetGraphique objet : objets) {
				int cursor = 1;
				ps.setInt(cursor++, objet.getHorizon());
				ps.setString(cursor++, objet.getCodeIndic());
				ps.setInt(cursor++, objet.isLog() ? 1 : 0);
				ps.setInt(cursor++, objet.getType());
				ps.setString(cursor++, objet.getLibelle());
				ps.setInt(cursor++, objet.getStyle().getColorRGB());
				ps.setInt(cursor++, (int) objet.getStyle().getThickness());
				ps.setInt(cursor++, objet.getStyle().getDashStyle());
				ps.setInt(cursor++, objet.getFontStyle());
				ps.setString(cursor++, objet.getFontFamily());
				ps.setInt(cursor++, objet.getAlertDaily());
				ps.setInt(cursor++, objet.getAlertRealTime());
				ps.setInt(cursor++, objet.getPeriodicite().getUnite());
				ps.setInt(cursor++, objet.getPeriodicite().getDuree());
				ps.setBoolean(cursor++, objet.isLocked());
				ps.setLong(cursor++, objet.getId());
				ps.executeUpdate();

				// Deleting before inserting makes removed points disappear and renumbers the
				// remaining ones from 1.
				psDelCoord.setLong(1, objet.getId());
				psDelCoord.executeUpdate();

				for (int i = 0; i < objet.getPoints().size(); i++) {
					PointObjet pt = objet.getPoints().get(i);
					psCoord.setLong(1, objet.getId());
					psCoord.setInt(2, i + 1);
					// A point with a null date throws here, which rolls back the whole batch.
					psCoord.setLong(3, pt.getDate().getTime());
					psCoord.setDouble(4, pt.getDelta());
					psCoord.setDouble(5, pt.getYValue());
					psCoord.executeUpdate();
					psCoord.clearParameters();
				}
			}
			cnx.commit();
		} catch (Exception e) {
			// The error is only logged; callers cannot tell that nothing was saved.
			rollbackQuietly(cnx);
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la modification des objets", e);
		} finally {
			// Statements are closed first; auto-commit is restored before the connection itself is
			// closed.
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(psDelCoord);
			DbUtils.closeQuietly(psCoord);
			restoreAutoCommit(cnx);
			DbUtils.closeQuietly(cnx);
		}
	}

	public void update(ObjetGraphique objet) {
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			ps = cnx.prepareStatement(
					"UPDATE OBJET_GRAPHIQUE SET " 
							+ "HORIZON = ?, INDIC = ?,LOG = ?,TYPE = ?,LIBELLE = ?,COULEUR = ?,THICK = ?,DASH = ?,STYLE = ?,FONT_FAMILY = ?,ALERT = ?,ALERT_RT = ?,PERIODE_UNITE = ?,PERIODE_COEFF = ?, LOCKED = ? "
							+ " WHERE ID_OBJET = ?");

			int cursor = 1;
			ps.setInt(cursor++, objet.getHorizon());
			ps.setString(cursor++, objet.getCodeIndic());
			ps.setInt(cursor++, objet.isLog() ? 1 : 0);
			ps.setInt(cursor++, objet.getType());
			ps.setString(cursor++, objet.getLibelle());
			ps.setInt(cursor++, objet.getStyle().getColorRGB());
			ps.setInt(cursor++, (int) objet.getStyle().getThickness());
			ps.setInt(cursor++, objet.getStyle().getDashStyle());
			ps.setInt(cursor++, objet.getFontStyle());
			ps.setString(cursor++, objet.getFontFamily());
			ps.setInt(cursor++, objet.getAlertDaily());
			ps.setInt(cursor++, objet.getAlertRealTime());
			ps.setInt(cursor++, objet.getPeriodicite().getUnite());
			ps.setInt(cursor++, objet.getPeriodicite().getDuree());
			ps.setBoolean(cursor++, objet.isLocked());
			// ID_OBJET is the last parameter (16), so the cursor is not advanced again.
			ps.setLong(cursor, objet.getId());
			ps.executeUpdate();
			ps.close();

			// From here on, the point delete and the inserts share one transaction that is
			// committed at the end.
			cnx.setAutoCommit(false);
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ?");
			ps.setLong(1, objet.getId());
			ps.executeUpdate();
			ps.close();

			ps = cnx.prepareStatement(
					"INSERT INTO OBJET_GRAPHIQUE_POINT (ID_OBJET, POS, DATE_POINT, DELTA, Y) VALUES (?, ?, ?, ?, ?)");
			for (int i = 0; i < objet.getPoints().size(); i++) {
				PointObjet pt = objet.getPoints().get(i);
				ps.setLong(1, objet.getId());
				ps.setInt(2, i + 1);
				ps.setLong(3, pt.getDate().getTime());
				ps.setDouble(4, pt.getDelta());
				ps.setDouble(5, pt.getYValue());
				ps.executeUpdate();
				ps.clearParameters();
			}
			cnx.commit();
		} catch (Exception e) {
			rollbackQuietly(cnx);
			// Failures are logged and swallowed; the caller is not told.
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement de l'objet " + objet, e);
		} finally {
			restoreAutoCommit(cnx);
			DbUtils.closeQuietly(cnx, ps, null);
		}
	}

	/**
	 * Changes only the ALERT_RT column of one object, in auto-commit mode; an unknown id updates
	 * no row and raises no error.
	 */
	public void updateAlertRealTime(long id, int alertRealTime) {
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			ps = cnx.prepareStatement("UPDATE OBJET_GRAPHIQUE SET ALERT_RT = ? WHERE ID_OBJET = ?");
			ps.setInt(1, alertRealTime);
			ps.setLong(2, id);
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Erreur pendant l'update de l'objet " + id, e);
		} finally {
			DbUtils.closeQuietly(cnx, ps, null);
		}
	}

	/**
	 * Suppression d'une liste d'objets graphiques
	 */
	public void deleteObjetsGraphiques(List<ObjetGraphique> objets) {
		PreparedStatement ps = null;
		PreparedStatement psCoord = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE WHERE ID_OBJET = ?");
			psCoord = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ?");
			// Each object loses its header row and then its points; with auto-commit on, each
			// delete is committed alone, so a failure partway leaves the earlier objects already
			// deleted.
			for (ObjetGraphique objet : objets) {
				ps.setLong(1, objet.getId());
				ps.executeUpdate();
				psCoord.setLong(1, objet.getId());
				psCoord.executeUpdate();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Erreur pendant la suppression des objets graphiques", e);
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(psCoord);
			DbUtils.closeQuietly(cnx);
		}
	}

	public void delete(ObjetGraphique objet) {
		// The object must be non-null: getId() runs outside any try block, so a null argument
		// throws to the caller.
		deleteById(objet.getId());
	}

	public void deleteById(long id) {
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			// The header row and the point rows are deleted by two separate auto-committed
			// statements; an unknown id deletes nothing and raises no error.
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE WHERE ID_OBJET = ?");
			ps.setLong(1, id);
			ps.executeUpdate();
			ps.close();
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ?");
			ps.setLong(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Erreur pendant la suppression de l'objet graphique " + id, e);
		} finally {
			DbUtils.closeQuietly(cnx, ps, null);
		}
	}

	public void deleteAll() {
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			// Empties both tables for every stock, with no filter.
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE");
			ps.executeUpdate();
			ps.close();
			ps = cnx.prepareStatement("DELETE FROM OBJET_GRAPHIQUE_POINT");
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la suppression des objets graphiques", e);
		} finally {
			DbUtils.closeQuietly(cnx, ps, null);
		}
	}

	/**
	 * Charge tous les objets graphiques DE TOUS les stocks
	 */
	public List<ObjetGraphique> loadAllObjetsGraphiques() {
		List<ObjetGraphique> objets = new ArrayList<ObjetGraphique>();
		PreparedStatement ps = null;
		Connection cnx = null;
		try {
			cnx = getDataSource().getConnection();
			ps = cnx.prepareStatement(
					"SELECT * FROM OBJET_GRAPHIQUE INNER JOIN STOCK ON OBJET_GRAPHIQUE.ID_STOCK = STOCK.ID_STOCK");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Unlike loadObjetsGraphiques, no type is skipped, there is no DAILY fallback, and
				// there is neither a date filter nor a count or delta check.
				final int type = rs.getInt("TYPE");
				final ObjetGraphique og = new ObjetGraphique(type);
				og.setId(rs.getInt("ID_OBJET"));
				og.setStock(StockMapper.getInstance().handle(rs));
				og.setHorizon(rs.getInt("HORIZON"));
				og.setCodeIndic(rs.getString("INDIC"));
				og.setLog(1 == rs.getInt("LOG"));
				og.setLibelle(rs.getString("LIBELLE"));
				og.getStyle().setColorRGB(rs.getInt("COULEUR"));
				og.getStyle().setThickness(rs.getInt("THICK"));
				og.getStyle().setDashStyle(rs.getInt("DASH"));
				og.setFontStyle(rs.getInt("STYLE"));
				og.setFontFamily(rs.getString("FONT_FAMILY"));
				// An exception from Periodicite.of here stops the whole load; the partial list is
				// still returned after logging.
				og.setPeriodicite(Periodicite.of(rs.getInt("PERIODE_UNITE"), rs.getInt("PERIODE_COEFF")));
				og.setAlertDaily(rs.getInt("ALERT"));
				og.setAlertRealTime(rs.getInt("ALERT_RT"));
				og.setLocked(rs.getBoolean("LOCKED"));
				objets.add(og);
			}
			rs.close();
			ps.close();

			ps = cnx.prepareStatement("SELECT * FROM OBJET_GRAPHIQUE_POINT WHERE ID_OBJET = ? ORDER BY POS");
			for (ObjetGraphique og : objets) {
				ps.setLong(1, og.getId());
				rs = ps.executeQuery();
				while (rs.next()) {
					final PointObjet pt = new PointObjet();
					// A DATE_POINT of 0 is kept and becomes the epoch date, where
					// loadObjetsGraphiques would skip the row.
					pt.setDate(new Date(rs.getLong("DATE_POINT")));
					pt.setDelta(rs.getDouble("DELTA"));
					pt.setYValue(rs.getDouble("Y"));
					og.addPoint(pt);
				}
				ps.clearParameters();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture des niveaux d'alerte", e);
		} finally {
			DbUtils.closeQuietly(cnx, ps, null);
		}
		return objets;
	}

	/**
	 * The null check covers a failed getConnection; a rollback error is ignored so that it cannot
	 * mask the original exception.
	 */
	private static void rollbackQuietly(Connection cnx) {
		if (cnx != null) {
			try {
				cnx.rollback();
			} catch (Exception e) {
				// the error that caused the rollback is logged by the caller
			}
		}
	}

	/**
	 * The null check covers a failed getConnection; a failure here is ignored because the
	 * connection is closed right after.
	 */
	private static void restoreAutoCommit(Connection cnx) {
		if (cnx != null) {
			try {
				cnx.setAutoCommit(true);
			} catch (Exception e) {
				// the connection is closed right after
			}
		}
	}

}
