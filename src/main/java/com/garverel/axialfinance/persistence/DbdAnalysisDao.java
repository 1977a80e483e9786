/*
 * Reads, lists, deletes and saves DBD analyses stored across five tables keyed by the analysis id:
 * a header row in RECORD_ANALYSE_DBD and child rows for levels, graphic objects, object points and
 * paragraphs. Every method takes its own connection from getDataSource() of JdbcSupport and closes
 * it with DbUtils in finally. Errors are logged through the inherited logger and swallowed, so
 * callers get 0, null, a short list or a partial write instead of an exception. Loading rebuilds
 * Analysis objects with their ResSup, ObjetGraphique, PointObjet and ParagrapheDayByDay children,
 * and saving writes the same tree back with batched inserts.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webdata.daybyday.ParagrapheDayByDay;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * DAO (data access object) de gestion des analyses DBD.
 */
public class DbdAnalysisDao extends JdbcSupport {

   /**
    * Dernier identifiant technique d'analyse DBD.
    * @return identifiant technique d'analyse DBD.
    */
   public long lastAnalysisId(){
      PreparedStatement pstm = null;
      Connection connect = null;
      long result = 0;
      try {
         connect = getDataSource().getConnection();
         // MAX over an empty table yields SQL NULL, which getLong reports as 0. So 0 comes back
         // both when no analysis exists and when the query fails.
         String sql = "SELECT MAX(ID_ANAL) FROM RECORD_ANALYSE_DBD";
         pstm = connect.prepareStatement(sql);
         ResultSet rslt = pstm.executeQuery();
         if (rslt.next()) {
            result = rslt.getLong(1);
         }
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Impossible de récupérer l'identifiant de la dernière analyses DBD", e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }
      return result;
   }

   /**
    * Recherche une analyse sur un stock pour un horizon déterminé
    * @param stockId identifiant DBD du stock (ID_STOCK_DBD).
    * @param horizon horizon de l'analyse DBD
    * @return identifiant technique de l'analyse DBD, 0 sinon
    */
   public long findAnalysisId(int stockId, int horizon) {
      String sql;
      PreparedStatement pstm = null;
      Connection connect = null;
      long result = 0;
      try {
         connect = getDataSource().getConnection();
         // Matches on the DBD stock id (ID_STOCK_DBD), while loadAnalysis matches on
         // ID_STOCK_AXIAL.
         sql = "SELECT ID_ANAL FROM RECORD_ANALYSE_DBD WHERE ID_STOCK_DBD = ? AND HORIZON = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setInt(1, stockId);
         pstm.setInt(2, horizon);
         ResultSet rslt = pstm.executeQuery();
         // The loop breaks after the first row, so with several matching rows the id returned
         // depends on the database's row order. With no match, result stays 0.
         while (rslt.next()) {
            result = rslt.getLong("ID_ANAL");
            break;
         }
      } catch (Exception e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }
      return result;
   }

   /**
    * Charge une analyse pour un stock et un horizon particuliers.
    * @param stock stock.
    * @param horizon horizon d'analyse.
    * @return analyse trouvée, null sinon.
    */
   public Analysis loadAnalysis(Stock stock, int horizon) {
      String sql;
      PreparedStatement pstm = null;
      Connection connect = null;
      Analysis result = null;

      try {
         connect = getDataSource().getConnection();

         /* Analyse */
         sql = "SELECT * FROM RECORD_ANALYSE_DBD WHERE ID_STOCK_AXIAL = ? AND HORIZON = ?";
         // Keyed by the application stock id (stock.getId()) and the horizon, so stock must not be
         // null.
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, stock.getId());
         pstm.setInt(2, horizon);
         ResultSet rslt = pstm.executeQuery();
         // Only the first matching row is mapped. Column names differ from setter names:
         // OPINION_CT goes to flags, OPINION_MT to status, OBJECTIF to price, INVALID to close and
         // TITRE to comment, and saveAnalysis writes them back through the same pairs. The horizon
         // argument becomes the level.
         while (rslt.next()) {
            result = new Analysis();
            result.setStock(stock);
            result.setId(rslt.getLong("ID_ANAL"));
            result.setDate(rslt.getDate("DATE_ANAL"));
            result.setStockId(rslt.getInt("ID_STOCK_DBD"));
            result.setLevel(horizon);
            result.setFlags(rslt.getInt("OPINION_CT"));
            result.setStatus(rslt.getInt("OPINION_MT"));
            result.setPrice(rslt.getDouble("OBJECTIF"));
            result.setClose(rslt.getDouble("INVALID"));
            result.setLow(rslt.getDouble("RET_LOW"));
            result.setHigh(rslt.getDouble("RET_HIGH"));
            result.setComment(rslt.getString("TITRE"));
            break;
         }

         // Returning here still runs the finally block, so the connection and statement are
         // closed. No child table is queried when the header row is missing.
         if (result == null) {
            return null;
         }

         /* Niveaux d'analyse */
         sql = "SELECT * FROM RECORD_RESSUP_DBD WHERE ID_ANAL = ?";
         // Closing the statement before reassigning pstm keeps only one child statement open at a
         // time; the last one is released in finally.
         DbUtils.closeQuietly(pstm);
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, result.getId());
         rslt = pstm.executeQuery();
         List<ResSup> supports = new ArrayList<>();
         while (rslt.next()) {
            ResSup aSupport = new ResSup();
            aSupport.setHorizon(result.getLevel());
            aSupport.setValue(rslt.getDouble("VALUE"));
            aSupport.setWidth(rslt.getDouble("WIDTH"));
            // DATE_ORG holds epoch milliseconds. saveAnalysis writes 0 for a missing date, which
            // comes back as a Date at the epoch rather than as null.
            aSupport.setDate(new Date(rslt.getLong("DATE_ORG")));
            aSupport.setDelta(rslt.getDouble("DELTA_ORG"));
            // THICK serves as the importance flag for levels: 1 means important and any other
            // value means not, matching the 1/0 written on save.
            aSupport.setImportant(rslt.getInt("THICK") == 1);
            aSupport.setType(rslt.getInt("TYPE"));
            aSupport.setRang(rslt.getInt("RANG"));
            supports.add(aSupport);
         }
         result.setSupports(supports);

         /* Objets graphiques */
         sql = "SELECT * FROM RECORD_OBJET_DBD WHERE ID_ANAL = ?";
         DbUtils.closeQuietly(pstm);
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, result.getId());
         rslt = pstm.executeQuery();
         List<ObjetGraphique> graphics = new ArrayList<>();
         while (rslt.next()) {
            // The TYPE column goes to the constructor. Every object is loaded as daily and with
            // the Dialog font family, because PERIODE is not read and no family is stored.
            ObjetGraphique graph = new ObjetGraphique(rslt.getInt("TYPE"));
            graph.setId(rslt.getInt("ID_OBJET"));
            graph.setHorizon(result.getLevel());
            graph.setLog(1 == rslt.getInt("LOG"));
            graph.setPeriodicite(Periodicite.DAILY);
            graph.setLibelle(rslt.getString("LIBELLE"));
            graph.getStyle().setColorRGB(rslt.getInt("COULEUR"));
            graph.getStyle().setThickness(rslt.getInt("THICK"));
            graph.getStyle().setDashStyle(rslt.getInt("DASH"));
            graph.setFontFamily("Dialog");
            graph.setFontStyle(rslt.getInt("STYLE"));
            graph.setCodeIndic(rslt.getString("INDIC"));
            graphics.add(graph);
         }

         // Points are fetched only after all objects are collected, because reusing pstm closes
         // the object result set that would otherwise still be iterated.
         for (ObjetGraphique g : graphics) {
            ObjetGraphique graph = g;
            // The query filters by object id and position only, not by analysis id.
            sql = "SELECT * FROM RECORD_OBJET_POINT_DBD WHERE ID_OBJET = ? AND POS = ? ORDER BY POS";
            // The previous statement is closed before pstm is replaced; the last one is closed in
            // the finally block.
            DbUtils.closeQuietly(pstm);
            pstm = connect.prepareStatement(sql);
            pstm.setLong(1, graph.getId());
            // One query runs per position, for positions 1 through 9. saveAnalysis numbers points
            // from 1 in list order, so an object saved with 3 points is rebuilt from the rows
            // found at i = 1, 2 and 3, and positions 4 to 9 return nothing. Positions above 9 are
            // not read.
            for (int i = 1; i <= 9; i++) {
               pstm.setInt(2, i);
               // Each executeQuery produces a new ResultSet and closes the previous one of the
               // statement.
               rslt = pstm.executeQuery();
               while (rslt.next()) {
                  long time = rslt.getLong("DATE_POINT");
                  // A row whose DATE_POINT is zero or negative is skipped, so it never becomes a
                  // point at or before the epoch.
                  if (time > 0) {
                     PointObjet point = new PointObjet();
                     point.setDate(new Date(time));
                     point.setDelta(rslt.getDouble("DELTA"));
                     point.setYValue(rslt.getDouble("Y"));
                     graph.addPoint(point);
                  }
               }
            }
         }
         result.setGraphics(graphics);

         /* Textes */
         sql = "SELECT * FROM RECORD_PARAGRAPH_DBD WHERE ID_ANAL = ?";
         DbUtils.closeQuietly(pstm);
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, result.getId());
         rslt = pstm.executeQuery();
         List<ParagrapheDayByDay> paragraphs = new ArrayList<>();
         // Paragraphs keep the database's row order, since the query has no ORDER BY.
         while (rslt.next()) {
            ParagrapheDayByDay para = new ParagrapheDayByDay();
            para.setTitre(rslt.getString("TITRE"));
            para.setTexte(rslt.getString("TEXTE"));
            para.setLangue(rslt.getString("LANG"));
            paragraphs.add(para);
         }
         result.setParagraphs(paragraphs);

      } catch (Exception e) {
         // If a later step throws, result keeps whatever was set before the failure, and that
         // partly filled analysis is returned rather than null.
         logger.log(Level.SEVERE, "Erreur à la lecture de l'analyse DBD", e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      return result;
   }

   /**
    * Liste les analyses d'une place et d'un horizon particuliers.
    * @param exchangeId identifiant technique de la place.
    * @param horizon horizon d'analyse.
    * @return liste des analyses.
    */
   public List<Analysis> listAnalyses(int exchangeId, int horizon) {
      String sql;
      PreparedStatement pstm = null;
      Connection connect = null;
      // mainPstm is kept apart from pstm so that the outer result set stays open while pstm is
      // closed and prepared again for each analysis's child queries.
      PreparedStatement mainPstm = null;
      List<Analysis> result = new ArrayList<>();

      try {
         connect = getDataSource().getConnection();

         /* Analyse */
         sql = "SELECT * FROM RECORD_ANALYSE_DBD R JOIN STOCK S ON S.ID_STOCK = R.ID_STOCK_AXIAL WHERE S.ID_EXC = ? AND R.HORIZON = ? ORDER BY LOWER(STOCKNAME)";
         // The join with STOCK supplies both the exchange filter and the stock columns. The list
         // is ordered by stock name, ignoring case.
         mainPstm = connect.prepareStatement(sql);
         mainPstm.setInt(1, exchangeId);
         mainPstm.setInt(2, horizon);
         ResultSet rslt = mainPstm.executeQuery();
         while (rslt.next()) {
            // A new Stock is filled from the joined columns, so each analysis has a stock even if
            // the repository lookup after the query finds none.
            Stock stock = new Stock();
            Analysis analysis = new Analysis();
            analysis.setStockId(rslt.getInt("ID_STOCK_DBD"));
            analysis.setStock(stock);
            analysis.setId(rslt.getLong("ID_ANAL"));
            analysis.setDate(rslt.getDate("DATE_ANAL"));
            analysis.setStockId(rslt.getInt("ID_STOCK_DBD"));
            // As in loadAnalysis, the requested horizon becomes the level.
            analysis.setLevel(horizon);
            analysis.setFlags(rslt.getInt("OPINION_CT"));
            analysis.setStatus(rslt.getInt("OPINION_MT"));
            analysis.setPrice(rslt.getDouble("OBJECTIF"));
            analysis.setClose(rslt.getDouble("INVALID"));
            analysis.setLow(rslt.getDouble("RET_LOW"));
            analysis.setHigh(rslt.getDouble("RET_HIGH"));
            analysis.setComment(rslt.getString("TITRE"));
            stock.setId(rslt.getInt("ID_STOCK_AXIAL"));
            stock.setExchangeId(rslt.getInt("ID_EXC"));
            stock.setSegmentId(rslt.getInt("ID_SEG"));
            stock.setName(rslt.getString("STOCKNAME"));
            stock.setTicker(rslt.getString("TICKER"));
            stock.setIsin(rslt.getString("ISIN"));
            stock.setMnemo(rslt.getString("MNEMO"));
            stock.setDevise(rslt.getString("DEVISE"));

            /* Niveaux d'analyse */
            sql = "SELECT * FROM RECORD_RESSUP_DBD WHERE ID_ANAL = ?";
            // On the first analysis pstm is still null, and closeQuietly does nothing for null.
            DbUtils.closeQuietly(pstm);
            pstm = connect.prepareStatement(sql);
            pstm.setLong(1, analysis.getId());
            // Each child query uses its own result set variable, so the outer rslt is left alone.
            // Each child set is closed when pstm is closed or executed again.
            ResultSet rslt2 = pstm.executeQuery();
            List<ResSup> supports = new ArrayList<>();
            while (rslt2.next()) {
               ResSup aSupport = new ResSup();
               aSupport.setHorizon(analysis.getLevel());
               aSupport.setValue(rslt2.getDouble("VALUE"));
               aSupport.setWidth(rslt2.getDouble("WIDTH"));
               aSupport.setDate(new Date(rslt2.getLong("DATE_ORG")));
               aSupport.setDelta(rslt2.getDouble("DELTA_ORG"));
               aSupport.setImportant(rslt2.getInt("THICK") == 1);
               aSupport.setType(rslt2.getInt("TYPE"));
               aSupport.setRang(rslt2.getInt("RANG"));
               supports.add(aSupport);
            }
            analysis.setSupports(supports);

            /* Objets graphiques */
            sql = "SELECT * FROM RECORD_OBJET_DBD WHERE ID_ANAL = ?";
            DbUtils.closeQuietly(pstm);
            pstm = connect.prepareStatement(sql);
            pstm.setLong(1, analysis.getId());
            ResultSet rslt3 = pstm.executeQuery();
            List<ObjetGraphique> graphics = new ArrayList<>();
            while (rslt3.next()) {
               ObjetGraphique graph = new ObjetGraphique(rslt3.getInt("TYPE"));
               graph.setId(rslt3.getInt("ID_OBJET"));
               graph.setHorizon(analysis.getLevel());
               graph.setLog(1 == rslt3.getInt("LOG"));
               graph.setPeriodicite(Periodicite.DAILY);
               graph.setLibelle(rslt3.getString("LIBELLE"));
               graph.getStyle().setColorRGB(rslt3.getInt("COULEUR"));
               graph.getStyle().setThickness(rslt3.getInt("THICK"));
               graph.getStyle().setDashStyle(rslt3.getInt("DASH"));
               graph.setFontFamily("Dialog");
               graph.setFontStyle(rslt3.getInt("STYLE"));
               graph.setCodeIndic(rslt3.getString("INDIC"));
               graphics.add(graph);
            }

            // Points load as in loadAnalysis: positions 1 to 9 for each object, with non-positive
            // dates skipped. That comes to nine queries per graphic object for every analysis
            // listed.
            for (ObjetGraphique g : graphics) {
               ObjetGraphique graph = g;
               sql = "SELECT * FROM RECORD_OBJET_POINT_DBD WHERE ID_OBJET = ? AND POS = ? ORDER BY POS";
               DbUtils.closeQuietly(pstm);
               pstm = connect.prepareStatement(sql);
               pstm.setLong(1, graph.getId());
               for (int i = 1; i <= 9; i++) {
                  pstm.setInt(2, i);
                  ResultSet rslt4 = pstm.executeQuery();
                  while (rslt4.next()) {
                     long time = rslt4.getLong("DATE_POINT");
                     if (time > 0) {
                        PointObjet point = new PointObjet();
                        point.setDate(new Date(time));
                        point.setDelta(rslt4.getDouble("DELTA"));
                        point.setYValue(rslt4.getDouble("Y"));
                        graph.addPoint(point);
                     }
                  }
               }
            }
            analysis.setGraphics(graphics);

            /* Textes */
            sql = "SELECT * FROM RECORD_PARAGRAPH_DBD WHERE ID_ANAL = ?";
            DbUtils.closeQuietly(pstm);
            pstm = connect.prepareStatement(sql);
            pstm.setLong(1, analysis.getId());
            ResultSet rslt5 = pstm.executeQuery();
            List<ParagrapheDayByDay> paragraphs = new ArrayList<>();
            while (rslt5.next()) {
               ParagrapheDayByDay para = new ParagrapheDayByDay();
               para.setTitre(rslt5.getString("TITRE"));
               para.setTexte(rslt5.getString("TEXTE"));
               para.setLangue(rslt5.getString("LANG"));
               paragraphs.add(para);
            }
            analysis.setParagraphs(paragraphs);

            // An analysis is added only after all its children have loaded. An exception ends the
            // loop, and the analyses already added are returned.
            result.add(analysis);
         }

      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la lecture des analyses DBD", e);
      } finally {
         // The main statement needs its own close call because the three-argument closeQuietly
         // covers only pstm and the connection.
         DbUtils.closeQuietly(mainPstm);
         DbUtils.closeQuietly(connect, pstm, null);
      }

      // Runs after the connection is closed, even after an error, on whatever was collected. Each
      // analysis takes the repository's Stock for the same id when one exists; otherwise it keeps
      // the Stock built from the join.
      for (Analysis analysis : result) {
         Stock stock = analysis.getStock();
         Stock bStock = StockRepository.getInstance().getStockById(stock.getId());
         if (bStock != null) {
            analysis.setStock(bStock);
         }
      }
      return result;
   }

   /**
    * Supprime une analyse.
    * @param analysisId identifiant technique de l'analyse DBD à supprimer.
    */
   public void deleteAnalysis(long analysisId) {
      String sql;
      PreparedStatement pstm = null;
      Connection connect = null;

      // Each of the five deletes runs in its own try block with its own connection. A failure on
      // one table is logged and the remaining deletes are still attempted. The header row goes
      // first, so a later failure can leave child rows whose header is gone.
      try {
         /* Analyse */
         connect = getDataSource().getConnection();
         sql = "DELETE FROM RECORD_ANALYSE_DBD WHERE ID_ANAL = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, analysisId);
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la suppression de l'analyse " + analysisId, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Niveaux d'analyse */
         connect = getDataSource().getConnection();
         sql = "DELETE FROM RECORD_RESSUP_DBD WHERE ID_ANAL = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, analysisId);
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la suppression des niveaux de l'analyse " + analysisId, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Objets graphiques */
         connect = getDataSource().getConnection();
         sql = "DELETE FROM RECORD_OBJET_DBD WHERE ID_ANAL = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, analysisId);
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la suppression des objets de l'analyse " + analysisId, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Points des objets graphiques */
         connect = getDataSource().getConnection();
         // Point rows are deleted by ID_ANAL, the column saveAnalysis fills on each point,
         // although loading looks points up by ID_OBJET.
         sql = "DELETE FROM RECORD_OBJET_POINT_DBD WHERE ID_ANAL = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, analysisId);
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la suppression des points des objets de l'analyse " + analysisId, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Textes */
         connect = getDataSource().getConnection();
         sql = "DELETE FROM RECORD_PARAGRAPH_DBD WHERE ID_ANAL = ?";
         pstm = connect.prepareStatement(sql);
         pstm.setLong(1, analysisId);
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à la suppression des textes de l'analyse " + analysisId, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

   }

   /**
    * Sauvegarde une analyse.
    * @param analyse analyse DBD à sauvegarder.
    */
   public void saveAnalysis(Analysis analyse) {
      String sql;
      PreparedStatement pstm = null;
      Connection connect = null;

      // The header insert must succeed before any child rows are written. On failure the method
      // logs and returns, and the finally block still closes the connection.
      try {
         /* Analyse */
         connect = getDataSource().getConnection();
         sql = "INSERT INTO RECORD_ANALYSE_DBD "
                 + "(ID_ANAL,DATE_ANAL,ID_STOCK_DBD,HORIZON,OPINION_CT,OPINION_MT,"
                 + "OBJECTIF,INVALID,RET_LOW,RET_HIGH,TITRE,ID_STOCK_AXIAL) "
                 + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
         pstm = connect.prepareStatement(sql);
         // n is pre-incremented, so parameters are bound as 1, 2, 3 and so on in the column order
         // of the SQL. Adding a column means inserting both its name and its setter at the
         // matching position.
         int n = 0;
         pstm.setLong(++n, analyse.getId());
         // A null date on the analysis throws here. The header row is then missing, and the
         // method returns without inserting child rows.
         pstm.setDate(++n, new java.sql.Date(analyse.getDate().getTime()));
         pstm.setInt(++n, analyse.getStockId());
         pstm.setInt(++n, analyse.getLevel());
         pstm.setInt(++n, analyse.getFlags());
         pstm.setInt(++n, analyse.getStatus());
         pstm.setDouble(++n, analyse.getPrice());
         pstm.setDouble(++n, analyse.getClose());
         pstm.setDouble(++n, analyse.getLow());
         pstm.setDouble(++n, analyse.getHigh());
         pstm.setString(++n, analyse.getComment());
         // The stock must be set, because its id fills ID_STOCK_AXIAL, the key that loadAnalysis
         // searches on.
         pstm.setLong(++n, analyse.getStock().getId());
         pstm.executeUpdate();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à l'insertion de l'analyse " + analyse, e);
         return;
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      // From here on, each child table is inserted in its own try block with its own connection. A
      // failure is logged and the next table is still written, so a partly saved analysis can
      // remain in the database.
      try {
         /* Niveaux d'analyse */
         connect = getDataSource().getConnection();
         sql = "INSERT INTO RECORD_RESSUP_DBD "
                 + "(ID_ANAL,VALUE,WIDTH,DATE_ORG,DELTA_ORG,THICK,TYPE,RANG) "
                 + "VALUES (?,?,?,?,?,?,?,?)";
         pstm = connect.prepareStatement(sql);
         for (ResSup aSupport : analyse.getSupports()) {
            int n = 0;
            pstm.setLong(++n, analyse.getId());
            pstm.setDouble(++n, aSupport.getValue());
            pstm.setDouble(++n, aSupport.getWidth());
            // A missing date is stored as 0. DATE_ORG and the other numeric columns of this insert
            // are bound with setDouble, so the millisecond count is sent as a double.
            if (aSupport.getDate() != null) {
               pstm.setDouble(++n, aSupport.getDate().getTime());
            } else {
               pstm.setDouble(++n, 0);
            }
            pstm.setDouble(++n, aSupport.getDelta());
            pstm.setDouble(++n, aSupport.isImportant() ? 1 : 0);
            pstm.setDouble(++n, aSupport.getType());
            pstm.setDouble(++n, aSupport.getRang());
            // clearParameters after addBatch keeps values from one row out of the next. An empty
            // supports list sends an empty batch.
            pstm.addBatch();
            pstm.clearParameters();
         }
         pstm.executeBatch();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à l'insertion des niveaux de l'analyse " + analyse, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Objets graphiques */
         connect = getDataSource().getConnection();
         sql = "INSERT INTO RECORD_OBJET_DBD "
                 + "(ID_ANAL,ID_OBJET,LOG,PERIODE,TYPE,"
                 + "LIBELLE,COULEUR,THICK,DASH,STYLE,INDIC) "
                 + "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
         pstm = connect.prepareStatement(sql);
         for (ObjetGraphique graph : analyse.getGraphics()) {
            int n = 0;
            pstm.setLong(++n, analyse.getId());
            pstm.setLong(++n, graph.getId());
            pstm.setInt(++n, graph.isLog() ? 1 : 0);
            // PERIODE gets 0 for daily and 1 for any other periodicity; loading ignores this
            // column.
            pstm.setInt(++n, graph.getPeriodicite().isDaily() ? 0 : 1);
            pstm.setInt(++n, graph.getType());
            pstm.setString(++n, graph.getLibelle());
            pstm.setInt(++n, graph.getStyle().getColorRGB());
            // Thickness is truncated to int, so a fractional value such as 1.5 is stored as 1.
            pstm.setInt(++n, (int) graph.getStyle().getThickness());
            pstm.setInt(++n, graph.getStyle().getDashStyle());
            pstm.setInt(++n, graph.getFontStyle());
            pstm.setString(++n, graph.getCodeIndic());
            pstm.addBatch();
            pstm.clearParameters();
         }
         pstm.executeBatch();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à l'insertion des objets de l'analyse " + analyse, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Points des objets graphiques */
         connect = getDataSource().getConnection();
         sql = "INSERT INTO RECORD_OBJET_POINT_DBD "
                 + "(ID_ANAL,ID_OBJET,POS,DATE_POINT,DELTA,Y) "
                 + "VALUES (?,?,?,?,?,?)";
         pstm = connect.prepareStatement(sql);
         for (ObjetGraphique graph : analyse.getGraphics()) {
            // POS is the list index plus one, so points are numbered from 1, and loading reads
            // back positions 1 to 9.
            for (int i = 0; i < graph.getPoints().size(); i++) {
               PointObjet point = graph.getPoints().get(i);
               int n = 0;
               pstm.setLong(++n, analyse.getId());
               pstm.setLong(++n, graph.getId());
               pstm.setInt(++n, i + 1);
               pstm.setLong(++n, point.getDate().getTime());
               pstm.setDouble(++n, point.getDelta());
               pstm.setDouble(++n, point.getYValue());
               pstm.addBatch();
               pstm.clearParameters();
            }
            // The batch runs once per object, so the points of objects handled before a failure
            // have already been sent.
            pstm.executeBatch();
         }
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à l'insertion des points des objets de l'analyse " + analyse, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

      try {
         /* Textes */
         connect = getDataSource().getConnection();
         sql = "INSERT INTO RECORD_PARAGRAPH_DBD "
                 + "(ID_ANAL,TITRE,TEXTE,LANG) "
                 + "VALUES (?,?,?,?)";
         pstm = connect.prepareStatement(sql);
         for (ParagrapheDayByDay para : analyse.getParagraphs()) {
            int n = 0;
            pstm.setLong(++n, analyse.getId());
            pstm.setString(++n, para.getTitre());
            pstm.setString(++n, para.getTexte());
            pstm.setString(++n, para.getLangue());
            pstm.addBatch();
            pstm.clearParameters();
         }
         // Paragraph rows have no position column, so their order on reload is whatever order the
         // database returns.
         pstm.executeBatch();
      } catch (Exception e) {
         logger.log(Level.SEVERE, "Erreur à l'insertion des textes de l'analyse " + analyse, e);
      } finally {
         DbUtils.closeQuietly(connect, pstm, null);
      }

   }
}
