/*
 * Singleton JDBC repository for stocks held in STOCK, their external identifiers in STOCK_IDENT
 * and their index membership in STOCK_INDICE. Most methods borrow their own connection from
 * getDataSource(), map rows through StockMapper, and close everything in finally. On failure they
 * log and return an empty list, null, zero or false rather than throwing; insertStocks rethrows.
 * updateStock, deleteStock and replaceStock notify the registered TickCallback listeners once
 * their write has gone through. Personal and composite ids are taken from negative ranges, and the
 * personal ones are tracked in an in-memory set that is loaded at construction and grows on
 * insert.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.StockChangeEvent.ChangeType;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;

import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;
import static org.apache.commons.dbutils.DbUtils.closeQuietly;

/**
 * Le référentiel des stocks
 */
public class StockRepository extends JdbcSupport
{
    /**
     * Created eagerly when the class is initialised, so the constructor's cache warm-up and
     * database reads run once, on first use of StockRepository.
     */
    private final static StockRepository INSTANCE = new StockRepository();

    /**
     * Optional transform that getStockById applies to each stock it finds; while null, stocks are
     * returned exactly as mapped.
     */
    private Transformer2<Stock> stockFilter;
    /**
     * Negative ids already taken by personal stocks. loadPersonalIds fills it from rows with ids
     * -10000 down to -19999. insertStocks and replaceStock add ids that
     * StockClassifier.isWarrantRange accepts. nextPersonalId reads it.
     */
    private Set<Long> usedPersoIds       = new TreeSet<>();
    /**
     * Callbacks told about updates and removals. The set keeps registration order, ignores a
     * second registration of the same listener and can be changed from several threads.
     */
    private final Set<TickCallback> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    private StockRepository()
    {
        // These getInstance calls only force the caches into existence before any stock is mapped;
        // their return values are discarded.
        GeoZoneCache.getInstance();
        ExchangeRepository.getInstance();
        MarketHolidaysCache.getInstance();
        MarketScheduleCache.getInstance();
        SegmentCache.getInstance();
        EchelleCotationCache.getInstance();

        // Must run before nextPersonalId gives a useful answer, because that method consults only
        // the in-memory set and never the table.
        loadPersonalIds();

        try
        {
            // A failure to load trading hours is logged and construction carries on, so the
            // repository stays usable without them.
            StockMapper.getInstance().loadTradingHours();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire le fichier trading-hours.json", e);
        }
    }

    /**
     * Passing null turns filtering off again; the filter affects only getStockById and, through
     * it, findStockByIdentifier.
     */
    public void setStockFilter(Transformer2<Stock> stockFilter)
    {
        this.stockFilter = stockFilter;
    }

    /**
     * Retourne l'instance
     */
    public static StockRepository getInstance()
    {
        return INSTANCE;
    }

    public void addListener(TickCallback listener)
    {
        listeners.add(listener);
    }

    public void removeListener(TickCallback listener)
    {
        listeners.remove(listener);
    }

    private void notifyListeners(ChangeType changeType, Stock stock)
    {
        // Each listener gets its own event object. An exception from one listener is logged as a
        // warning, so the listeners after it are still called.
        for (TickCallback listener : listeners)
        {
            try
            {
                listener.onUpdate(new StockChangeEvent(changeType, stock));
            }
            catch (Exception e)
            {
                logger.log(WARNING, "Erreur lors de la notification d'un StockListener", e);
            }
        }
    }

    /**
     * Retourne true si la table STOCK ne contient pas de stocks d'identifiant positif
     */
    public boolean isStockTableEmpty()
    {
        // Counts only rows with a positive ID_STOCK, so personal or composite stocks stored under
        // negative ids never make the table look populated.
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT COUNT (*) FROM STOCK WHERE ID_STOCK > 0");

            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                return rs.getInt(1) == 0;
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de déterminer si le référentiel est initialisé", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        // Reached on a database error or when the count returns no row, so a failure is reported
        // as a non-empty table.
        return false;
    }

    /**
     * Insère une liste de stocks
     */
    public void insertStocks(List<Stock> stocks) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        // Number of stocks written so far; together with lastStock it tells the log which element
        // of the list failed.
        int c = 0;
        Stock lastStock = null;

        try
        {
            conn = getDataSource().getConnection();
            // Nineteen placeholders are bound in the same order as the column list. Adding a
            // column means adding a placeholder and a setter at the matching position of k.
            pstmt = conn.prepareStatement("INSERT INTO STOCK (ID_STOCK,ID_EXC,ID_SEG,TICKER,ISIN,NSIN,MNEMO," + "STOCKNAME,ID_SEC,DEVISE,ID_ECHELLE,ID_SCHEDULE,ID_SOUS_JACENT,DATE_EXPIRATION,"
                    + "DATE_CREATION,DATE_MODIF,STRIKE,DERIV_TYPE,DATE_DELIVERY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            for (Stock st : stocks)
            {
                lastStock = st;

                // k restarts at 1 for every stock because the one prepared statement is reused for
                // each row of the list.
                int k = 1;
                pstmt.setLong(k++, st.getId());
                pstmt.setObject(k++, st.getExchangeId());
                pstmt.setObject(k++, st.getSegmentId());
                pstmt.setString(k++, st.getTicker());
                pstmt.setString(k++, st.getIsin());
                pstmt.setString(k++, st.getNsin());
                pstmt.setString(k++, st.getMnemo());
                pstmt.setString(k++, st.getName());
                pstmt.setObject(k++, st.getSecteurId());
                pstmt.setString(k++, st.getDevise());
                // Nullable ids are written as SQL NULL with an explicit type, because setLong and
                // setInt cannot take a null wrapper value.
                if (st.getEchelleId() != null)
                {
                    pstmt.setLong(k++, st.getEchelleId());
                }
                else
                {
                    pstmt.setNull(k++, Types.INTEGER);
                }
                if (st.getMarketScheduleId() != null)
                {
                    pstmt.setInt(k++, st.getMarketScheduleId());
                }
                else
                {
                    pstmt.setNull(k++, Types.INTEGER);
                }
                if (st.getSousJacentId() != null)
                {
                    pstmt.setLong(k++, st.getSousJacentId());
                }
                else
                {
                    pstmt.setNull(k++, Types.INTEGER);
                }

                DbScripts.setDateParam(pstmt, k++, st.getDateExpiration());
                DbScripts.setDateParam(pstmt, k++, st.getDateCreation());
                DbScripts.setDateParam(pstmt, k++, st.getDateModif());

                if (st.getStrike() != null)
                {
                    pstmt.setDouble(k++, st.getStrike());
                }
                else
                {
                    pstmt.setNull(k++, Types.DOUBLE);
                }

                // The option type is stored by its enum ordinal, so reordering that enum's
                // constants changes the meaning of values already stored.
                if (st.getOptionType() != null)
                {
                    pstmt.setInt(k++, st.getOptionType().ordinal());
                }
                else
                {
                    pstmt.setNull(k++, Types.INTEGER);
                }

                // The last parameter uses k without incrementing, because it is the nineteenth and
                // final placeholder.
                DbScripts.setDateParam(pstmt, k, st.getDateDelivery());

                pstmt.executeUpdate();

                // Registers the id in usedPersoIds so nextPersonalId does not offer it again while
                // this instance lives.
                if (StockClassifier.isWarrantRange(st.getId()))
                {
                    usedPersoIds.add(st.getId());
                }

                // Identifiers are written through the same connection. delete is false because a
                // freshly inserted stock is assumed to have no STOCK_IDENT rows to clear.
                saveIdentifiers(conn, st, false);

                c++;
            }
        }
        catch (Exception sqle)
        {
            // Example: if the third of ten stocks fails, c is 2 and the log reads 2/10 followed by
            // that stock. The exception is rethrown, and rows written before it are not removed
            // here.
            logger.log(WARNING, "Erreur à l'enregistrement du stock " + c + "/" + stocks.size() + " : " + lastStock, sqle);
            throw sqle;
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Retourne la liste triée des stocks qui sont présents sur une place
     *
     * @param exchange la place d'échange
     */
    public List<Stock> findStocksByExchange(Exchange exchange)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Delisted rows are excluded, and the list is sorted by name case-insensitively in
            // SQL.
            pstmt = conn.prepareStatement("SELECT S.* FROM STOCK S WHERE S.ID_EXC = ?" + " AND S.DELISTE=0 ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, exchange.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                // Stocks whose id StockClassifier.isCertificateRange accepts are dropped after
                // mapping, so they never appear in exchange listings.
                if (!StockClassifier.isCertificateRange(st.getId()))
                {
                    stocks.add(st);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne la liste triée des stocks d'un segment
     */
    public List<Stock> findStocksBySegment(Segment segment)
    {
        List<Stock> stocks = new ArrayList<>();

        // A negative segment id stands for an index. The id is turned into an index id, and that
        // index's members are returned instead of running a segment query.
        if (segment.getId() < 0)
        {
            // Example: segment id -1000027 gives -(1000000 + (-1000027)) = 27, so index 27 is
            // looked up.
            int indexId = -(1000000 + segment.getId());
            Index index = IndexRepository.getInstance().getIndex(indexId);
            if (index != null)
            {
                stocks.addAll(findStocksByIndex(index));
            }

            // An unknown index yields an empty list rather than null.
            return stocks;
        }

        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT S.* FROM STOCK S WHERE S.ID_SEG = ?" + " AND DELISTE=0 ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, segment.getId());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                if (!StockClassifier.isCertificateRange(st.getId()))
                {
                    stocks.add(st);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne la liste triée des stocks cotés dans une place et appartenant à plusieurs segments
     */
    public List<Stock> findStocksByExchangeAndSegments(int exchangeId, int[] segments)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Loads every listed stock of the exchange and filters by segment in Java, so the SQL
            // does not depend on the length of segments.
            pstmt = conn.prepareStatement("SELECT S.* FROM STOCK S WHERE S.ID_EXC = ?" + " AND DELISTE=0 ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, exchangeId);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                if (isInSegments(st, segments))
                {
                    stocks.add(st);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne true si le stock est présent dans la liste de segments
     */
    private boolean isInSegments(Stock stock, int[] segments)
    {
        // Returns at the first matching id; an empty segments array always gives false.
        int segmentId = stock.getSegment().getId();
        for (int segId : segments)
        {
            if (segmentId == segId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Retourne la liste triée des stocks d'un segment ayant le même mnemo et une date d'expiration
     */
    public List<Stock> findStocksBySegmentAndMnemo(Segment segment, String mnemo)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Sorted by expiry in SQL. Rows without an expiry are dropped after mapping.
            pstmt = conn.prepareStatement(
                    "SELECT * FROM STOCK S WHERE ID_SEG = ? AND MNEMO = ? AND DELISTE=0 ORDER BY" + " DATE_EXPIRATION");
            pstmt.setInt(1, segment.getId());
            pstmt.setString(2, mnemo);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                if (st.getDateExpiration() != null)
                {
                    stocks.add(st);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne les stocks d'une plage d'identifiants dont le mnemo se termine par !
     */
    public List<Stock> findStocksByIdRange(long minId, long maxId)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();

            // Both bounds are inclusive, and delisted stocks are left out.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK S WHERE ID_STOCK >= ? AND ID_STOCK <= ? AND DELISTE=0");

            pstmt.setLong(1, minId);
            pstmt.setLong(2, maxId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                // Only mnemos ending with an exclamation mark are kept. Blank or null mnemos are
                // rejected first, so endsWith is never reached with null.
                if (StringUtils.isNotBlank(st.getMnemo()) && st.getMnemo().endsWith("!"))
                {
                    stocks.add(st);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne le nombre de stocks d'un segment
     */
    public int countStocksInSegment(Segment segment)
    {
        // Only ids below -1 take the index path, decoded as in findStocksByIndex's caller
        // findStocksBySegment. An id of -1 is counted by the SQL query below.
        if (segment.getId() < -1)
        {
            int indexId = -(1000000 + segment.getId());
            return StockRepository.getInstance().findStocksByIndex(IndexRepository.getInstance().getIndex(indexId)).size();
        }

        PreparedStatement pstmt = null;
        Connection conn = null;

        int count = 0;

        try
        {
            conn = getDataSource().getConnection();

            // Counts every listed row of the segment, including certificate-range ids that
            // findStocksBySegment would drop.
            pstmt = conn.prepareStatement("SELECT COUNT(*) FROM STOCK S WHERE S.ID_SEG = ?" + " AND DELISTE=0");
            pstmt.setInt(1, segment.getId());

            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de déterminer le nombre de stocks dans le segment", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return count;
    }

    /**
     * Retourne la liste triée des stocks cotés dans une place et appartenant au secteur indiqué
     *
     * @param exchange la place d'échange
     * @param secteur  le secteur
     *
     * @return la liste triée des stocks cotés dans une place et appartenant au secteur indiqué
     */
    public List<Stock> findStocksByExchangeAndSector(Exchange exchange, Secteur secteur)
    {
        List<Stock> stocks = new ArrayList<Stock>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Sector and exchange are both matched in SQL. No certificate-range filtering is
            // applied to this list.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE ID_EXC = ?" + " AND ID_SEC = ? AND DELISTE=0 ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, exchange.getId());
            pstmt.setInt(2, secteur.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                stocks.add(st);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne la liste triée des stocks d'un segment appartenant à un secteur
     */
    public List<Stock> findStocksBySegmentAndSector(Segment segment, Secteur secteur)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Same shape as findStocksByExchangeAndSector, but keyed on the segment; every listed
            // row is kept.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK " + "WHERE ID_SEG = ? AND ID_SEC = ? AND DELISTE=0 ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, segment.getId());
            pstmt.setInt(2, secteur.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock st = StockMapper.getInstance().handle(rs);
                stocks.add(st);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne la liste triée des stocks d'un indice
     */
    public List<Stock> findStocksByIndex(Index index)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();

            // Membership comes from the STOCK_INDICE join. Delisted members are not filtered out
            // here.
            pstmt = conn.prepareStatement("SELECT S.* FROM STOCK_INDICE I, STOCK S" + " WHERE I.ID_STOCK = S.ID_STOCK AND I.ID_IND=? ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, index.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = StockMapper.getInstance().handle(rs);
                stocks.add(stock);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne la liste triée des stocks d'un indice appartenant à un même secteur
     */
    public List<Stock> findStocksByIndexAndSector(Index index, Secteur secteur)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Same join as findStocksByIndex, narrowed to one sector in SQL.
            pstmt = conn.prepareStatement("SELECT S.* FROM STOCK_INDICE I, STOCK S WHERE I.ID_STOCK=S.ID_STOCK"
                    + " AND I.ID_IND=? AND S.ID_SEC=? ORDER BY LOWER(STOCKNAME)");
            pstmt.setInt(1, index.getId());
            pstmt.setInt(2, secteur.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = StockMapper.getInstance().handle(rs);
                stocks.add(stock);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire la liste de valeurs en base : " + index, e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Retourne le stock
     */
    public @Nullable Stock getStockById(long stockId)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        Stock stock = null;

        try
        {
            conn = getDataSource().getConnection();
            // There is no DELISTE condition, so a delisted stock is still found by its id.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE ID_STOCK = ?");
            pstmt.setLong(1, stockId);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                stock = StockMapper.getInstance().handle(rs);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire la valeur en base : " + stockId, e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        // The filter runs after the connection is closed, and only when a row was found. Its
        // result, which may differ from the mapped stock, is what the caller receives.
        if (stock != null && stockFilter != null)
        {
            stock = stockFilter.transform(stock);
        }

        return stock;
    }

    /**
     * Retourne le stock identifié par le code pays et le code isin
     */
    public @Nullable Stock findStockByCountryAndIsin(String countryCode, String isin)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        Stock stock = null;

        try
        {
            conn = getDataSource().getConnection();
            // Joins EXCHANGE to match on the exchange's country code. If several exchanges of that
            // country list the ISIN, only the first row returned is used.
            pstmt = conn.prepareStatement(
                    "SELECT S.*, E.* FROM STOCK S, EXCHANGE E WHERE S.ID_EXC = E.ID_EXC AND E.CODE_PAYS = ? AND S.ISIN = ? AND S.DELISTE = 0");
            pstmt.setString(1, countryCode);
            pstmt.setString(2, isin);

            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                stock = StockMapper.getInstance().handle(rs);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire la valeur en base : " + countryCode + " - " + isin, e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stock;
    }

    /**
     * Retourne le stock identifié par le code isin
     */
    public @Nullable Stock findStockByIsin(int exchangeId, String isin)
    {
        Stock stock = null;
        try
        {
            // QueryRunner opens and closes its own connection, with StockMapper acting as the
            // result handler. Unlike most finders, there is no DELISTE condition.
            final QueryRunner run = new QueryRunner(getDataSource());
            stock = run.query("SELECT * FROM STOCK WHERE ISIN = ? AND ID_EXC = ?", new Object[] { isin, exchangeId },
                    StockMapper.getInstance());
        }
        catch (Exception e)
        {
            // Only a warning naming the exchange and ISIN is logged; the exception itself is not
            // passed to the logger.
            logger.warning("Impossible de lire la valeur en base avec code isin : " + exchangeId + " - " + isin);
        }

        return stock;
    }

    /**
     * Retourne le stock identifié par le code mnemo
     */
    public @Nullable Stock findStockByMnemo(int exchangeId, String mnemo)
    {
        Stock stock = null;
        try
        {
            final QueryRunner run = new QueryRunner(getDataSource());
            // Same pattern as findStockByIsin, keyed on MNEMO and exchange; the mnemo is used as
            // given, without case change or trimming.
            stock = run.query("SELECT * FROM STOCK WHERE MNEMO = ? AND ID_EXC = ?", new Object[]{mnemo, exchangeId}, StockMapper.getInstance());
        }
        catch (Exception e)
        {
            logger.warning("Impossible de lire la valeur en base avec code mnemo : " + exchangeId + " - " + mnemo);
        }

        return stock;
    }

    /**
     * Retourne la liste des stocks avec le code mnemo indiqué
     */
    public List<Stock> searchByMnemo(String mnemo, Exchange exchange)
    {
        List<Stock> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            // With a null exchange the clause is omitted, and stocks from every exchange can
            // match.
            String sqlPart = (exchange == null) ? "" : " AND ID_EXC = ? ";

            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO = ? " + sqlPart + " AND DELISTE=0 ORDER BY LOWER(StockName)");

            // The mnemo is upper-cased and trimmed, so " abc" looks up ABC. A null mnemo throws
            // inside the try, is logged, and yields an empty list.
            pstmt.setString(1, mnemo.toUpperCase().trim());
            if (exchange != null)
            {
                // Placeholder 2 exists only when the exchange clause was appended.
                pstmt.setInt(2, exchange.getId());
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);

                list.add(stock);
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Erreur pendant la recherche des valeurs par code mnemo (" + mnemo + ")", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Retourne la liste des stocks avec le code mnemo indiqué et avec éventuellement un !
     */
    public List<Stock> searchByMnemoWithSuffix(String mnemo, Exchange exchange, boolean suffixA, boolean suffixB)
    {
        List<Stock> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            String sqlPart = (exchange == null) ? "" : " AND ID_EXC = ? ";

            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO = ? " + sqlPart + " AND DELISTE=0 ORDER BY LOWER(StockName)");

            // suffixB takes precedence over suffixA. For mnemo "abc", suffixB gives ABC2!, suffixA
            // alone gives ABC!, and neither flag gives ABC.
            if (suffixB)
            {
                pstmt.setString(1, mnemo.toUpperCase().trim() + "2!");
            }
            else if (suffixA)
            {
                pstmt.setString(1, mnemo.toUpperCase().trim() + "!");
            }
            else
            {
                pstmt.setString(1, mnemo.toUpperCase().trim());
            }

            if (exchange != null)
            {
                pstmt.setInt(2, exchange.getId());
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);

                list.add(stock);
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Erreur pendant la recherche des valeurs par code mnemo (" + mnemo + ")", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Retourne le stock correspondant à une clef étrangère
     */
    public @Nullable Stock findStockByIdentifier(String idType, String idValue)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        Stock stock = null;
        long stockId = 0;

        try
        {
            conn = getDataSource().getConnection();
            // The first step resolves the external identifier to a stock id; the stock itself is
            // read in a second step after this connection is closed.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK_IDENT WHERE TYPE = ? AND IDENTIFIER = ?");
            pstmt.setString(1, idType);
            pstmt.setString(2, idValue);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                stockId = rs.getLong("ID_STOCK");
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire la valeur en base : ", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        // 0 marks "no match", so the stock is loaded only when a row was found. Going through
        // getStockById applies stockFilter.
        if (stockId != 0)
        {
            stock = getStockById(stockId);
        }

        return stock;
    }

    /**
     * Retourne une liste de stocks personnalisés
     */
    public List<Stock> findPersonalStocks()
    {
        List<Stock> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Negative ids are selected in SQL, then narrowed to those
            // StockClassifier.isWarrantRange accepts.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE ID_STOCK < 0 AND DELISTE=0");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock st = mapStock(rs);
                if (StockClassifier.isWarrantRange(st.getId()))
                {
                    list.add(st);
                }
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Erreur pendant la recherche des stocks perso)", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Retourne la liste d'identifiants du stock
     */
    public Map<String, String> getStockIdentifiers(long stockId)
    {
        Map<String, String> identifiers = new HashMap<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT * FROM STOCK_IDENT WHERE ID_STOCK = ?");
            pstmt.setLong(1, stockId);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                // The map holds one value per type; if the table had two rows with the same type,
                // the later one read would win.
                identifiers.put(rs.getString("TYPE"), rs.getString("IDENTIFIER"));
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de lire les identifiants tiers de la valeur " + stockId + " : ", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        // For this one stock id, the ID_NOTATION entry is set to one of two fixed values, chosen
        // by PlatformInfo.isPlatform(), whatever the table held.
        if (stockId == 51884)
        {
            if (PlatformInfo.isPlatform())
            {
                identifiers.put("ID_NOTATION", "1390634");
            }
            else
            {
                identifiers.put("ID_NOTATION", "15250467");
            }
        }

        return identifiers;
    }

    /**
     * Sauvegarde le stock ident
     */
    public void saveStockIdentifier(Stock stock, String idType, String idValue)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Upsert in two steps on the same connection: this lookup decides between UPDATE and
            // INSERT.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK_IDENT WHERE ID_STOCK = ? AND TYPE = ?");
            pstmt.setLong(1, stock.getId());
            pstmt.setString(2, idType);
            ResultSet rs = pstmt.executeQuery();

            boolean exists = rs.next();

            // The result set and first statement are closed before pstmt is reassigned, because
            // finally will only see the second statement.
            rs.close();
            pstmt.close();

            if (exists)
            {
                pstmt = conn.prepareStatement("UPDATE STOCK_IDENT " + "SET IDENTIFIER = ? " + "WHERE ID_STOCK = ? AND TYPE = ?");
            }
            else
            {
                pstmt = conn.prepareStatement("INSERT INTO STOCK_IDENT (IDENTIFIER, ID_STOCK, TYPE) VALUES (?,?,?)");
            }

            // Both statements take IDENTIFIER, ID_STOCK, TYPE in that order, so one set of
            // bindings serves either branch.
            pstmt.setString(1, idValue);
            pstmt.setLong(2, stock.getId());
            pstmt.setString(3, idType);

            pstmt.executeUpdate();
        }
        catch (Exception e)
        {
            // Failures are logged, not thrown, so callers cannot tell a failed save from a
            // successful one.
            logger.warning("Impossible saveStockIdent pour " + stock.getName() + " avec identifier=" + idValue + " type=" + idType);
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Enregistre les données statiques
     */
    public void updateStock(Stock stock)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        try
        {
            conn = getDataSource().getConnection();
            // Only these static fields change. Exchange, ticker, NSIN, creation and modification
            // dates, strike, option type and delisting keep their stored values.
            pstmt = conn.prepareStatement("UPDATE STOCK SET ID_SEG = ?,ISIN = ?, STOCKNAME = ?, ID_SEC = ?,MNEMO = ?, DEVISE = ?," + " ID_ECHELLE = ?, ID_SOUS_JACENT = ?, DATE_EXPIRATION = ?, DATE_DELIVERY = ? WHERE ID_STOCK = ? ");

            int k = 1;
            pstmt.setObject(k++, stock.getSegmentId());
            pstmt.setString(k++, stock.getIsin());
            pstmt.setString(k++, stock.getName());
            pstmt.setObject(k++, stock.getSecteurId());
            pstmt.setString(k++, stock.getMnemo());
            pstmt.setString(k++, stock.getDevise());

            if (stock.getEchelleId() != null)
            {
                pstmt.setLong(k++, stock.getEchelleId());
            }
            else
            {
                // A missing scale id is stored as 2 rather than NULL, unlike insertStocks and
                // replaceStock, which write NULL.
                pstmt.setLong(k++, 2);
            }
            if (stock.getSousJacentId() != null)
            {
                pstmt.setLong(k++, stock.getSousJacentId());
            }
            else
            {
                pstmt.setObject(k++, null);
            }

            DbScripts.setDateParam(pstmt, k++, stock.getDateExpiration());
            DbScripts.setDateParam(pstmt, k++, stock.getDateDelivery());
            pstmt.setLong(k, stock.getId());

            pstmt.executeUpdate();

            // Listeners are told only after executeUpdate returns, and also when no row matched
            // the id.
            notifyListeners(ChangeType.UPDATED, stock);
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Retourne la liste des indices dont le stock fait partie
     */
    public List<Index> findIndicesOfStock(Stock stock)
    {
        List<Index> indices = new ArrayList<Index>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT I.* FROM INDICE I, STOCK_INDICE S" + " WHERE I.ID_IND = S.ID_IND AND S.ID_STOCK=?");
            pstmt.setLong(1, stock.getId());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                // Each INDICE row becomes a fresh Index with its id, exchange, name and zone read
                // from the result set.
                Index indice = new Index();
                indice.setId(rs.getInt("ID_IND"));
                indice.setExchangeId(rs.getInt("ID_EXC"));
                indice.setNom(rs.getString("NOM"));
                indice.setZoneGeo(rs.getString("ZONEGEO"));
                indice.setCodePays("PAYS");
                // Indices named SRD are left out of the result.
                if (!"SRD".equals(indice.getNom()))
                {
                    indices.add(indice);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return indices;
    }

    /**
     * Retourne true si le stock, coté sur la place 1, fait partie de l'indice 8
     *
     * @param stock le stock
     *
     * @return true si le stock fait partie de l'indice 8
     */
    public boolean isInMainIndex(Stock stock)
    {
        // Stocks of any exchange other than id 1 get false without a query. Otherwise membership
        // of index 8 is checked in STOCK_INDICE.
        if (stock.getExchangeId() != 1)
        {
            return false;
        }

        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT * FROM STOCK_INDICE WHERE ID_IND = 8 AND ID_STOCK = ?");
            pstmt.setLong(1, stock.getId());
            ResultSet rs = pstmt.executeQuery();

            // Returning from inside try still runs finally, which closes the connection and
            // statement.
            return rs.next();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return false;
    }

    /**
     * Retourne true si le stock fait partie de l'indice
     */
    public boolean isInIndex(Stock stock, int indexId)
    {
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // One row in STOCK_INDICE for the pair is enough for true; database errors give false.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK_INDICE WHERE ID_IND = ? AND ID_STOCK = ?");
            pstmt.setInt(1, indexId);
            pstmt.setLong(2, stock.getId());
            ResultSet rs = pstmt.executeQuery();

            return rs.next();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return false;
    }

    /**
     * Supprime tous les stocks
     */
    public void deleteAllStocks()
    {
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Clears STOCK only. STOCK_IDENT rows stay, no listener is notified, and failures are
            // only logged.
            pstmt = conn.prepareStatement("DELETE FROM STOCK");
            pstmt.executeUpdate();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de supprimer les stocks", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Supprime le stock
     */
    public void deleteStock(Stock stock) throws SQLException
    {
        // The connection is taken before the try, so a failure to obtain it is thrown to the
        // caller.
        Connection conn = getDataSource().getConnection();
        PreparedStatement pstmt = null;

        try
        {
            // Both deletes share one transaction, so a stock never loses its row while keeping its
            // identifiers, or the reverse.
            conn.setAutoCommit(false);

            /* Nettoyage de la base */
            pstmt = conn.prepareStatement("DELETE FROM STOCK WHERE ID_STOCK = ?");
            pstmt.setLong(1, stock.getId());
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = conn.prepareStatement("DELETE FROM STOCK_IDENT WHERE ID_STOCK = ?");
            pstmt.setLong(1, stock.getId());
            pstmt.executeUpdate();
            pstmt.close();

            conn.commit();

            // Listeners hear of the removal only after the commit succeeds.
            notifyListeners(ChangeType.REMOVED, stock);
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de supprimer le stock : " + stock, e);
            // If rollback itself fails, that SQLException escapes to the caller after the original
            // error has been logged.
            conn.rollback();
        }
        finally
        {
            // Restores auto-commit before the connection is closed, so it does not go back in
            // manual-commit mode.
            conn.setAutoCommit(true);
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Retourne l'ID utilisable lors de la création d'un nouveau stock personnalisé
     */
    public synchronized long nextPersonalId() throws ArithmeticException
    {
        // Searches downward from -10000 and stops before reaching -20000, giving 10000 candidates.
        // Example: with -10000 and -10001 used, -10002 is returned.
        long idCandidate = -10000;
        long max = -20000;

        boolean found = false;

        while (idCandidate > max)
        {
            if (!usedPersoIds.contains(idCandidate))
            {
                found = true;
                break;
            }
            idCandidate--;
        }

        // Reached only when every candidate from -10000 to -19999 is in usedPersoIds.
        if (!found)
        {
            throw new ArithmeticException("Max number reached for id stockPerso");
        }

        // The id is not added to usedPersoIds here. Two calls with no stock saved in between
        // return the same value.
        return idCandidate;
    }

    /**
     * Retourne l'ID suivant de compositeInstrument
     */
    public synchronized long nextCompositeInstrumentId()
    {
        int min = 0;
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Composite instruments use ids from -20000 down to -29999; the loop tracks the lowest
            // one present.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK where ID_STOCK <= -20000 AND ID_STOCK > -30000");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                // min starts at 0, so any row found pulls it below zero and marks that the range
                // is in use.
                min = (int) Math.min(min, rs.getLong("id_stock"));
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de déterminer l'identifiant du compositeInstrument suivant", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        // Example: with rows -20000 and -20003, min is -20003 and -20004 is returned; with no
        // rows, -20000. Gaps above the lowest id are not reused.
        return min < 0 ? min - 1 : -20000;
    }

    /**
     * Retourne la date de dernière modification des stocks liste
     */
    public Date getLastModificationDate()
    {
        Timestamp date = null;
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Only positive ids count, so personal and composite stocks never move the date. The
            // result is null when there is no such row or the query fails.
            pstmt = conn.prepareStatement("SELECT max(DATE_MODIF) AS LAST_MODIF FROM STOCK WHERE id_stock > 0");
            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                date = rs.getTimestamp("LAST_MODIF");
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible d'obtenir la date de dernière modification des stocks", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return date;
    }

    /**
     * Crée ou modifie le stock
     */
    public void replaceStock(Stock stock) throws SQLException
    {
        // Taken outside the try, so a failure to get a connection propagates as SQLException.
        Connection conn = getDataSource().getConnection();
        PreparedStatement pstmt = null;

        try
        {
            // Delete and insert run in one transaction, so replacing an existing id either fully
            // succeeds or leaves the old row in place.
            conn.setAutoCommit(false);

            /* Nettoyage de la base */
            pstmt = conn.prepareStatement("DELETE FROM stock WHERE id_stock=?");
            pstmt.setLong(1, stock.getId());
            pstmt.executeUpdate();
            pstmt.close();

            // Unlike insertStocks, this statement writes DELISTE and does not list ID_SCHEDULE.
            // The placeholder order follows this column list, not the one in insertStocks.
            pstmt = conn.prepareStatement("INSERT INTO STOCK (ID_STOCK,ID_EXC,ID_SEG,TICKER,ISIN,NSIN,MNEMO," + "STOCKNAME,ID_SEC,DEVISE,DELISTE,ID_ECHELLE,ID_SOUS_JACENT,DATE_EXPIRATION,"
                    + "DATE_CREATION,DATE_MODIF,STRIKE,DERIV_TYPE,DATE_DELIVERY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int k = 1;
            pstmt.setLong(k++, stock.getId());
            pstmt.setObject(k++, stock.getExchangeId());
            pstmt.setObject(k++, stock.getSegmentId());
            pstmt.setString(k++, stock.getTicker());
            pstmt.setString(k++, stock.getIsin());
            pstmt.setString(k++, stock.getNsin());
            pstmt.setString(k++, stock.getMnemo());
            pstmt.setString(k++, stock.getName());
            pstmt.setObject(k++, stock.getSecteurId());
            pstmt.setString(k++, stock.getDevise());
            pstmt.setBoolean(k++, stock.isDeliste());

            if (stock.getEchelleId() != null)
            {
                pstmt.setLong(k++, stock.getEchelleId());
            }
            else
            {
                pstmt.setNull(k++, Types.INTEGER);
            }
            if (stock.getSousJacentId() != null)
            {
                pstmt.setLong(k++, stock.getSousJacentId());
            }
            else
            {
                pstmt.setNull(k++, Types.INTEGER);
            }

            DbScripts.setDateParam(pstmt, k++, stock.getDateExpiration());
            DbScripts.setDateParam(pstmt, k++, stock.getDateCreation());
            DbScripts.setDateParam(pstmt, k++, stock.getDateModif());

            if (stock.getStrike() != null)
            {
                pstmt.setDouble(k++, stock.getStrike());
            }
            else
            {
                pstmt.setNull(k++, Types.DOUBLE);
            }

            if (stock.getOptionType() != null)
            {
                pstmt.setInt(k++, stock.getOptionType().ordinal());
            }
            else
            {
                pstmt.setNull(k++, Types.INTEGER);
            }

            DbScripts.setDateParam(pstmt, k, stock.getDateDelivery());

            pstmt.executeUpdate();
            pstmt.close();

            // With delete true, the stock's old STOCK_IDENT rows are cleared and the current ones
            // inserted, all inside the same transaction.
            saveIdentifiers(conn, stock, true);

            conn.commit();
            // Notification and registration of the personal id happen only after the commit has
            // gone through.
            notifyListeners(ChangeType.UPDATED, stock);

            if (StockClassifier.isWarrantRange(stock.getId()))
            {
                usedPersoIds.add(stock.getId());
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Une erreur est survenue pendant l'enregistrement du stock " + stock, e);
            conn.rollback();
        }
        finally
        {
            conn.setAutoCommit(true);
            closeQuietly(conn, pstmt, null);
        }
    }

    /**
     * Sauvegarde les identifiants
     */
    private void saveIdentifiers(Connection conn, Stock stock, boolean delete) throws SQLException
    {
        PreparedStatement ps = null;

        Map<String, String> identifiers = stock.getIdentifiers();
        // Nothing is touched when the map is null, or when it is empty and the stock is listed. A
        // delisted stock with an empty map goes on, so with delete true its old identifiers are
        // removed and an empty batch runs.
        if (identifiers == null || (identifiers.isEmpty() && !stock.isDeliste()))
        {
            return;
        }

        if (delete)
        {
            ps = conn.prepareStatement("DELETE FROM stock_ident WHERE id_stock=?");
            ps.setLong(1, stock.getId());
            ps.executeUpdate();
            ps.close();
        }

        ps = conn.prepareStatement("INSERT INTO stock_ident (ID_STOCK, TYPE, IDENTIFIER) " + "VALUES (?, ?, ?)");

        // All identifiers go out as one batch on the caller's connection. clearParameters resets
        // the bindings between entries.
        for (String key : identifiers.keySet())
        {
            String identifier = identifiers.get(key);

            ps.setLong(1, stock.getId());
            ps.setString(2, key);
            ps.setString(3, identifier);
            ps.addBatch();
            ps.clearParameters();
        }

        ps.executeBatch();
        ps.close();
    }

    /**
     * Effectue une recherche de stocks par nom
     */
    public List<Stock> searchByName(String search, Exchange exchange)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // With a null exchange, both queries below run across every exchange.
            String exchangePart = exchange == null ? "" : " AND ID_EXC = ? ";
            pstmt = conn.prepareStatement(
                    "SELECT * FROM STOCK WHERE LOWER(StockName) LIKE ? " + exchangePart + " AND DELISTE=0 ORDER BY LOWER(StockName), isin, ID_EXC");

            // First pass: names starting with the search text, lower-cased and trimmed, so " Air "
            // becomes "air%".
            pstmt.setString(1, search.toLowerCase().trim() + "%");
            if (exchange != null)
            {
                pstmt.setInt(2, exchange.getId());
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);
                stocks.add(stock);
            }

            pstmt.close();

            // Second pass: names containing the text elsewhere. Prefix matches are excluded, so
            // nothing from the first pass repeats. This pass is capped at 30 rows and appended, so
            // prefix hits always come first.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE LOWER(StockName) LIKE ? AND LOWER(StockName) NOT LIKE ? " + exchangePart
                                                  + " AND DELISTE=0 ORDER BY LOWER(StockName), isin LIMIT 30");

            pstmt.setString(1, "%" + search.toLowerCase().trim() + "%");
            pstmt.setString(2, search.toLowerCase().trim() + "%");


            if (exchange != null)
            {
                // Here the exchange is placeholder 3, because the second query has two LIKE
                // parameters before it.
                pstmt.setInt(3, exchange.getId());
            }

            ResultSet rs2 = pstmt.executeQuery();

            while (rs2.next())
            {
                Stock stock = mapStock(rs2);
                stocks.add(stock);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Effectue une recherche de stocks par nom
     */
    public List<Stock> searchByNameAndType(String search, SegmentType segmentType)
    {
        List<Stock> stocks = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
           // Substring search limited to a fixed list of exchange ids. There is no ORDER BY, so
           // result order is whatever the database returns.
           pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE LOWER(StockName) LIKE ?" + " AND DELISTE=0 AND ID_EXC IN (1, 2, 3, 5, 8, 10, 21, 22, 23)");

            pstmt.setString(1, "%" + search.toLowerCase().trim() + "%");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);
                // The segment type is matched in Java by comparing type ids with equals; a null
                // segmentType keeps every row.
                if (segmentType != null)
                {
                    if (stock.getSegment().getType().getId().equals(segmentType.getId()))
                    {
                        stocks.add(stock);
                    }
                }
                else
                {
                    stocks.add(stock);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    public List<Stock> searchByMnemoAndType(String mnemo, SegmentType segmentType)
    {
        List<Stock> stocks = new ArrayList<Stock>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Exact, upper-cased mnemo over the same fixed exchange list as searchByNameAndType,
            // sorted by name.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO = ?"
                    + " AND DELISTE=0 AND ID_EXC IN (1, 2, 3, 5, 8, 10, 21, 22, 23) ORDER BY LOWER(StockName)");

            pstmt.setString(1, mnemo.toUpperCase().trim());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);
                if (segmentType != null)
                {
                    if (stock.getSegment().getType().getId().equals(segmentType.getId()))
                    {
                        stocks.add(stock);
                    }
                }
                else
                {
                    stocks.add(stock);
                }
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return stocks;
    }

    /**
     * Effectue une recherche de stocks par code mnemo
     */
    public List<Stock> findByExactMnemo(String mnemo, Exchange exchange)
    {
        List<Stock> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            if (exchange == null)
            {
                pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO = ? AND DELISTE=0 ORDER BY LOWER(StockName)");
            }
            else
            {
                // The exchange id is written into the IN list as text rather than bound as a
                // parameter, so the mnemo stays placeholder 1 in both branches.
                pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO = ? AND DELISTE=0 AND ID_EXC IN (" + exchange.getId()
                        + ") ORDER BY LOWER(StockName)");
            }

            pstmt.setString(1, mnemo.toUpperCase().trim());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);

                list.add(stock);
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Effectue une recherche de stocks par code mnemo
     */
    public List<Stock> findByMnemoLike(String mnemo, Exchange exchange)
    {
        List<Stock> list = new ArrayList<>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();

            if (exchange == null)
            {
                pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO LIKE ? AND DELISTE=0 ORDER BY LOWER(StockName)");
            }
            else
            {
                pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE MNEMO LIKE ? AND DELISTE=0 AND ID_EXC IN (" + exchange.getId()
                        + ") ORDER BY LOWER(StockName)");
            }

            // Matches the mnemo anywhere in the column: "ab" becomes %AB%.
            pstmt.setString(1, "%" + mnemo.toUpperCase().trim() + "%");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);

                list.add(stock);
            }

            pstmt.close();
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Effectue une recherche de stocks par Isin
     */
    public List<Stock> findByIsin(String isin)
    {
        List<Stock> list = new ArrayList<Stock>();
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Returns at most 30 rows, ordered by name and then by exchange id.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE isin = ? AND DELISTE=0 ORDER BY LOWER(StockName), ID_EXC LIMIT 30");

            pstmt.setString(1, isin.toUpperCase().trim());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                Stock stock = mapStock(rs);
                list.add(stock);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, e.getMessage(), e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return list;
    }

    /**
     * Static entry point to StockMapper, so other classes map a row the same way this repository
     * does.
     */
    public static Stock mapStock(ResultSet rs) throws SQLException
    {
        return StockMapper.getInstance().handle(rs);
    }

    public int getCountryIndexId(Locale locale)
    {
        // Each line of the resource is country;indexId, read as ISO-8859-1. The first line whose
        // country equals the locale's country decides.
        URL url = getClass().getClassLoader().getResource("fichiers/indice_country.txt");
        if (url != null)
        {
            try (InputStream stream = url.openStream())
            {
                LineIterator iterator = IOUtils.lineIterator(stream, "ISO-8859-1");
                while (iterator.hasNext())
                {
                    String row = iterator.nextLine();
                    // The -1 limit keeps trailing empty fields. A line with a single field throws
                    // on items[1], which is caught and leads to the fallback.
                    String[] items = row.split(";", -1);
                    if (locale.getCountry().equals(items[0]))
                    {
                        return Integer.parseInt(items[1]);
                    }
                }
            }
            catch (Exception e)
            {
                logger.log(WARNING, "Erreur de lecture du fichier " + url, e);
            }
        }
        else
        {
            logger.warning("Fichier indice_country.txt non trouvé");
        }

        // Fallback when the file is missing, has no matching line, or cannot be parsed.
        return 31656;
    }

    public Object getCountryStockListing(Locale locale)
    {
        URL url = getClass().getClassLoader().getResource("fichiers/stock_liste_country.txt");
        if (url != null)
        {
            try (InputStream stream = url.openStream())
            {
                LineIterator iterator = IOUtils.lineIterator(stream, "ISO-8859-1");
                while (iterator.hasNext())
                {
                    String row = iterator.nextLine();
                    String[] items = row.split(";", -1);
                    if (locale.getCountry().equals(items[0]))
                    {
                        String type = items[1];
                        int objectId = Integer.parseInt(items[2]);

                        // A matching line with any other type does not return; scanning continues
                        // with the next line.
                        if ("I".equals(type))
                        {
                            return IndexRepository.getInstance().getIndex(objectId);
                        }
                        if ("S".equals(type))
                        {
                            return SegmentCache.getInstance().getSegment(objectId);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.log(SEVERE, e.getMessage(), e);
            }
        }
        else
        {
            logger.warning("Fichier stock_liste_country.txt non trouvé");
        }

        // Fallback index when the file is missing, unreadable, or has no usable line for the
        // country.
        return IndexRepository.getInstance().getIndex(27);
    }

    /**
     * Retourne le stock de même mnemo dont l'échéance est la count-ième après celle du stock (0 : même échéance)
     */
    public @Nullable Stock findNthSameMnemoExpiry(Stock stock, int count)
    {
        // Without an expiry there is nothing to order by, so the method gives up immediately.
        if (stock.getDateExpiration() == null)
        {
            return null;
        }

        List<Stock> stocks = new ArrayList<>();
        String mnemo;

        // The mnemo is cut at its first "!" unless that sign is at position 0: "ABC!" becomes
        // "ABC", while "!X" stays whole.
        int pos = stock.getMnemo().indexOf("!");
        if (pos <= 0)
        {
            mnemo = stock.getMnemo();
        }
        else
        {
            mnemo = stock.getMnemo().substring(0, pos);
        }

        // Candidates come from the stock's own segment and must carry exactly the stripped mnemo
        // and an expiry.
        for (Stock st : StockRepository.getInstance().findStocksBySegment(stock.getSegment()))
        {
            if (st.getMnemo() != null && st.getMnemo().equals(mnemo) && st.getDateExpiration() != null)
            {
                stocks.add(st);
            }
        }

        // Sorted by ascending expiry, so the counting loop below meets earlier expiries first.
        stocks.sort(Comparator.comparing(Stock::getDateExpiration));

        // n stays -1 until the reference expiry is reached, is set to 0 on an equal expiry, and
        // grows by one for each later expiry. Example: expiries E1<E2<E3<E4, stock at E2, count 2:
        // E1 leaves -1, E2 sets 0, E3 gives 1, E4 gives 2 and is returned.
        int n = -1;
        for (Stock stk : stocks)
        {
            if (stk.getDateExpiration().equals(stock.getDateExpiration()))
            {
                n = 0;
            }
            else if (stk.getDateExpiration().after(stock.getDateExpiration()))
            {
                n++;
            }

            if (n == count)
            {
                return stk;
            }
        }

        // Null when fewer than count later expiries exist, or none at all for count 0.
        return null;
    }

    private void loadPersonalIds()
    {
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Same range that nextPersonalId searches, so every existing personal id is marked as
            // taken.
            pstmt = conn.prepareStatement("SELECT * FROM STOCK where ID_STOCK <= -10000 AND ID_STOCK > -20000");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                usedPersoIds.add(rs.getLong("id_stock"));
            }
        }
        catch (Exception e)
        {
            // A failure leaves the set holding only the rows read before it.
            logger.log(SEVERE, "Impossible initialiser usedIdsPerso");
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }
    }

    public int countStocksToIndex()
    {
        int count = 0;
        PreparedStatement pstmt = null;
        Connection conn = null;

        try
        {
            conn = getDataSource().getConnection();
            // Same filter as streamStocksToIndex, so the count equals the number of stocks the
            // stream yields if the table does not change in between.
            pstmt = conn.prepareStatement("SELECT count(*) FROM STOCK WHERE ID_EXC != 56 AND DELISTE=0");
            ResultSet rs = pstmt.executeQuery();

            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de déterminer le nombre d'instruments à indexer", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, null);
        }

        return count;
    }

    public Stream<Stock> streamStocksToIndex()
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        // FIGI codes are read first, on a separate connection, so each mapped row can be enriched
        // without one query per stock.
        Map<Long, String> codesFigi = loadFigiCodes();

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT * FROM STOCK WHERE ID_EXC != 56 AND DELISTE=0");

            // On success the connection and statement are handed to queryStream and are not closed
            // by this method.
            return queryStream(conn, pstmt, rs -> {
                try
                {
                    Stock st = StockMapper.getInstance().handle(rs);
                    // The identifiers are replaced with a fresh map, so FIGI is the only
                    // identifier a streamed stock carries.
                    st.setIdentifiers(new HashMap<>());
                    String figi = codesFigi.get(st.getId());
                    if (figi != null)
                    {
                        st.setId("FIGI", figi);
                    }

                    return st;
                }
                catch (SQLException e)
                {
                    // Wrapped because the mapping lambda cannot throw the checked SQLException.
                    throw new RuntimeException(e);
                }
            });
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Impossible de récupérer les instruments à indexer", e);
            // Resources are closed here only when building the stream fails.
            closeQuietly(conn, pstmt, null);
        }

        return null;
    }

    private Map<Long, String> loadFigiCodes()
    {
        Map<Long, String> codesFigi = new LinkedHashMap<>();

        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rs = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT ID_STOCK, IDENTIFIER FROM STOCK_IDENT WHERE TYPE = 'FIGI'");
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                // Keyed by stock id; a second FIGI row for the same stock replaces the first.
                codesFigi.put(rs.getLong(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Erreur pendant le lookup des codes FIGI", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, rs);
        }

        return codesFigi;
    }

    public Map<Long, Integer> getStockIndexMap()
    {
        Map<Long, Integer> stockIdIndiceIdMap = new LinkedHashMap<>();

        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rs = null;

        try
        {
            conn = getDataSource().getConnection();
            pstmt = conn.prepareStatement("SELECT ID_STOCK, ID_IND FROM STOCK_INDICE");
            // Hints the driver to fetch 5000 rows per round trip while the whole table is read.
            pstmt.setFetchSize(5000);
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                // A stock that belongs to several indices keeps only the index from the last row
                // read.
                stockIdIndiceIdMap.put(rs.getLong(1), rs.getInt(2));
            }
        }
        catch (Exception e)
        {
            logger.log(SEVERE, "Erreur pendant le lookup getStockIdIndiceIdMap", e);
        }
        finally
        {
            closeQuietly(conn, pstmt, rs);
        }

        return stockIdIndiceIdMap;
    }
}
