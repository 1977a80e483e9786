/*
 * Reads and writes personal lists in the LISTE_PERSO table and their stock memberships in the
 * LISTE_PERSO_STOCK link table. Each method takes its own connection from the inherited data
 * source, runs a prepared statement and closes the connection and statement quietly in finally.
 * Failures are logged at SEVERE and swallowed: finders then return null, false or whatever rows
 * were read, and writers return normally. List rows are mapped by ListePersoHandler and stock rows
 * by StockMapper. Deletion is either a soft mark (removed flag plus a fresh dtupdate) or a hard
 * DELETE, and both also drop the list's stock links.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.apache.commons.dbutils.DbUtils;

/**
 * getDataSource and logger are inherited from JdbcSupport. No connection is kept between calls, so
 * every method opens and releases its own.
 */
public class ListePersoDao extends JdbcSupport
{
    /**
     * Only lists not flagged removed can match. If several rows share the name, the first one the
     * database returns is mapped. Null means either no match or a failed read, and callers cannot
     * tell which.
     */
    public @Nullable ListePerso findByName(String nom)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        ListePerso liste = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE nom = ? AND removed = ?");
            st.setString(1, nom);
            st.setBoolean(2, false);
            rs = st.executeQuery();

            // An empty result returns before mapping, so the handler only ever sees a cursor
            // already positioned on a row.
            if (!rs.next()) return null;

            liste = ListePersoHandler.getInstance().handle(rs);

            return liste;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire la liste '" + nom + "'", ex);
            return null;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Unlike findByName, there is no removed filter, so a soft-deleted list is still found by its
     * id. Null again covers both "absent" and "read failed".
     */
    public @Nullable ListePerso findById(long listeId)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        ListePerso liste = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE liste_id = ?");
            st.setLong(1, listeId);
            rs = st.executeQuery();

            if (!rs.next()) return null;

            liste = ListePersoHandler.getInstance().handle(rs);

            return liste;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire la liste " + listeId, ex);
            return null;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Looks up by the server-side id, also without a removed filter. Several local rows can hold
     * the same remote id (for example 0 in findModifiedSince's filter), and then only the first
     * row is returned.
     */
    public @Nullable ListePerso findByRemoteId(long remoteListId)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        ListePerso liste = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE remote_liste_id = ?");
            st.setLong(1, remoteListId);
            rs = st.executeQuery();

            if (!rs.next()) return null;

            liste = ListePersoHandler.getInstance().handle(rs);

            return liste;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire la liste " + remoteListId, ex);
            return null;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * date is epoch milliseconds, matching how create and markRemoved store DTUPDATE. The
     * comparison is strict: with date 1000, a row stamped 1000 is skipped and one stamped 1001 is
     * returned. Only editable lists are kept. A removed list is still returned unless its remote
     * id is 0, so a soft delete of a list that has a server id is picked up here.
     */
    public List<ListePerso> findModifiedSince(final long date)
    {
        List<ListePerso> listes = new ArrayList<ListePerso>();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE dtupdate > ? AND editable = 1 AND NOT (REMOTE_LISTE_ID = 0 AND REMOVED = 1)");
            st.setLong(1, date);
            rs = st.executeQuery();

            while (rs.next())
            {
                listes.add(ListePersoHandler.getInstance().handle(rs));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire les listes modifiées depuis le " + new Date(date), ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        // Stocks are loaded only after the first connection is closed, costing one extra query and
        // connection per list. This also runs over the rows read before any failure. loadStocks
        // already assigns the set, so this second assignment just replaces it with an equal copy.
        for (ListePerso liste : listes)
        {
            liste.setStocks(new LinkedHashSet<Stock>(loadStocks(liste)));
        }

        return listes;
    }

    /**
     * Returns non-removed lists without their stocks. Editable ones come first (editable DESC puts
     * 1 before 0), then each group is sorted by name ignoring case, e.g. "beta", "Zeta" for
     * editable and then "alpha" for read-only.
     */
    public List<ListePerso> findAll()
    {
        List<ListePerso> listes = new ArrayList<ListePerso>();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE removed = ? ORDER BY editable DESC, LOWER(nom)");
            st.setBoolean(1, false);
            rs = st.executeQuery();

            while (rs.next())
            {
                listes.add(ListePersoHandler.getInstance().handle(rs));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire les listes de valeurs", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        return listes;
    }

    /**
     * Editable is bound as 1 or 0 to match how create and updateLocal write it, while removed is
     * bound as a boolean. Stocks are not loaded.
     */
    public List<ListePerso> findByEditable(boolean editable)
    {
        List<ListePerso> listes = new ArrayList<ListePerso>();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE editable = ? AND removed = ? ORDER BY LOWER(nom)");
            st.setInt(1, editable ? 1 : 0);
            st.setBoolean(2, false);
            rs = st.executeQuery();

            while (rs.next())
            {
                listes.add(ListePersoHandler.getInstance().handle(rs));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire les listes de valeurs", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        return listes;
    }

    /**
     * Runs the same filter as findByName but only tests for a first row. A failed query answers
     * false, the same as "no such name".
     */
    public boolean existsByName(String nom)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO WHERE nom = ? AND removed = ?");
            st.setString(1, nom);
            st.setBoolean(2, false);
            rs = st.executeQuery();

            return rs.next();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de déterminer l'existence de la liste '" + nom + "'", ex);
            return false;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Inserts without LISTE_ID so the database assigns it, then reads the new id back into liste.
     * The removed flag and stocks are not written here. A null dateUpdate throws inside the try,
     * so it is only logged and liste keeps its old id.
     */
    public void create(ListePerso liste)
    {
        logger.info("Création de la liste '"+liste.getNom()+"'");

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES (?,?,?,?)");

            st.setString(1, liste.getNom());
            st.setLong(2, liste.getDateUpdate().getTime());
            st.setInt(3, liste.isEditable() ? 1 : 0);
            st.setLong(4, liste.getRemoteId());

            st.executeUpdate();
            // The statement is closed before lastInsertId, which receives the same connection that
            // ran the INSERT. The closeQuietly in finally then closes it a second time.
            st.close();

            // If the insert throws, this line is skipped and liste.getId() stays unchanged.
            liste.setId(lastInsertId(conn));
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de créer la liste perso " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Unlike create, the caller supplies LISTE_ID, and liste is not modified. An id already
     * present makes the INSERT fail, and that failure is only logged.
     */
    public void insert(ListePerso liste)
    {
        logger.info("Insert de la liste '"+liste.getNom()+"'");

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("INSERT INTO LISTE_PERSO (LISTE_ID, NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES (?,?,?,?,?)");

            st.setLong(1, liste.getId());
            st.setString(2, liste.getNom());
            st.setLong(3, liste.getDateUpdate().getTime());
            st.setInt(4, liste.isEditable() ? 1 : 0);
            st.setLong(5, liste.getRemoteId());

            st.executeUpdate();
            st.close();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible insérer la liste perso " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Writes the name, editable and removed flags and the caller's dateUpdate, but neither
     * REMOTE_LISTE_ID (see updateRemoteId) nor the stock links. An id matching no row updates
     * nothing and reports nothing.
     */
    public void updateLocal(ListePerso liste)
    {
        logger.info("Modification locale de la liste "+liste.getId()+" '"+liste.getNom()+"'");

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("UPDATE LISTE_PERSO SET DTUPDATE = ?, EDITABLE = ?, NOM = ?, REMOVED = ? WHERE liste_id = ?");
            st.setLong(1, liste.getDateUpdate().getTime());
            st.setInt(2, liste.isEditable() ? 1 : 0);
            st.setString(3, liste.getNom());
            st.setBoolean(4, liste.isRemoved());
            st.setLong(5, liste.getId());

            st.executeUpdate();    
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de mettre à jour la liste perso " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Only the remote id column changes. DTUPDATE is left untouched, so this call alone does not
     * make the list appear in findModifiedSince.
     */
    public void updateRemoteId(ListePerso liste)
    {
        logger.info("Modification de l'identifiant serveur de la liste "+liste.getId()+" '"+liste.getNom()+"' : " + liste.getRemoteId());

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("UPDATE LISTE_PERSO SET REMOTE_LISTE_ID = ? WHERE liste_id = ?");
            st.setLong(1, liste.getRemoteId());
            st.setLong(2, liste.getId());

            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de modifier l'identifiant serveur de la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Hard delete of the row, then removal of its stock links through a second connection. The two
     * steps are not atomic, and the link removal runs even when the row delete failed.
     */
    public void delete(ListePerso liste)
    {
        logger.info("Suppression de la liste " + liste.getId() + " '" + liste.getNom() + "'");

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO WHERE liste_id = ?");
            st.setLong(1, liste.getId());

            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer la liste perso " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
        // Without this step, links to the deleted id would remain in LISTE_PERSO_STOCK and still
        // count in isStockUsed and findListIdsByStock.
        removeAllStocks(liste);
    }

    /**
     * Soft delete: the row stays but is hidden from findByName, findAll, findByEditable and
     * existsByName. The in-memory liste keeps its old removed flag and date, because only the
     * database row is changed.
     */
    public void markRemoved(ListePerso liste)
    {
        logger.info("Marquage de la liste pour suppression " + liste.getId() + " '" + liste.getNom() + "'");

        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("UPDATE LISTE_PERSO SET removed = ?, dtupdate = ? WHERE liste_id = ?");
            st.setBoolean(1, true);
            // Stamping the current time makes the mark newer than earlier sync dates, so
            // findModifiedSince reports it whenever the remote id is not 0.
            st.setLong(2, System.currentTimeMillis());
            st.setLong(3, liste.getId());

            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer la liste perso " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
        // The links are dropped at once even though the list row remains, so loadStocks on this
        // list afterwards returns an empty list.
        removeAllStocks(liste);
    }

    /**
     * Clears LISTE_PERSO only; link rows are left in place until deleteAllStockLinks is called.
     */
    public void deleteAll()
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO");

            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible effacer LISTE_PERSO", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * A null list returns an empty list with no query and no side effect. Otherwise the stocks are
     * read through the link table in case-insensitive stockname order and also stored on liste.
     * The LinkedHashSet keeps that order and drops entries the Stock type considers equal.
     */
    public List<Stock> loadStocks(ListePerso liste)
    {
        List<Stock> stocks = new ArrayList<Stock>();
        if (liste == null) return stocks;

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT S.* FROM LISTE_PERSO_STOCK L JOIN STOCK S ON S.ID_STOCK=L.ID_STOCK WHERE L.liste_id=? ORDER BY lower(stockname)");
            st.setLong(1, liste.getId());

            rs = st.executeQuery();

            while (rs.next())
            {
                // This per-row catch skips one stock that fails to map instead of abandoning the
                // rest of the result.
                try
                {
                    stocks.add(StockMapper.getInstance().handle(rs));
                }
                catch (SQLException e)
                {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire les valeurs de la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        // This runs even after a failed query, so liste then receives an empty or partial set
        // rather than keeping its previous stocks.
        liste.setStocks(new LinkedHashSet<Stock>(stocks));

        return stocks;
    }

    /**
     * Checks for one specific link row. A failed query answers false, as if the stock were absent.
     */
    public boolean isStockInList(Stock stock, ListePerso liste)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO_STOCK WHERE ID_STOCK = ? AND LISTE_ID = ?");
            st.setLong(1, stock.getId());
            st.setLong(2, liste.getId());
            rs = st.executeQuery();

            return rs.next();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de déterminer l'appartenance de la valeur " + stock + " à la liste perso " + liste, ex);
            return false;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Looks for a link to the stock from any list, whatever that list's removed flag. Soft-deleted
     * lists have no links left after markRemoved, so they do not count.
     */
    public boolean isStockUsed(Stock stock)
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO_STOCK WHERE ID_STOCK = ?");
            st.setLong(1, stock.getId());
            rs = st.executeQuery();

            return rs.next();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de déterminer l'appartenance de la valeur " + stock + " à une liste perso", ex);
            return false;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Each link row contributes one id, so duplicate links give repeated ids. On failure, the ids
     * collected so far are returned.
     */
    public List<Long> findListIdsByStock(Stock stock)
    {
        List<Long> ids = new  ArrayList<Long>();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO_STOCK WHERE ID_STOCK = ?");
            st.setLong(1, stock.getId());
            rs = st.executeQuery();

            while (rs.next())
            {
                ids.add(rs.getLong("LISTE_ID"));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de déterminer l'appartenance de la valeur " + stock + " à une liste perso", ex);
            return ids;
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        return ids;
    }

    /**
     * Inserts one link without first calling isStockInList. Whether a duplicate is rejected
     * depends on the table's constraints, and any rejection is only logged.
     */
    public void addStockToList(Stock stock, ListePerso liste)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("INSERT INTO LISTE_PERSO_STOCK (ID_STOCK, LISTE_ID) VALUES (?,?)");
            st.setLong(1, stock.getId());
            st.setLong(2, liste.getId());
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible d'ajouter la valeur " + stock + " à la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * The parameters come as (listeId, stockId) but the columns as (ID_STOCK, LISTE_ID), which is
     * why the binding order is reversed below.
     */
    public void addStockLink(long listeId, long stockId)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("INSERT INTO LISTE_PERSO_STOCK (ID_STOCK, LISTE_ID) VALUES (?,?)");
            st.setLong(1, stockId);
            st.setLong(2, listeId);
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible d'ajouter une valeur à la liste", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * One prepared statement is reused and executed once per stock, and an empty collection
     * inserts nothing. The first failure ends the loop, so later stocks are skipped while earlier
     * inserts are not undone here.
     */
    public void addStocks(ListePerso liste, Collection<Stock> stocks)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("INSERT INTO LISTE_PERSO_STOCK (ID_STOCK, LISTE_ID) VALUES (?,?)");
            for (Stock stock : stocks)
            {
                st.setLong(1, stock.getId());
                st.setLong(2, liste.getId());
                st.executeUpdate();
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible d'ajouter les valeurs à la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Removes one link. The stock row itself stays in STOCK, and removing a link that does not
     * exist does nothing.
     */
    public void removeStockFromList(Stock stock, ListePerso liste)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO_STOCK WHERE ID_STOCK = ? AND LISTE_ID = ?");
            st.setLong(1, stock.getId());
            st.setLong(2, liste.getId());
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer la valeur " + stock + " de la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Removes the stock from every list, soft-deleted ones included. The STOCK row is left
     * untouched.
     */
    public void removeStockFromAllLists(Stock stock)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO_STOCK WHERE ID_STOCK = ?");
            st.setLong(1, stock.getId());
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer la valeur " + stock + " des listes", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Also called by delete and markRemoved. Only link rows go; the list row and the stocks stay.
     */
    public void removeAllStocks(ListePerso liste)
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO_STOCK WHERE LISTE_ID = ?");
            st.setLong(1, liste.getId());
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer les valeurs de la liste " + liste, ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Empties the link table and leaves both LISTE_PERSO and STOCK as they are.
     */
    public void deleteAllStockLinks()
    {
        Connection conn = null;
        PreparedStatement st = null;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("DELETE FROM LISTE_PERSO_STOCK");
            st.executeUpdate();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de supprimer les valeurs des listes", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }
    }

    /**
     * Each entry is a pair {LISTE_ID, ID_STOCK}.
     */
    public List<long[]> findAllStockLinks()
    {
        // Each pair is built in the same (listeId, stockId) order that addStockLink takes, so an
        // entry can be replayed through it directly.
        List<long[]> stockLinks = new ArrayList<long[]>();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs;
        try
        {
            conn = getDataSource().getConnection();

            st = conn.prepareStatement("SELECT * FROM LISTE_PERSO_STOCK");

            rs = st.executeQuery();

            while (rs.next())
            {
                // Columns are read by name, so their position in the table does not matter.
                stockLinks.add(new long[]{rs.getLong("LISTE_ID"), rs.getLong("ID_STOCK")});
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible de lire les valeurs des listes", ex);
        }
        finally
        {
            DbUtils.closeQuietly(conn, st, null);
        }

        return stockLinks;
    }
}
