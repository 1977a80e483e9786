/*
 * Reads and writes subscription rows of the ABONNEMENT table over JDBC, and works out which
 * subscriptions can serve a market segment or a stock. Each method that runs SQL opens its own
 * connection from the inherited data source and closes it quietly in finally. On failure it only
 * logs at SEVERE, so reads return what was gathered before the failure (often an empty list or
 * null) and writes return without signalling. For segments, three builders map exchange id,
 * segment type and segment id to candidate TYPE names; collectForSegment then adds an MDG_ twin
 * for each IDT_ name and keeps the rows that exist and pass isValid. Stock lookups send a few
 * stock ids to dedicated subscriptions before falling back to the segment, and a static cache
 * keyed by segment id keeps segment results until clearCache.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.dbutils.DbUtils;

/**
 * The TYPE column acts as the row key throughout: lookups, updates and deletes all match on it,
 * and no method here changes the TYPE of an existing row.
 */
public class SubscriptionDao extends JdbcSupport {

    /**
     * Static, so shared by every SubscriptionDao instance; it maps a segment id to the result of
     * collectForSegment(segment, true). The wrapper synchronizes individual get and put calls.
     * Entries, including empty lists, stay until clearCache(). insert, update, delete and clearAll
     * do not touch this map, so table changes only show in cached lookups after clearCache.
     */
    private static final Map<Integer, List<Abonnement>> segmentCache = Collections.synchronizedMap(new HashMap<Integer, List<Abonnement>>());

    /**
     * Returns every row, latest DATE_FIN first, without the isValid filter that findByPrefix
     * applies. If reading fails midway, the rows mapped before the failure are still returned; a
     * failure before the first row gives an empty list.
     */
    @Nonnull
    public List<Abonnement> findAll() {
        final List<Abonnement> results = new ArrayList<Abonnement>();
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement("SELECT * FROM ABONNEMENT ORDER BY DATE_FIN DESC");
            final ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                final Abonnement abonnement = AbonnementHandler.getInstance().handle(rs);
                results.add(abonnement);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible lire les abonnements", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
        return results;
    }

    /**
     * Returns the row whose TYPE equals type exactly, or null when none exists or the query fails.
     * If several rows share the TYPE, only the first one the database returns is mapped. Validity
     * is not checked here; isValidType and collectForSegment apply isValid on top of this method.
     */
    @Nullable
    public Abonnement findByType(final String type) {
        Abonnement result = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement("SELECT * FROM ABONNEMENT WHERE TYPE = ?");
            pstmt.setString(1, type);
            final ResultSet rs = pstmt.executeQuery();
            if(rs.next()) {
                result = AbonnementHandler.getInstance().handle(rs);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible de lire l'abonnement " + type, e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
        return result;
    }

    /**
     * Builds up to four default subscriptions in this order: the first valid AMQP*, the first
     * valid IDT_RT*, the first valid MDG_RT_DIFF*, and the first valid MDG_RT* whose type has no
     * _DIFF. Each step is a separate prefix query, so a family with no valid row is skipped and
     * the list may be empty.
     */
    @Nonnull
    public List<Abonnement> findDefaults() {
        final List<Abonnement> list = new ArrayList<>();
        final Abonnement amqpRealtime = findFirstByPrefix("AMQP");
        if(amqpRealtime != null) {
            list.add(amqpRealtime);
        }
        final Abonnement rt = findFirstByPrefix("IDT_RT");
        if(rt != null) {
            list.add(rt);
        }
        final Abonnement rtDiff = findFirstByPrefix("MDG_RT_DIFF");
        if(rtDiff != null) {
            list.add(rtDiff);
        }
        final List<Abonnement> rtAbos = findByPrefix("MDG_RT");
        for(final Abonnement abonnement : rtAbos) {
            // The MDG_RT prefix also matches MDG_RT_DIFF types, so those are skipped here and the
            // loop stops at the first remaining one; for example [MDG_RT_DIFF_EUR, MDG_RT_X] adds
            // only MDG_RT_X.
            if(!abonnement.getType().contains("_DIFF")) {
                list.add(abonnement);
                break;
            }
        }
        return list;
    }

    /**
     * Returns the first valid row of findByPrefix, or null when no matching row is valid or the
     * query fails. The query has no ORDER BY, so which matching row counts as first is left to the
     * database.
     */
    @Nullable
    public Abonnement findFirstByPrefix(final String prefix) {
        final List<Abonnement> abonnements = findByPrefix(prefix);
        return abonnements.isEmpty() ? null : abonnements.get(0);
    }

    /**
     * Returns the valid rows whose TYPE starts with prefix. Unlike findAll and findByType, rows
     * failing isValid are dropped here. On failure, the rows accepted so far are returned.
     */
    @Nonnull
    public List<Abonnement> findByPrefix(final String prefix) {
        final List<Abonnement> results = new ArrayList<Abonnement>();
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement("SELECT * FROM ABONNEMENT WHERE TYPE LIKE ?");
            // For example "VOLAT" becomes "VOLAT%", matching VOLAT itself and any longer TYPE that
            // starts with it.
            pstmt.setString(1, prefix + "%");
            final ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                final Abonnement abonnement = AbonnementHandler.getInstance().handle(rs);
                if(isValid(abonnement)) {
                    results.add(abonnement);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible de lire les abonnements de type " + prefix, e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
        return results;
    }

    /**
     * Inserts one row built from the bean's five fields. Any exception is logged and not rethrown,
     * so the caller cannot tell whether the row was written.
     */
    public void insert(final Abonnement abonnement) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement("INSERT INTO ABONNEMENT (TYPE,USERNAME,PASSWORD,DATE_FIN,ACTIF) VALUES (?,?,?,?,?)");
            // Parameter index counter: the set calls must follow the column order of the INSERT
            // list. The last call uses i without ++ because index 5 is the final placeholder.
            int i = 1;
            pstmt.setString(i++, abonnement.getType());
            pstmt.setString(i++, abonnement.getUsername());
            pstmt.setString(i++, abonnement.getPassword());
            // A null end date is written as SQL NULL; otherwise the date is rebuilt from its
            // millisecond value as a java.sql.Date for the DATE_FIN parameter.
            if (abonnement.getDateFin() != null) {
                pstmt.setDate(i++, new Date(abonnement.getDateFin().getTime()));
            } else {
                pstmt.setDate(i++, null);
            }
            pstmt.setBoolean(i, abonnement.isActif());
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible inserer abonnement", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Overwrites the username, password, end date and active flag of the row whose TYPE equals the
     * bean's type. When no row matches, the statement changes nothing and no error is logged.
     */
    public void update(final Abonnement abonnement) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            pstmt = connection.prepareStatement("UPDATE ABONNEMENT SET USERNAME = ?, PASSWORD = ?, DATE_FIN = ?, ACTIF = ?  WHERE TYPE = ?");
            int i = 1;
            pstmt.setString(i++, abonnement.getUsername());
            pstmt.setString(i++, abonnement.getPassword());
            if (abonnement.getDateFin() != null) {
                pstmt.setDate(i++, new Date(abonnement.getDateFin().getTime()));
            } else {
                pstmt.setDate(i++, null);
            }
            pstmt.setBoolean(i++, abonnement.isActif());
            // TYPE fills the fifth placeholder, the WHERE clause, so it has to be set after the
            // four SET values.
            pstmt.setString(i, abonnement.getType());
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible updater abonnement", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Sets the same username and password on every row whose TYPE starts with prefix, valid or
     * not, because no isValid filter applies to an UPDATE. For example, prefix IDT_RT also
     * rewrites the IDT_RT_DIFF_* rows.
     */
    public void updateCredentialsByPrefix(final String prefix, final String username, final String password) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();

            pstmt = connection.prepareStatement("UPDATE ABONNEMENT SET USERNAME = ?, PASSWORD = ? WHERE TYPE LIKE ?");
            int i = 1;
            pstmt.setString(i++, username);
            pstmt.setString(i++, password);
            pstmt.setString(i, prefix + "%");
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible updater abonnement", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Deletes the row whose TYPE matches the bean's type; the bean's other fields are ignored.
     */
    public void delete(final Abonnement abonnement) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();

            pstmt = connection.prepareStatement("DELETE FROM ABONNEMENT WHERE TYPE = ?");
            pstmt.setString(1, abonnement.getType());

            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible deleter abonnement", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Deletes each listed subscription by TYPE, reusing one prepared statement and one connection
     * for the whole list. An exception leaves the loop, so later entries are not deleted while
     * earlier DELETEs have already run. An empty list issues no DELETE at all.
     */
    public void deleteAll(final List<Abonnement> list) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();

            pstmt = connection.prepareStatement("DELETE FROM ABONNEMENT WHERE TYPE = ?");
            for (final Abonnement abonnement : list) {
                pstmt.setString(1, abonnement.getType());
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible deleter abonnements", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Removes every row of ABONNEMENT. The segment cache keeps its lists until clearCache is
     * called separately.
     */
    public void clearAll() {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();

            pstmt = connection.prepareStatement("DELETE FROM ABONNEMENT");
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible deleter abonnement", e);
        } finally {
            DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Verifie que l'abonnement est présent et valide.
     *
     * @param type exemple : MDG_RT
     * @return vrai si l'abonnement est présent et valide
     */
    public boolean isValidType(final String type) {
        // Goes through findByType, so a missing row, a failed query and an invalid row all give
        // false.
        return isValid(findByType(type));
    }

    /**
     * Null-safe check used by every filtered lookup: a null abonnement counts as invalid;
     * otherwise the bean's isValide decides.
     */
    private boolean isValid(final Abonnement abonnement) {
        return abonnement != null && abonnement.isValide();
    }

    /**
     * Renvoie une liste des abonnements présents et 
     * valides susceptibles de donner accès aux données du segment.  
     * @param segment le segment à analyser
     * @return une liste d'abonnement (il peut être vide)
     */
    @Nonnull
    public List<Abonnement> findForSegment(final Segment segment) {
        // This path is not cached and includes the derived IDT_D/ABC names, unlike findCached,
        // which passes skipDerived = true.
        return collectForSegment(segment, false);
    }

    /**
     * Stock-level lookup without the cache. Stock ids 1101 to 1104 and 4000 bypass the segment
     * entirely. They get their dedicated subscription as a one-element list, or an empty list when
     * it is missing or invalid, with no fallback to the segment. Callers cannot modify the lists
     * returned for these ids.
     */
    public List<Abonnement> findForStock(final Stock stock) {
        // certaines valeurs dépendent d'un abonnement dédié plutôt que de leur segment
        switch ((int) stock.getId()) {
            case 1101:
            case 1102:
            case 1103:
            case 1104:
                final Abonnement amqpRealtime = findFirstByPrefix("AMQP_RT_INDICES");
                if(amqpRealtime != null) {
                    return Collections.singletonList(amqpRealtime);
                } else {
                    return Collections.emptyList();
                }
            case 4000:
                final Abonnement volat = findFirstByPrefix("VOLAT");
                if(volat != null) {
                    return Collections.singletonList(volat);
                } else {
                    return Collections.emptyList();
                }
        }

        // Every other stock uses its segment with derived names included. A null segment yields an
        // empty list, because each name builder returns nothing for null.
        return collectForSegment(stock.getSegment(), false);
    }

    /**
     * Same dedicated-subscription cases as findForStock, queried live on every call. Only the
     * segment fallback goes through the cache, and it therefore leaves out the derived names.
     */
    public List<Abonnement> findCachedForStock(final Stock stock) {
        // certaines valeurs dépendent d'un abonnement dédié plutôt que de leur segment
        switch ((int) stock.getId()) {
            case 1101:
            case 1102:
            case 1103:
            case 1104:
                final Abonnement amqpRealtime = findFirstByPrefix("AMQP_RT_INDICES");
                if(amqpRealtime != null) {
                    return Collections.singletonList(amqpRealtime);
                } else {
                    return Collections.emptyList();
                }
            case 4000:
                final Abonnement volat = findFirstByPrefix("VOLAT");
                if(volat != null) {
                    return Collections.singletonList(volat);
                } else {
                    return Collections.emptyList();
                }
        }

        return findCached(stock.getSegment());
    }

    /**
     * Empties the cache shared by all instances; the next findCached call for each segment
     * rebuilds its entry with fresh queries.
     */
    public static void clearCache() {
        segmentCache.clear();
    }

    /**
     * Returns the cached list for the segment id, building and storing it on a miss. A null
     * segment fails here on getId(), unlike collectForSegment, which accepts null. Every caller
     * receives the same list object, so a change made by one caller is seen by all later ones.
     */
    public List<Abonnement> findCached(final Segment segment) {
        List<Abonnement> segmentSubscriptions = segmentCache.get(segment.getId());
        // An empty result is stored too, so a segment with no valid subscription is not queried
        // again until clearCache.
        if(segmentSubscriptions == null) {
            segmentSubscriptions = collectForSegment(segment, true);
            segmentCache.put(segment.getId(), segmentSubscriptions);
        }
        return segmentSubscriptions;
    }

    /**
     * Builds candidate TYPE names in a fixed order: derived names unless skipDerived, then
     * realtime, then diff, then the MDG_ twins. It returns the valid rows in that order. Example,
     * an IND segment on exchange 9 with skipDerived false: IDT_D_ALL, IDT_D_RO_EUROPE,
     * IDT_RT_MILAN_L2, IDT_RT_MILAN_L1, IDT_RT_MILAN_IND, IDT_RT_DIFF_EUR, IDT_RT_DIFF_SM_EURAMN,
     * IDT_RT_DIFF_ALL, then the eight MDG_ versions, so sixteen findByType queries.
     */
    @Nonnull
    public List<Abonnement> collectForSegment(final Segment segment, final boolean skipDerived) {
        final List<String> names = new ArrayList<>();

        if (!skipDerived) {
            names.addAll(buildDerivedNames(segment));
        }
        names.addAll(buildRealtimeNames(segment));
        names.addAll(buildDiffNames(segment));
        // les abonnements Teledata portent les noms IDT avec le préfixe MDG_, après les IDT
        for (final String name : new ArrayList<>(names)) {
            if (name.startsWith("IDT_")) {
                names.add("MDG_" + name.substring(4));
            }
        }

        //Lecture des abonnements
        final List<Abonnement> results = new ArrayList<>();
        // One query and one connection per name. Names are not de-duplicated, so a name produced
        // twice is looked up twice and can appear twice in the result. For example,
        // IDT_RT_DIFF_EUR comes from both the derived and the diff lists for segment -1000035 on
        // exchange 48.
        for (final String name : names) {
            final Abonnement abo = findByType(name);
            if(isValid(abo)) {
                results.add(abo);
            }
        }
        return results;
    }

    /**
     * Names for derived subscriptions, chosen by exchange id; only collectForSegment with
     * skipDerived false uses them. A non-null segment always starts with IDT_D_ALL. Exchanges
     * without a case, such as 11, 20 or 43, get nothing else.
     */
    private List<String> buildDerivedNames(final Segment segment) {
        final List<String> names = new ArrayList<>();

        if (segment == null) {
            return names;
        }

        names.add("IDT_D_ALL");
        // selon l'identifiant de la place de cotation
        switch (segment.getExchange().getId()) {
            // No break: exchange 1 continues into the case 2–4 branch. A non FUT/OPT segment there
            // ends up with ABC_FR, IDT_D_PARIS, ABC_EURONEXT and IDT_D_EURONEXT after IDT_D_ALL,
            // while a FUT or OPT segment adds nothing.
            case 1:
                if (!segment.isType(SegmentType.FUT, SegmentType.OPT)) {
                    names.add("ABC_FR");
                    names.add("IDT_D_PARIS");
                }
            case 2:
            case 3:
            case 4:
                if (!segment.isType(SegmentType.FUT, SegmentType.OPT)) {
                    names.add("ABC_EURONEXT");
                    names.add("IDT_D_EURONEXT");
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 53:
            case 59:
                names.add("IDT_D_RO_EUROPE");
                break;
            
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 60:
            case 62:
            case 74:
            case 75:
            case 76:
            case 77:
                names.add("IDT_D_RO_WORLD");
                break;

            // On exchange 48 only segment -1000035 gets extra names, a mix of derived and
            // IDT_RT_DIFF_* names; any other segment of that exchange keeps just IDT_D_ALL.
            case 48:
                if (segment.getId() == -1000035) {
                    names.add("ABC_FR");
                    names.add("ABC_EURONEXT");
                    names.add("IDT_D_EURONEXT");
                    names.add("IDT_D_RO_EUROPE");
                    names.add("IDT_RT_DIFF_EUR");
                    names.add("IDT_RT_DIFF_AMN");
                    names.add("IDT_RT_DIFF_AML");
                    names.add("IDT_RT_DIFF_ASIA");
                    names.add("IDT_RT_DIFF_MYO");
                    names.add("IDT_RT_DIFF_SM_EURAMN");
                    names.add("IDT_RT_DIFF_SM_ROW");
                }
                break;
        }

        return names;
    }

    /**
     * Realtime names by exchange id, refined by segment type and sometimes by segment id. Where
     * both levels exist, the _L2 name comes before the _L1 name, and that order carries through to
     * the result of collectForSegment. Exchanges without a case, and a null segment, give an empty
     * list.
     */
    private List<String> buildRealtimeNames(final Segment segment) {
        final List<String> names = new ArrayList<>();
        if (segment == null) {
            return names;
        }

        // selon l'identifiant de la place de cotation
        switch (segment.getExchange().getId()) {
            // On exchanges 1–4, non FUT/OPT segments get the SM names, plus the IND name for index
            // segments; FUT and OPT segments go to the segment-id switch below.
            case 1 :
            case 2 :
            case 3 :
            case 4 :
                if (!segment.isType(SegmentType.FUT, SegmentType.OPT)) {
                    names.add("IDT_RT_EURONEXT_SM_L2");
                    names.add("IDT_RT_EURONEXT_SM_L1");
                    if (segment.isType(SegmentType.IND)) {
                        names.add("IDT_RT_EURONEXT_IND");
                    }
                } else {
                    // For FUT or OPT segments, segment ids -1192, 192 and 225 take the COMMO_FUT
                    // names, and every other id takes the DM names.
                    switch (segment.getId()) {
                        case -1192:
                        case 192:
                        case 225:
                            names.add("IDT_RT_EURONEXT_COMMO_FUT_L2");
                            names.add("IDT_RT_EURONEXT_COMMO_FUT_L1");
                            break;
                        default:
                            names.add("IDT_RT_EURONEXT_DM_L2");
                            names.add("IDT_RT_EURONEXT_DM_L1");
                            break;
                    }
                }
                break;

            case 7 :
                names.add("IDT_RT_MADRID_L2");
                names.add("IDT_RT_MADRID_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_MADRID_IND");
                }
                break;

            case 8 :
                names.add("IDT_RT_SWISS_L2");
                names.add("IDT_RT_SWISS_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_SWISS_IND");
                }
                break;

            case 9 :
                names.add("IDT_RT_MILAN_L2");
                names.add("IDT_RT_MILAN_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_MILAN_IND");
                }
                break;

            case 10 :
                names.add("IDT_RT_LSE_L2");
                names.add("IDT_RT_LSE_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_FTSE");
                }
                break;                

            case 13 :
            case 14 :
            case 16 :
                names.add("IDT_RT_OMX_L2");
                names.add("IDT_RT_OMX_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_OMX_IND");
                }
                break;

            case 15 :
                names.add("IDT_RT_OSLO_L2");
                names.add("IDT_RT_OSLO_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_OSLO_IND");
                }
                break;

            case 20 :
                names.add("IDT_RT_EUREX_L2");
                names.add("IDT_RT_EUREX_L1");
                break;
            
            case 21 :
            case 23 :
                names.add("IDT_RT_NYSE_L2");
                names.add("IDT_RT_NYSE_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_DJ_IND");
                    names.add("IDT_RT_S&P_IND");
                }
                break;

            case 22 :
                names.add("IDT_RT_NASDAQ_L2");
                names.add("IDT_RT_NASDAQ_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_NASDAQ_IND");
                }
                break;

            case 24 :
                names.add("IDT_RT_CME_MINIS");
                names.add("IDT_RT_CME_GLOB_L2");
                names.add("IDT_RT_CME_GLOB_L1");
                break;

            case 25 :
                names.add("IDT_RT_TORON_L2");
                names.add("IDT_RT_TORON_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_TORON_IND");
                }
                break;

            case 27 :
                names.add("IDT_RT_TOKYO_L2");
                names.add("IDT_RT_TOKYO_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_TOKYO_IND");
                }
                break;

            case 31 :
                names.add("IDT_RT_SGP_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_SGP_IND");
                }
                break;

            case 32 :
                names.add("IDT_RT_HKG_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_HKG_IND");
                }
                break;

            case 34 :
                names.add("IDT_RT_AUSTR_L1");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_AUSTR_IND");
                }
                break;

            // Segment 102 has no break, so it gets IDT_RT_FX_MINI and then IDT_RT_FX_BASIC; ids
            // 173, 174, 180 and 266 get IDT_RT_FX_BASIC only. Every segment of exchange 43,
            // matched or not, then also gets IDT_RT_FOREX and IDT_RT_FX_FULL.
            case 43 :
                switch (segment.getId()) {
                    case 102:
                        names.add("IDT_RT_FX_MINI");
                    case 173:
                    case 174:
                    case 180:
                    case 266:
                        names.add("IDT_RT_FX_BASIC");
                        break;
                }
                names.add("IDT_RT_FOREX");
                names.add("IDT_RT_FX_FULL");
                break;

            // Exchange 48 adds a name only for segment 107 or 181; its other segments get no
            // realtime name.
            case 48 :
                switch (segment.getId()) {
                    case 107:
                        names.add("IDT_RT_STOXX_IND");
                        break;
                    case 181:
                        names.add("IDT_RT_FTSE");
                        break;
                }
                break;

            case 51 :
                names.add("IDT_RT_LIFFE_L2");
                names.add("IDT_RT_LIFFE_L1");
                break;

            case 53 :
                names.add("IDT_RT_WARSAW");
                break;

            case 61 :
                    names.add("IDT_RT_CBOT_MINIS");
                    names.add("IDT_RT_CBOT_GLOB_L2");
                    names.add("IDT_RT_CBOT_GLOB_L1");
                break;

            // Only segment 244 of exchange 62 has a realtime name; buildDiffNames also treats 244
            // apart from the rest of this exchange.
            case 62 :
                if (segment.getId() == 244) {
                    names.add("IDT_RT_NCD");
                }
                break;

            case 63 :
                names.add("IDT_RT_NYMEX_MINIS");
                names.add("IDT_RT_NYMEX_GLOB_L2");
                names.add("IDT_RT_NYMEX_GLOB_L1");
                break;
            case 64 :
                names.add("IDT_RT_COMEX");
                break;
            case 65 :
                names.add("IDT_RT_ICU");
                names.add("IDT_RT_ICU_L2");
                break;
            case 66 :
                names.add("IDT_RT_WCE");
                break;

            case 67 :
                names.add("IDT_RT_CBOE");
                break;

            case 68 :
                names.add("IDT_RT_DCE");
                break;

            case 69 :
                names.add("IDT_RT_ZCE");
                break;

            case 70 :
                names.add("IDT_RT_ZHF");
                break;

            case 71 :
                names.add("IDT_RT_EEX");
                break;

            case 72 :
                names.add("IDT_RT_CEU");
                break;

            case 73 :
                names.add("IDT_RT_MGE");
                break;
        }
        return names;
    }

    /**
     * Diff names by exchange id, with the same null handling as the other builders. A non-null
     * segment always ends with IDT_RT_DIFF_ALL, so the list is then never empty. For example, a
     * non-IND segment on exchange 11, which has no case, gives just [IDT_RT_DIFF_ALL].
     */
    private List<String> buildDiffNames(final Segment segment) {
        final List<String> names = new ArrayList<>();
        if (segment == null) {
            return names;
        }

        // selon l'identifiant de la place de cotation
        switch (segment.getExchange().getId()) {
            // No break: exchange 1 adds IDT_RT_DIFF_PARIS for non FUT/OPT segments, then continues
            // into the case 2–4 branch and adds its names as well.
            case 1:
                if (!segment.isType(SegmentType.FUT, SegmentType.OPT)) {
                    names.add("IDT_RT_DIFF_PARIS");
                }
            case 2:
            case 3:
            case 4:
                names.add("IDT_RT_DIFF_EUR");
                if (!segment.isType(SegmentType.FUT, SegmentType.OPT)) {
                    names.add("IDT_RT_DIFF_EURONEXT");
                    names.add("IDT_RT_DIFF_SM_EURAMN");
                } else {
                    names.add("IDT_RT_DIFF_DM_EURAMN");
                    // In the FUT/OPT branch, the commodity name is added when isCommodities() is
                    // true or the segment id is -1192, the same id that buildRealtimeNames sends
                    // to the COMMO_FUT names.
                    if (segment.isCommodities() || segment.getId() == -1192) {
                        names.add("IDT_RT_DIFF_EURONEXT_COMMO");
                    }
                }
                break;
            case 5:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_SM_EURAMN");
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 53:
            case 59:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_SM_EURAMN");
                break;            

            case 21:
            case 22:
            case 23:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_SM_EURAMN");
                break;
            case 24:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_CME");
                break;
            case 25:
            case 26:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_SM_EURAMN");
                break;

            case 27:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 55:
            case 57:
            case 58:
                names.add("IDT_RT_DIFF_ASIA");
                names.add("IDT_RT_DIFF_SM_ROW");
                break;
            case 39:
            case 40:
                names.add("IDT_RT_DIFF_AML");
                names.add("IDT_RT_DIFF_SM_ROW");
                break;
            case 41:
            case 42:
            case 52:
            case 54:
            case 74:
            case 75:
            case 76:
            case 77:
                names.add("IDT_RT_DIFF_MYO");
                names.add("IDT_RT_DIFF_SM_ROW");
                break;

            case 43:
                names.add("IDT_RT_DIFF_FX");
                break;

            case 48:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_AML");
                names.add("IDT_RT_DIFF_ASIA");
                names.add("IDT_RT_DIFF_MYO");
                names.add("IDT_RT_DIFF_SM_EURAMN");
                names.add("IDT_RT_DIFF_SM_ROW");
                break;

            case 51:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_LIFFE");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                break;

            case 61:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_CBOT");
                break;

            // Segment 244 gets IDT_RT_DIFF_NCD and IDT_RT_DIFF_ASIA; every other segment of
            // exchange 62 gets IDT_RT_DIFF_BSE instead.
            case 62:
                if (segment.getId() == 244) {
                    names.add("IDT_RT_DIFF_NCD");
                    names.add("IDT_RT_DIFF_ASIA");
                } else {
                    names.add("IDT_RT_DIFF_BSE");
                }
                break;

            case 63:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_NYMEX");
                break;
            case 64:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_COMEX");
                break;
            case 65:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_ICU");
                break;
            case 66:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_WCE");
                break;
            case 67:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_CBOE");
                if (segment.isType(SegmentType.IND)) {
                    names.add("IDT_RT_DIFF_SM_EURAMN");
                }
                break;
            case 68:
                names.add("IDT_RT_DIFF_ASIA");
                names.add("IDT_RT_DIFF_DCE");
                break;
            case 69:
                names.add("IDT_RT_DIFF_ASIA");
                names.add("IDT_RT_DIFF_ZCE");
                break;
            case 70:
                names.add("IDT_RT_DIFF_ASIA");
                names.add("IDT_RT_DIFF_ZHF");
                break;
            case 71:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_EEX");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                break;
            case 72:
                names.add("IDT_RT_DIFF_EUR");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                names.add("IDT_RT_DIFF_CEU");
                break;
            case 73:
                names.add("IDT_RT_DIFF_AMN");
                names.add("IDT_RT_DIFF_DM_EURAMN");
                break;
        }

        // Fallback for IND segments whose exchange produced no diff name: all seven regional diff
        // names are offered. It has to run before IDT_RT_DIFF_ALL is appended, or names.isEmpty()
        // could never be true. Example: an IND segment on exchange 11 gets these seven names plus
        // IDT_RT_DIFF_ALL.
        if (segment.isType(SegmentType.IND) && names.isEmpty()) {
            names.add("IDT_RT_DIFF_EUR");
            names.add("IDT_RT_DIFF_SM_EURAMN");
            names.add("IDT_RT_DIFF_SM_ROW");
            names.add("IDT_RT_DIFF_AMN");
            names.add("IDT_RT_DIFF_AML");
            names.add("IDT_RT_DIFF_ASIA");
            names.add("IDT_RT_DIFF_MYO");
        }
        names.add("IDT_RT_DIFF_ALL");
        return names;
    }
}
