/*
 * Reads and writes portfolios, their positions and the orders under each position in three tables:
 * PORTFOLIO, PORTFOLIO_POSITION and PORTFOLIO_ORDRE. Most methods take their own connection from
 * getDataSource(), run one or a few prepared statements, and close everything quietly in finally.
 * Failures are logged, not thrown, so callers see an empty list, null, false or an unchanged row.
 * Rows are linked by keys: a position's ID_POSITION is held in getShares(), its ID_PORTFOLIO in
 * getLots(), and an order's IDPOSITION in getParentId(). findById (through loadPositions) and
 * findPositionsByType turn stock ids into full stocks with resolveStocks, which can delete
 * positions whose stock cannot be found. Deletes run children first: orders, then positions, then
 * the portfolio row.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.StockTrade;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * getDataSource(), logger and lastInsertId come from JdbcSupport. Beyond the singleton, this class
 * keeps no fields of its own, so each call works only on the connection it opens.
 */
public class PortfolioDao extends JdbcSupport {

  /**
   * Created eagerly when the class loads.
   */
  private static final PortfolioDao INSTANCE = new PortfolioDao();

  /**
   * Always returns the same instance.
   */
  public static PortfolioDao getInstance() {
    return INSTANCE;
  }

  /**
   * Lists every portfolio ordered by ID, as Portfolio objects typed as Portfolio2. Positions are
   * not loaded, unlike findById. If a failure happens partway through, the rows read so far are
   * still returned.
   */
  public List<Portfolio2> findAll() {
    PreparedStatement st  = null;
    Connection        con = null;
    List<Portfolio2> portefeuilles = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO ORDER BY ID");
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Portfolio p = new Portfolio();
        p.setId(rs.getInt("ID"));
        p.setNom(rs.getString("NOM"));
        p.setType(rs.getString("TYPE"));
        p.setRefBrokerFees(rs.getString("TYPEFEES"));
        portefeuilles.add(p);
      }
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de récupérer les portefeuilles", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return portefeuilles;
  }

  /**
   * Uses the same mapping as findAll, filtered on TYPE. JDBC column labels are case-insensitive,
   * so "Nom" reads the same column as "NOM" in the other finders.
   */
  public List<Portfolio> findByType(String type) {
    PreparedStatement st  = null;
    Connection        con = null;
    List<Portfolio>   p = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO WHERE TYPE = ? ORDER BY ID");
      st.setString(1, type);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Portfolio ptf = new Portfolio();
        ptf.setNom(rs.getString("Nom"));
        ptf.setId(rs.getInt("ID"));
        ptf.setType(rs.getString("TYPE"));
        ptf.setRefBrokerFees(rs.getString("TYPEFEES"));
        p.add(ptf);
      }
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de récupérer les portefeuilles de type "+type, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return p;
  }

  /**
   * Only the first matching row is used. The connection is closed before loadPositions runs,
   * because that method opens its own connections.
   */
  public Portfolio findById(int id) {
    PreparedStatement st  = null;
    Connection        con = null;
    Portfolio         p   = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO WHERE ID = ?");
      st.setInt(1, id);
      ResultSet rs = st.executeQuery();
      if (rs.next()) {
        p = new Portfolio();
        p.setId(rs.getInt("ID"));
        p.setNom(rs.getString("NOM"));
        p.setType(rs.getString("TYPE"));
        p.setRefBrokerFees(rs.getString("TYPEFEES"));
      }
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de récupérer le portefeuille "+id, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    // Positions, the cash position and all orders are loaded only when a row was found; a missing
    // id returns null without touching the position tables.
    if (p != null) {
      loadPositions(p);
    }
    return p;
  }

  /**
   * Returns the first portfolio whose NOM equals the argument, or null. Unlike findById, it leaves
   * positions unloaded, so callers who need them must go through findById with the returned id.
   */
  public Portfolio findByName(String nom) {
    PreparedStatement st  = null;
    Connection        con = null;
    Portfolio p = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO WHERE NOM = ?");
      st.setString(1, nom);
      ResultSet rs = st.executeQuery();
      if (rs.next()) {
        p = new Portfolio();
        p.setId(rs.getInt("ID"));
        p.setNom(rs.getString("NOM"));
        p.setType(rs.getString("TYPE"));
        p.setRefBrokerFees(rs.getString("TYPEFEES"));
      }
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de récupérer le portefeuille '"+nom+"'", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return p;
  }

  public boolean existsWithRefBrokerFees(String ref) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO WHERE TYPEFEES = ?");
      st.setString(1, ref);
      ResultSet rs = st.executeQuery();
      // The early return still runs finally, so the connection is closed. A database error also
      // ends in false, so false does not prove the reference is unused.
      return rs.next();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de déterminer si le tarif "+ref+" est utilisé", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return false;
  }

  /**
   * Writes only the name column, keyed by p.getId(). The Portfolio object keeps its old name, so
   * callers must update it themselves.
   */
  public void rename(Portfolio p, String nom) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO SET Nom = ? WHERE ID = ? ");
      st.setString(1, nom);
      st.setInt(2, p.getId());
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de renommer le portefeuille '"+nom+"'", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * TYPEFEES is not in the column list, so a new row gets whatever the column default is until
   * update or updateRefBrokerFees sets it.
   */
  public void insert(Portfolio p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("INSERT INTO PORTFOLIO (NOM,TYPE) VALUES (?,?)");
      st.setString(1, p.getNom());
      st.setString(2, p.getType());
      st.executeUpdate();
      // The insert statement is closed first; the new key is then read on the same connection that
      // ran the insert.
      st.close();
      // If any earlier step throws, this is skipped and p keeps its previous id.
      p.setId(lastInsertId(con));
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible d'ajouter le portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Writes name, type and fee reference in one statement keyed by ID. The counter i fixes the
   * parameter order, so any column added to the SQL must be bound in the same sequence.
   */
  public void update(Portfolio2 p) {
    PreparedStatement st = null;
    Connection       con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO SET NOM = ?, TYPE = ?, TYPEFEES = ? WHERE ID = ?");
      int i = 1;
      st.setString(i++, p.getNom());
      st.setString(i++, p.getType());
      // The argument must actually be a Portfolio. Any other Portfolio2 raises
      // ClassCastException, which is logged and leaves the row unchanged.
      st.setString(i++, ((Portfolio) p).getRefBrokerFees());
      st.setInt(i, p.getId());
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier le portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Changes the primary key of the row found by p.getId() to id. This method does not touch
   * PORTFOLIO_POSITION, and p.getId() is not changed on the object.
   */
  public void updateId(Portfolio p, int id) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO SET ID = ? WHERE ID = ?");
      st.setInt(1, id);
      st.setInt(2, p.getId());
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier l'identifiant du portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Writes only TYPEFEES for this portfolio, leaving name and type as stored.
   */
  public void updateRefBrokerFees(Portfolio p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO SET TYPEFEES = ? WHERE ID = ?");
      st.setString(1, p.getRefBrokerFees());
      st.setInt(2, p.getId());
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier les frais de courtage du portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Renames a fee reference across every portfolio that uses it, in one statement. For example,
   * oldName "A" and newName "B" turn every TYPEFEES "A" row into "B" and leave other rows alone.
   * Matching no rows is not an error.
   */
  public void replaceRefBrokerFees(String oldName, String newName) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO SET TYPEFEES = ? WHERE TYPEFEES = ?");
      st.setString(1, newName);
      st.setString(2, oldName);
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier les frais de courtage du portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Deletes children before the parent: the orders of each position, then all positions of the
   * portfolio, then the PORTFOLIO row. Each step runs on its own connection and logs its own
   * failure, so later steps still run after an earlier one fails.
   */
  public void delete(Portfolio2 p) {
    // tertiarySortMode lets every row through the open/closed filter. The listing also runs
    // resolveStocks, which may itself delete positions whose stock cannot be found, along with
    // their orders.
    List<Position2> positions = findPositionsByType(p, Position2.tertiarySortMode);
    for (Position2 pos : positions) {
      deleteOrdersByPosition(pos);
    }
    // Removes every position row of the portfolio in one statement, including any the listing
    // above did not return.
    deletePositionsByPortfolio(p);

    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      // The portfolio row is matched by ID, so only this portfolio is removed.
      st = con.prepareStatement("DELETE FROM PORTFOLIO WHERE ID = ?");
      st.setInt(1, p.getId());
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible du supprimer le portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Removes portfolio rows only; positions and orders are cleared separately by deleteAllPositions
   * and deleteAllOrders.
   */
  public void deleteAll() {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO");
      st.executeUpdate();
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer tous les portefeuilles", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Positions
  // -------------------------------------------------------------------------------------------------------------------
  public List<Position2> findPositionsByType(Portfolio2 p, int filter) {
    // Returns the positions of p chosen by filter, ordered by ID_POSITION, with stocks resolved.
    // When the platform is not global, the cash position is appended at the end.
    PreparedStatement st  = null;
    Connection        con = null;
    List<Position2>    list = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? ORDER BY ID_POSITION");
      st.setInt(1, p.getId());
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        boolean open = rs.getBoolean("OPEN");
        // Traced: a row with OPEN true passes only with defaultSortMode, a row with OPEN false
        // passes only with secondarySortMode, and tertiarySortMode passes both. With rows
        // (position 1, OPEN true) and (position 2, OPEN false) and secondarySortMode, only
        // position 2 is kept.
        if ((open && filter == Position2.defaultSortMode) ||(!open && filter == Position2.secondarySortMode) || filter == Position2.tertiarySortMode) {
          Position2 ptf = new Position2();
          // The OPEN column is stored through setClosed. insertPosition and updatePosition write
          // isClosed() back into OPEN, so the flag round-trips unchanged.
          ptf.setClosed(open);
          // getLots() holds the portfolio key and getShares() holds the position key. Delete,
          // update and order lookups use getShares() as ID_POSITION.
          ptf.setLots(rs.getInt("ID_PORTFOLIO"));
          ptf.setShares(rs.getInt("ID_POSITION"));
          // Only the id is set here; resolveStocks swaps in the full stock after the connection is
          // closed.
          Stock s = new Stock();
          s.setId(rs.getLong("id_stock"));
          ptf.setStock(s);
          // The date columns hold epoch milliseconds. A NULL column reads as 0 and gives the epoch
          // date, not null.
          ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
          ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
          ptf.setKind(rs.getInt("TYPE"));
          ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
          ptf.setCost(rs.getDouble("TARGETLT"));
          ptf.setMarketValue(rs.getDouble("TARGETMT"));
          ptf.setProfit(rs.getDouble("TARGETCT"));
          ptf.setFee(rs.getDouble("STOPVAL"));
          ptf.setHedged(rs.getBoolean("STOPSTATE"));
          ptf.setComment(rs.getString("NOTA"));
          // type 1 is the cash position, read separately below
          if (ptf.getKind() != 1) {
            list.add(ptf);
          }
        }
      }
    } catch (Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire les positions du portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    // This runs before the cash row is added. The cash position gets no stock, and resolveStocks
    // reads getStock().getId() on every entry.
    resolveStocks(list);
    // A second query fetches the cash row (TYPE 1). It is added regardless of filter and of its
    // OPEN value, and only the first such row is used.
    if (!PlatformInfo.isGlobal()) {
      try {
        // con and st are reassigned after the finally above closed them; the finally below closes
        // the new ones.
        con = getDataSource().getConnection();
        st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? AND TYPE = ?");
        st.setInt(1, p.getId());
        st.setInt(2, 1);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
          Position2 ptf = new Position2();
          ptf.setClosed(rs.getBoolean("OPEN"));
          ptf.setLots(rs.getInt("ID_PORTFOLIO"));
          ptf.setShares(rs.getInt("ID_POSITION"));
          ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
          ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
          ptf.setKind(rs.getInt("TYPE"));
          ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
          list.add(ptf);
        }
      } catch (Exception t) {
        logger.log(Level.SEVERE, "Impossible de lire la position de trésorerie du portefeuille "+p.getId(), t);
      } finally {
        DbUtils.closeQuietly(con, st, null);
      }
    }
    return list;
  }

  /**
   * Replaces each placeholder Stock (id only) with the full stock, trying StockRepository first
   * and CaltarexInstrumentCache second. Positions whose stock is found in neither are removed from
   * the caller's list and permanently deleted, together with their orders.
   */
  private void resolveStocks(List<Position2> positions) {
    // Misses are collected here and handled after the loop, so the loop itself only removes
    // entries.
    List<Position2> keys = new ArrayList<>();
    for (Iterator<Position2> it = positions.iterator(); it.hasNext();) {
      Position2 m = it.next();
      // getStock() must be non-null for every entry, which is why callers keep cash positions out
      // of the list.
      long idValeur = m.getStock().getId();
      Stock s = StockRepository.getInstance().getStockById(idValeur);
      if (s != null) {
        m.setStock(s);
      } else {
        s = CaltarexInstrumentCache.getInstance().getStock(idValeur);
        if (s != null) {
          m.setStock(s);
        } else {
          keys.add(m);
          // Removal goes through the iterator; calling positions.remove inside this loop would
          // make ArrayList throw ConcurrentModificationException.
          it.remove();
        }
      }
    }
    // Orders are deleted before the position row, the same child-before-parent order that delete
    // uses.
    for (Position2 m : keys) {
      logger.warning("Delete position "+m.getShares()+" du portefeuille car stock "+m.getStock().getId()+" null");
      deleteOrdersByPosition(m);
      deletePosition(m);
    }
  }

  /**
   * Returns the positions of one portfolio on one stock, ordered by ID_POSITION. The caller's
   * Stock object is attached as is, so no resolveStocks lookup or deletion happens here.
   */
  public List<Position2> findPositionsByStock(int idPtf, Stock e) {
    PreparedStatement st  = null;
    Connection        con = null;
    List<Position2> p = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? AND ID_STOCK = ? ORDER BY ID_POSITION");
      st.setInt(1, idPtf);
      st.setLong(2, e.getId());
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Position2 ptf = new Position2();
        ptf.setClosed(rs.getBoolean("OPEN"));
        ptf.setLots(rs.getInt("ID_PORTFOLIO"));
        ptf.setShares(rs.getInt("ID_POSITION"));
        ptf.setStock(e);
        ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
        ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
        ptf.setKind(rs.getInt("TYPE"));
        ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
        ptf.setCost(rs.getDouble("TARGETLT"));
        ptf.setMarketValue(rs.getDouble("TARGETMT"));
        ptf.setProfit(rs.getDouble("TARGETCT"));
        ptf.setFee(rs.getDouble("STOPVAL"));
        ptf.setHedged(rs.getBoolean("STOPSTATE"));
        ptf.setComment(rs.getString("NOTA"));
        p.add(ptf);
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire la position sur "+e+" du portefeuille "+idPtf, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return p;
  }

  /**
   * Checks across all portfolios. The early return still closes through finally, and a database
   * error yields false.
   */
  public boolean hasPositionsForStock(Stock e) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_STOCK = ?");
      st.setLong(1, e.getId());
      ResultSet rs = st.executeQuery();
      if (rs.next()) {
        return true;
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de déterminer si un portefeuille contient la valeur "+e, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return false;
  }

  /**
   * Reads every position of every portfolio, cash rows included, and leaves each stock as an
   * id-only placeholder. It never calls resolveStocks, so, unlike findPositionsByType, it never
   * deletes anything.
   */
  public List<Position2> findAllPositions() {
    PreparedStatement st  = null;
    Connection        con = null;
    List<Position2> positions = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION ORDER BY ID_POSITION");
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Position2 ptf = new Position2();
        ptf.setClosed(rs.getBoolean("OPEN"));
        ptf.setLots(rs.getInt("ID_PORTFOLIO"));
        ptf.setShares(rs.getInt("ID_POSITION"));
        Stock s = new Stock();
        s.setId(rs.getLong("ID_STOCK"));
        ptf.setStock(s);
        ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
        ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
        ptf.setKind(rs.getInt("TYPE"));
        ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
        ptf.setCost(rs.getDouble("TARGETLT"));
        ptf.setMarketValue(rs.getDouble("TARGETMT"));
        ptf.setProfit(rs.getDouble("TARGETCT"));
        ptf.setFee(rs.getDouble("STOPVAL"));
        ptf.setHedged(rs.getBoolean("STOPSTATE"));
        ptf.setComment(rs.getString("NOTA"));
        positions.add(ptf);
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire les positions de tous les portefeuilles", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return positions;
  }

  /**
   * Works in two passes. The first joins STOCK, so it finds only positions whose ID_STOCK matches
   * a stock row. The second runs only if the first found nothing, and accepts the row only when
   * TYPE is 1, the cash position. A non-cash position with no matching stock row therefore yields
   * null.
   */
  public Position2 findPositionById(int id) {
    PreparedStatement st  = null;
    Connection        con = null;
    Position2 p = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION INNER JOIN STOCK ON PORTFOLIO_POSITION.ID_STOCK = STOCK.ID_STOCK WHERE ID_POSITION = ?");
      st.setInt(1, id);
      ResultSet rs = st.executeQuery();
      if (rs.next()) {
        p = new Position2();
        p.setClosed(rs.getBoolean("OPEN"));
        p.setLots(rs.getInt("ID_PORTFOLIO"));
        p.setShares(rs.getInt("ID_POSITION"));
        p.setFirstDate(new Date(rs.getLong("DATEOPEN")));
        p.setLastDate(new Date(rs.getLong("DATECLOSE")));
        p.setKind(rs.getInt("TYPE"));
        if (p.getKind() != 1) {
          // The stock is built from the STOCK columns of the same joined row.
          p.setStock(StockMapper.getInstance().handle(rs));
        }
        p.setValueDate(new Date(rs.getLong("DATEUPDATE")));
        p.setCost(rs.getDouble("TARGETLT"));
        p.setMarketValue(rs.getDouble("TARGETMT"));
        p.setProfit(rs.getDouble("TARGETCT"));
        p.setFee(rs.getDouble("STOPVAL"));
        p.setHedged(rs.getBoolean("STOPSTATE"));
        p.setComment(rs.getString("NOTA"));
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire la position "+id, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    // p is also null when the first query threw, so an error there leads to this retry as well.
    if (p == null) {
      try {
        con = getDataSource().getConnection();
        st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_POSITION = ?");
        st.setInt(1, id);
        ResultSet rs = st.executeQuery();
        if (rs.next() && rs.getInt("TYPE") == 1) {
          p = new Position2();
          p.setClosed(rs.getBoolean("OPEN"));
          p.setLots(rs.getInt("ID_PORTFOLIO"));
          p.setShares(rs.getInt("ID_POSITION"));
          p.setFirstDate(new Date(rs.getLong("DATEOPEN")));
          p.setLastDate(new Date(rs.getLong("DATECLOSE")));
          p.setKind(1);
          p.setValueDate(new Date(rs.getLong("DATEUPDATE")));
        }
      } catch(Exception t) {
        logger.log(Level.SEVERE, "Impossible de lire la position de trésorerie "+id, t);
      } finally {
        DbUtils.closeQuietly(con, st, null);
      }
    }
    return p;
  }

  /**
   * Inserts a new row and stores the generated key in p through setShares. The 13 placeholders are
   * bound in the column order of the INSERT.
   */
  public void insertPosition(Position2 p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("INSERT INTO PORTFOLIO_POSITION "
                                  + "(ID_PORTFOLIO,ID_STOCK,OPEN,"
                                  + "DATEOPEN,DATECLOSE,TYPE,DATEUPDATE,"
                                  + "STOPVAL,STOPSTATE,"
                                  + "TARGETLT,TARGETMT,TARGETCT,NOTA) "
                                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
      int i = 1;
      st.setInt(i++, p.getLots());
      // A position without a stock, such as the cash position, stores NULL in ID_STOCK.
      if (p.getStock() != null) {
        st.setLong(i++, p.getStock().getId());
      } else {
        st.setNull(i++, Types.NUMERIC);
      }
      st.setBoolean(i++, p.isClosed()); // open
      // All three dates must be non-null: getTime() on null throws before executeUpdate, which is
      // logged, and no row is inserted.
      st.setLong(i++, p.getFirstDate().getTime());
      st.setLong(i++, p.getLastDate().getTime());
      st.setInt(i++, p.getKind());
      st.setLong(i++, p.getValueDate().getTime());
      // From here the mapping is: fee to STOPVAL, hedged to STOPSTATE, cost to TARGETLT, market
      // value to TARGETMT and profit to TARGETCT. These are the same pairs the finders read back.
      st.setDouble(i++, p.getFee());
      st.setBoolean(i++, p.isHedged());
      st.setDouble(i++, p.getCost());
      st.setDouble(i++, p.getMarketValue());
      st.setDouble(i++, p.getProfit());
      st.setString(i, p.getComment());
      st.executeUpdate();
      // This is reached only after a successful insert; on failure p keeps its old key.
      p.setShares(lastInsertId(con));
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible d'ajouter la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Rekeys one position from p.getShares() to id. This method does not touch PORTFOLIO_ORDRE,
   * whose IDPOSITION values still hold the old key, and p itself keeps the old key.
   */
  public void updatePositionId(Position2 p, int id) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO_POSITION SET ID_POSITION = ? WHERE ID_POSITION = ?");
      st.setInt(1, id);
      st.setInt(2, p.getShares());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier l'identifiant de la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Rewrites every mutable column of the row whose ID_POSITION equals p.getShares(). ID_PORTFOLIO
   * and ID_STOCK are not in the SET list, so this method cannot move a position to another
   * portfolio or stock.
   */
  public void updatePosition(Position2 p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO_POSITION SET OPEN = ?,"
                                  + "DATEOPEN = ?,DATECLOSE = ?,TYPE = ?,"
                                  + "DATEUPDATE = ?,"
                                  + "STOPVAL = ?,STOPSTATE = ?,"
                                  + "TARGETLT = ?,TARGETMT = ?,TARGETCT = ?,NOTA = ? "
                                  + "WHERE ID_POSITION = ?");
      int i = 1;
      st.setBoolean(i++, p.isClosed());
      st.setLong(i++, p.getFirstDate().getTime());
      st.setLong(i++, p.getLastDate().getTime());
      st.setInt(i++, p.getKind());
      st.setLong(i++, p.getValueDate().getTime());
      st.setDouble(i++, p.getFee());
      st.setBoolean(i++, p.isHedged());
      st.setDouble(i++, p.getCost());
      st.setDouble(i++, p.getMarketValue());
      st.setDouble(i++, p.getProfit());
      st.setString(i++, p.getComment());
      // The twelfth parameter is the key in the WHERE clause.
      st.setInt(i, p.getShares());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Deletes only the position row. Its orders are left to deleteOrdersByPosition, which
   * resolveStocks and delete call first.
   */
  public void deletePosition(Position2 p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_POSITION WHERE ID_POSITION = ?");
      st.setInt(1, p.getShares());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * The orders of these positions are not deleted here; delete removes them before calling this.
   */
  public void deletePositionsByPortfolio(Portfolio2 p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? ");
      st.setInt(1, p.getId());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer les positions du portefeuille", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Empties PORTFOLIO_POSITION only; orders and portfolio rows are left as they are.
   */
  public void deleteAllPositions() {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_POSITION");
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer toutes les positions", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Ordres - trades
  // -------------------------------------------------------------------------------------------------------------------
  public List<PortfolioOperation> findOrders(Position2 position) {
    // Loads the orders of one position by its getShares() key, in IDORDRE order. Each order gets
    // the position's stock object, so stocks should be resolved before this is called.
    PreparedStatement st  = null;
    Connection        con = null;
    List<PortfolioOperation> ordres = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_ORDRE WHERE IDPOSITION = ? "
                                  + "ORDER BY IDORDRE");
      st.setInt(1, position.getShares());
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        PortfolioOperation o = new PortfolioOperation();
        o.setStock(position.getStock());
        o.setSequence(rs.getInt("IDORDRE"));
        // parentId carries the owning ID_POSITION; insertOrder writes it back into IDPOSITION.
        o.setParentId(rs.getInt("IDPOSITION"));
        o.setKind(rs.getInt("TYPE"));
        o.setDate(new Date(rs.getLong("DATEORDRE")));
        o.setPrice(rs.getDouble("PRIX"));
        o.setQuantity(rs.getDouble("QTY"));
        o.setBrokerage(rs.getDouble("FRAIS"));
        o.setExposure(rs.getDouble("CHANGERATE"));
        o.setAccrual(rs.getDouble("PLUSVALUE"));
        o.setTax(rs.getDouble("FRCRD"));
        o.setStampDuty(rs.getDouble("FRREP"));
        o.setOtherFees(rs.getDouble("FRTAX"));
        o.setLabel(rs.getString("REFERENCE"));
        ordres.add(o);
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire les ordres de la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return ordres;
  }

  /**
   * Collects StockTrade rows for each position in list order, using one connection for the whole
   * loop. A null list gives an empty result. An exception stops the loop and returns the trades
   * collected so far.
   */
  public List<StockTrade> findOrdersForPositions(List<Position2> positions) {
    PreparedStatement st  = null;
    Connection        con = null;
    List<StockTrade> list = new ArrayList<>();
    if (positions == null) {
      return list;
    }
    try {
      con = getDataSource().getConnection();
      // i stays 1 throughout, because each statement has a single placeholder.
      int i = 1;
      for (Position2 p : positions) {
        // SELECT * over the join returns the columns of both tables. For a name present in both,
        // such as TYPE, JDBC getters by label return the first matching column, which is the
        // PORTFOLIO_ORDRE one since that table is listed first.
        st = con.prepareStatement("SELECT * FROM PORTFOLIO_ORDRE INNER JOIN PORTFOLIO_POSITION "
                                    + "ON PORTFOLIO_ORDRE.IDPOSITION = PORTFOLIO_POSITION.ID_POSITION "
                                    + "WHERE IDPOSITION = ?");
        st.setInt(i, p.getShares());
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
          StockTrade o = new StockTrade();
          o.setSequence(rs.getInt("IDORDRE"));
          o.setParentId(rs.getInt("IDPOSITION"));
          o.setKind(rs.getInt("TYPE"));
          o.setDate(new Date(rs.getLong("DATEORDRE")));
          o.setPrice(rs.getDouble("PRIX"));
          o.setQuantity(rs.getDouble("QTY"));
          o.setBrokerage(rs.getDouble("FRAIS"));
          o.setExposure(rs.getDouble("CHANGERATE"));
          o.setAccrual(rs.getDouble("PLUSVALUE"));
          o.setTax(rs.getDouble("FRCRD"));
          o.setStampDuty(rs.getDouble("FRREP"));
          o.setOtherFees(rs.getDouble("FRTAX"));
          o.setLabel(rs.getString("REFERENCE"));
          o.setStock(p.getStock());
          list.add(o);
        }
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire les ordres des positions", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return list;
  }

  /**
   * Runs the same query as findOrdersForPositions, but the date filter is applied in Java after
   * each row is read.
   */
  public List<StockTrade> findOrdersBetween(List<Position2> positions, Date start, Date end) {
    PreparedStatement st  = null;
    Connection        con = null;
    List<StockTrade> list = new ArrayList<>();
    if (positions == null) {
      return list;
    }
    try {
      con = getDataSource().getConnection();
      int i = 1;
      for (Position2 p : positions) {
        st = con.prepareStatement("SELECT * FROM PORTFOLIO_ORDRE INNER JOIN PORTFOLIO_POSITION "
                                    + "ON PORTFOLIO_ORDRE.IDPOSITION = PORTFOLIO_POSITION.ID_POSITION "
                                    + "WHERE IDPOSITION = ?");
        st.setInt(i, p.getShares());
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
          long time = rs.getLong("DATEORDRE");
          // Both bounds are inclusive. With start at 1000 ms and end at 2000 ms, orders at 1000
          // and 2000 are kept and one at 2001 is skipped. A null start or end throws on the first
          // row read, which is logged and returns the empty list.
          if (time >= start.getTime() && time <= end.getTime()) {
            StockTrade o = new StockTrade();
            o.setSequence(rs.getInt("IDORDRE"));
            o.setParentId(rs.getInt("IDPOSITION"));
            o.setKind(rs.getInt("TYPE"));
            o.setDate(new Date(time));
            o.setPrice(rs.getDouble("PRIX"));
            o.setQuantity(rs.getDouble("QTY"));
            o.setBrokerage(rs.getDouble("FRAIS"));
            o.setExposure(rs.getDouble("CHANGERATE"));
            o.setAccrual(rs.getDouble("PLUSVALUE"));
            o.setTax(rs.getDouble("FRCRD"));
            o.setStampDuty(rs.getDouble("FRREP"));
            o.setOtherFees(rs.getDouble("FRTAX"));
            o.setLabel(rs.getString("REFERENCE"));
            o.setStock(p.getStock());
            list.add(o);
          }
        }
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire les ordres des positions du "+start+" au "+end, t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return list;
  }

  /**
   * Reads every order of every position, with no stock attached and no join, so orders whose
   * position row is gone still appear.
   */
  public List<StockTrade> findAllOrders() {
    PreparedStatement st  = null;
    Connection        con = null;
    List<StockTrade> orders = new ArrayList<>();
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_ORDRE ORDER BY IDORDRE");
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        StockTrade st1 = new StockTrade();
        st1.setSequence(rs.getInt("IDORDRE"));
        st1.setParentId(rs.getInt("IDPOSITION"));
        st1.setKind(rs.getInt("TYPE"));
        st1.setDate(new Date(rs.getLong("DATEORDRE")));
        st1.setPrice(rs.getDouble("PRIX"));
        st1.setQuantity(rs.getDouble("QTY"));
        st1.setBrokerage(rs.getDouble("FRAIS"));
        st1.setExposure(rs.getDouble("CHANGERATE"));
        st1.setAccrual(rs.getDouble("PLUSVALUE"));
        st1.setTax(rs.getDouble("FRCRD"));
        st1.setStampDuty(rs.getDouble("FRREP"));
        st1.setOtherFees(rs.getDouble("FRTAX"));
        st1.setLabel(rs.getString("REFERENCE"));
        orders.add(st1);
      }
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de lire tous les ordres", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
    return orders;
  }

  /**
   * o.getParentId() must hold the owning position's ID_POSITION, that is, its getShares(). The
   * generated IDORDRE is stored back through setSequence; on failure the sequence keeps its old
   * value.
   */
  public void insertOrder(PortfolioOperation o) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("INSERT INTO PORTFOLIO_ORDRE "
                                  + "(IDPOSITION,TYPE,DATEORDRE,PRIX,QTY,FRAIS,CHANGERATE,PLUSVALUE,FRCRD,FRREP,FRTAX,REFERENCE) "
                                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
      int i = 1;
      st.setInt(i++, o.getParentId());
      st.setInt(i++, o.getKind());
      st.setLong(i++, o.getDate().getTime());
      st.setDouble(i++, o.getPrice());
      st.setDouble(i++, o.getQuantity());
      st.setDouble(i++, o.getBrokerage());
      st.setDouble(i++, o.getExposure());
      st.setDouble(i++, o.getAccrual());
      st.setDouble(i++, o.getTax());
      st.setDouble(i++, o.getStampDuty());
      st.setDouble(i++, o.getOtherFees());
      st.setString(i, o.getLabel());
      st.executeUpdate();
      o.setSequence(lastInsertId(con));
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible d'ajouter un ordre", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Rekeys the row found by o.getSequence(); o keeps the old sequence afterwards.
   */
  public void updateOrderId(PortfolioOperation o, int id) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO_ORDRE SET IDORDRE = ? WHERE IDORDRE = ?");
      st.setInt(1, id);
      st.setInt(2, o.getSequence());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier l'identifiant de l'ordre", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * IDPOSITION is not in the SET list, so an order stays under its position. Parameters 1 to 11
   * follow the SET order, and the twelfth is the key.
   */
  public void updateOrder(PortfolioOperation o) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("UPDATE PORTFOLIO_ORDRE SET "
                                  + "TYPE = ?, DATEORDRE = ?, PRIX = ?, QTY = ?,"
                                  + "FRAIS = ?, CHANGERATE = ?, PLUSVALUE = ?, FRCRD = ?, FRREP = ?, FRTAX = ?, REFERENCE = ? "
                                  + "WHERE IDORDRE = ?");
      int i = 1;
      st.setInt(i++, o.getKind());
      st.setLong(i++, o.getDate().getTime());
      st.setDouble(i++, o.getPrice());
      st.setDouble(i++, o.getQuantity());
      st.setDouble(i++, o.getBrokerage());
      st.setDouble(i++, o.getExposure());
      st.setDouble(i++, o.getAccrual());
      st.setDouble(i++, o.getTax());
      st.setDouble(i++, o.getStampDuty());
      st.setDouble(i++, o.getOtherFees());
      st.setString(i++, o.getLabel());
      st.setInt(i, o.getSequence());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de modifier l'ordre", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Deletes one order by its IDORDRE, held in getSequence().
   */
  public void deleteOrder(PortfolioOperation o) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_ORDRE WHERE IDORDRE = ?");
      st.setInt(1, o.getSequence());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer l'ordre", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Removes every order whose IDPOSITION equals p.getShares(). delete and resolveStocks run it
   * before deleting the position row.
   */
  public void deleteOrdersByPosition(Position2 p) {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_ORDRE WHERE IDPOSITION = ?");
      st.setInt(1, p.getShares());
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer les ordres de la position", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Empties PORTFOLIO_ORDRE only; positions and portfolios are left as they are.
   */
  public void deleteAllOrders() {
    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      st = con.prepareStatement("DELETE FROM PORTFOLIO_ORDRE");
      st.executeUpdate();
    } catch(Exception t) {
      logger.log(Level.SEVERE, "Impossible de supprimer tous les ordres", t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Fills p in three phases. First, on one connection, it reads the non-cash rows into open and
   * closed lists, adds the cash row when the platform is not global, and loads the cash orders.
   * Then, with that connection closed, resolveStocks fixes or drops positions. Last, a new
   * connection loads orders for the positions that survived. Only SQLException is caught here.
   */
  private void loadPositions(Portfolio p) {
    List<Position2> open   = new ArrayList<>();
    List<Position2> closed = new ArrayList<>();

    PreparedStatement st  = null;
    Connection        con = null;
    try {
      con = getDataSource().getConnection();
      // DATEOPEN DESC puts the newest positions first, unlike the ID_POSITION order the other
      // finders use.
      st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? ORDER BY DATEOPEN DESC");
      st.setInt(1, p.getId());
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        // b is the OPEN column: true sends the position to open, false sends it to closed, and the
        // same value goes into setClosed.
        boolean b = rs.getBoolean("OPEN");
        Position2 ptf = new Position2();
        ptf.setClosed(b);
        ptf.setShares(rs.getInt("ID_POSITION"));
        // Each position takes the portfolio's currency.
        ptf.setCurrency(p.getDevise());
        Stock s = new Stock();
        s.setId(rs.getLong("id_stock"));
        ptf.setStock(s);
        ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
        ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
        ptf.setKind(rs.getInt("TYPE"));
        ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
        ptf.setCost(rs.getDouble("TARGETLT"));
        ptf.setMarketValue(rs.getDouble("TARGETMT"));
        ptf.setProfit(rs.getDouble("TARGETCT"));
        ptf.setFee(rs.getDouble("STOPVAL"));
        ptf.setHedged(rs.getBoolean("STOPSTATE"));
        ptf.setComment(rs.getString("NOTA"));
        if (ptf.getKind() != 1) {
          if (b) {
            open.add(ptf);
          } else {
            closed.add(ptf);
          }
        }
      }
      // The first statement is closed before st is reassigned to the cash query, leaving only the
      // last statement for the finally to close.
      st.close();
      // These lists are handed over before resolveStocks runs, and resolveStocks later removes
      // entries from these same list objects.
      p.setOpenPositions(open);
      p.setClosedPositions(closed);

      if (!PlatformInfo.isGlobal()) {
        st = con.prepareStatement("SELECT * FROM PORTFOLIO_POSITION WHERE ID_PORTFOLIO = ? AND TYPE = ?");
        st.setInt(1, p.getId());
        st.setInt(2, 1);
        rs = st.executeQuery();
        if (rs.next()) {
          Position2 ptf = new Position2();
          ptf.setClosed(rs.getBoolean("OPEN"));
          ptf.setShares(rs.getInt("ID_POSITION"));
          ptf.setCurrency(p.getDevise());
          ptf.setFirstDate(new Date(rs.getLong("DATEOPEN")));
          ptf.setLastDate(new Date(rs.getLong("DATECLOSE")));
          ptf.setKind(rs.getInt("TYPE"));
          ptf.setValueDate(new Date(rs.getLong("DATEUPDATE")));
          p.addCashPosition(ptf);
        }
        st.close();
      }
      // The cash position's orders are loaded here, on the first connection, because the lists
      // resolved below never contain it.
      Position2 c = p.getCashPosition();
      if (c != null) {
        loadOrders(con, c);
      }
    } catch (SQLException t) {
      logger.log(Level.SEVERE, "Impossible ajouter les positions dans le portefeuille "+p.getNom(), t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }

    // Resolution runs before orders load, so each order copies the full stock through
    // x.getStock(), and positions that were dropped get no query.
    resolveStocks(open);
    resolveStocks(closed);

    try {
      // One connection serves every loadOrders call. A failure stops the remaining loads, and
      // positions already done keep their trades.
      con = getDataSource().getConnection();
      for (Position2 x : open) {
        loadOrders(con, x);
      }
      for (Position2 x : closed) {
        loadOrders(con, x);
      }
    } catch (SQLException t) {
      logger.log(Level.SEVERE, "Impossible ajouter les ordres dans les positions "+p.getNom(), t);
    } finally {
      DbUtils.closeQuietly(con, st, null);
    }
  }

  /**
   * Replaces x's trades with its orders in IDORDRE order, using the caller's connection, which it
   * leaves open. SQLException propagates to the caller's catch.
   */
  private void loadOrders(Connection con, Position2 x) throws SQLException {
    List<PortfolioOperation> ords = new ArrayList<>();
    PreparedStatement st = con.prepareStatement("SELECT * FROM PORTFOLIO_ORDRE WHERE IDPOSITION = ? ORDER BY IDORDRE");
    st.setInt(1, x.getShares());
    ResultSet rs = st.executeQuery();
    while (rs.next()) {
      PortfolioOperation o = new PortfolioOperation();
      o.setStock(x.getStock());
      o.setSequence(rs.getInt("IDORDRE"));
      o.setParentId(rs.getInt("IDPOSITION"));
      o.setKind(rs.getInt("TYPE"));
      o.setDate(new Date(rs.getLong("DATEORDRE")));
      o.setPrice(rs.getDouble("PRIX"));
      o.setQuantity(rs.getDouble("QTY"));
      o.setBrokerage(rs.getDouble("FRAIS"));
      o.setExposure(rs.getDouble("CHANGERATE"));
      o.setAccrual(rs.getDouble("PLUSVALUE"));
      o.setTax(rs.getDouble("FRCRD"));
      o.setStampDuty(rs.getDouble("FRREP"));
      o.setOtherFees(rs.getDouble("FRTAX"));
      o.setLabel(rs.getString("REFERENCE"));
      ords.add(o);
    }
    x.setTrades(ords);
    st.close();
  }

}
