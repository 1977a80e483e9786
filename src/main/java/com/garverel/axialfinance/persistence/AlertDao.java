/*
 * Stores stock alerts in two tables: one ALERT_STOCK row per alert, holding the stock id and the
 * type ordinal, and key/value rows in ALERT_STOCK_PARAM keyed by alert id. The database id of an
 * alert is kept in its bar number, which ties the parameter rows and the deletes to it. loadAlerts
 * groups rows into a map from stock id to a map from alert id to alert, fills the parameters over
 * the same connection, then links stocks. Each public method opens its own connection, logs and
 * swallows any exception, and closes quietly in finally.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.axialfinance.alert.CloseVariationAlert;
import com.garverel.axialfinance.alert.IndicatorAlert;
import com.garverel.axialfinance.alert.OpenPriceVariationAlert;
import com.garverel.axialfinance.alert.PriceAlert;
import com.garverel.axialfinance.alert.RuleAlert;
import com.garverel.axialfinance.alert.SignalAlert;
import com.garverel.axialfinance.alert.TradeLevelAlert;
import com.garverel.axialfinance.alert.VolumeAlert;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Alert.AlertType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

public class AlertDao extends JdbcSupport {
    private AlertDao() { }
    /**
     * Eagerly created single instance; the private constructor keeps getInstance the only access
     * point.
     */
    private final static AlertDao INSTANCE = new AlertDao();

    public static AlertDao getInstance() {
        return INSTANCE;
    }

    /**
     * On failure the rows read so far are still returned, and attachStocks still runs on them, so
     * callers may get a partial map rather than an exception.
     */
    public Map<Long, Map<Integer, Alert>> loadAlerts() {
        logger.info("Récupération des alertes...");
        Map<Long, Map<Integer, Alert>> result = new HashMap<>();
        String sql = "SELECT * FROM ALERT_STOCK";
        PreparedStatement ps = null;
        Connection connection = null;

        try {
            connection = getDataSource().getConnection();
            ps = connection.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();

            while(rs.next()){
                int alertId = rs.getInt("ID_ALERT");
                long stockId = rs.getLong("ID_STOCK");
                int alertType = rs.getInt("TYPE");

                // Groups alerts per stock, e.g. rows (1, stock 7), (2, stock 7), (3, stock 9) give
                // {7={1,2}, 9={3}}.
                Map<Integer, Alert> entreeStock = result.computeIfAbsent(stockId, k -> new HashMap<>());
                // TYPE is an enum ordinal, so reordering AlertType changes what stored rows mean;
                // an ordinal out of range throws, which stops the loop and skips parameter
                // loading.
                Alert alerte = createAlert(AlertType.values()[alertType]);
                alerte.setBarNumber(alertId);
                entreeStock.put(alertId, alerte);

            }

            ps.close();
            // Must run here, while the connection is still open; it reads parameters for every
            // alert collected above.
            loadAlertParams(connection, result);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur lors de la récupération des alertes", e);
        } finally {
            DbUtils.closeQuietly(connection, ps, null);
        }

        // Called after the connection is closed because it may call deleteAlert, which opens its
        // own.
        attachStocks(result);
        return result;
    }

    /**
     * The four price kinds share PriceAlert and keep their exact type; every other listed type has
     * its own class, and any unlisted type throws IllegalArgumentException.
     */
    private Alert createAlert(AlertType alertType) {
        switch (alertType) {

            case PRICE_CROSS:
            case PRICE_REACH:
            case ASK_REACH:
            case BID_REACH:
                return new PriceAlert(alertType);
            case VOLUME:
                return new VolumeAlert();
            case VAR_PRIX_OPEN:
                return new OpenPriceVariationAlert();
            case VAR_PRIX_ClOSE:
                return new CloseVariationAlert();
            case SIGNAL:
                return new SignalAlert();
            case REGLE:
                return new RuleAlert();
            case INDIC_SECOND:
                return new IndicatorAlert();
            case RES_SUP:
                return new TradeLevelAlert();
            default:
                throw new IllegalArgumentException("Type d'alerte non supporté : "+alertType);
        }

    }

    /**
     * One prepared statement is reused with one query per alert; a repeated CLEF overwrites the
     * earlier value through put, and an alert with no rows keeps its params unchanged.
     */
    private void loadAlertParams(Connection connection, Map<Long, Map<Integer, Alert>> alerts) throws SQLException {
        String sqlParams = "SELECT * FROM ALERT_STOCK_PARAM WHERE ID_ALERT = ?";
        PreparedStatement ps = connection.prepareStatement(sqlParams);

        for (long idStock : alerts.keySet()) {
            Map<Integer, Alert> entreeStock = alerts.get(idStock);
            Collection<Alert> alertes = entreeStock.values();
            for (Alert alerte : alertes) {
                ps.setInt(1, alerte.getBarNumber());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String clef = rs.getString("CLEF");
                    String data = rs.getString("DATA");
                    alerte.getParams().put(clef, data);
                }
            }
        }

        ps.close();
    }

    /**
     * Needs the alert's stock to be set, since its id fills ID_STOCK; the type is stored as its
     * ordinal.
     */
    public void insertAlert(Alert alerte) {
        logger.info("Ajout de l'alerte "+alerte.getBarNumber());

        PreparedStatement ps = null;
        Connection connection = null;

        try {
            connection = getDataSource().getConnection();
            String sql = "INSERT INTO ALERT_STOCK (ID_STOCK, TYPE) VALUES (?,?)";

            ps = connection.prepareStatement(sql);
            ps.setLong(1, alerte.getStock().getId());
            ps.setInt(2, alerte.getAlertType().ordinal());
            ps.executeUpdate();
            ps.close();

            // Retrieve the identifier generated by the insert
            ps = connection.prepareStatement("CALL IDENTITY()");
            // Runs on the same connection as the insert, since the identity value is tracked per
            // session.
            ResultSet generatedKeys = ps.executeQuery();
            // If no key comes back the bar number stays as it was and the parameters are written
            // under that id.
            if (generatedKeys.next()) {
                int newKey = generatedKeys.getInt(1);
                alerte.setBarNumber(newKey);
            }

            generatedKeys.close();
            ps.close();

            // Runs after the new key is set so the parameter rows reference the new alert id.
            insertAlertParams(connection, alerte);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur lors de l'ajout d'une alerte", e);
        } finally {
            DbUtils.closeQuietly(connection, ps, null);
        }
    }

    /**
     * An id that matches no row deletes nothing and raises no error; both deletes run as separate
     * statements.
     */
    public void deleteAlert(int idAlerte) {
        logger.info("Suppression de l'alerte "+idAlerte);

        PreparedStatement ps = null;
        Connection connection = null;
        String sql;

        try {
            connection = getDataSource().getConnection();

            sql = "DELETE FROM ALERT_STOCK WHERE ID_ALERT = ?";

            ps = connection.prepareStatement(sql);
            ps.setInt(1, idAlerte);
            ps.executeUpdate();
            ps.close();

            sql = "DELETE FROM ALERT_STOCK_PARAM WHERE ID_ALERT = ?";

            ps = connection.prepareStatement(sql);
            ps.setInt(1, idAlerte);
            ps.executeUpdate();
            ps.close();

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur lors de la suppression de l'alerte "+idAlerte, e);
        } finally {
            DbUtils.closeQuietly(connection, ps, null);
        }
    }

    /**
     * Each statement is prepared once and re-executed per alert; an empty collection still opens a
     * connection but runs no update.
     */
    public void deleteAlerts(Collection<Alert> alertes) {
        logger.info("Suppression de "+alertes.size()+" alertes");

        String sql;
        PreparedStatement ps = null;
        Connection connection = null;

        try {
            connection = getDataSource().getConnection();

            sql = "DELETE FROM ALERT_STOCK WHERE ID_ALERT = ?";

            ps = connection.prepareStatement(sql);

            for (Alert alerte : alertes) {
                ps.setInt(1, alerte.getBarNumber());
                ps.executeUpdate();
            }

            ps.close();

            sql = "DELETE FROM ALERT_STOCK_PARAM WHERE ID_ALERT = ?";

            ps = connection.prepareStatement(sql);

            for (Alert alerte : alertes) {
                ps.setInt(1, alerte.getBarNumber());
                ps.executeUpdate();
            }

            ps.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur lors de la suppression des alertes", e);
        } finally {
            DbUtils.closeQuietly(connection, ps, null);
        }
    }

    /**
     * Only TYPE is rewritten, so the stored stock stays the same; parameters are replaced
     * wholesale by deleting all then reinserting, so keys removed from the map vanish from the
     * table.
     */
    public void updateAlert(Alert alerte) {
        logger.info("Modification de l'alerte "+alerte.getBarNumber());

        PreparedStatement ps = null;
        Connection connection = null;

        try {
            connection = getDataSource().getConnection();

            String sql = "UPDATE ALERT_STOCK SET TYPE = ? WHERE ID_ALERT = ?";

            ps = connection.prepareStatement(sql);
            ps.setInt(1, alerte.getAlertType().ordinal());
            ps.setInt(2, alerte.getBarNumber());
            ps.executeUpdate();
            ps.close();

            ps = connection.prepareStatement("DELETE FROM ALERT_STOCK_PARAM WHERE ID_ALERT = ?");
            ps.setInt(1, alerte.getBarNumber());
            ps.executeUpdate();
            ps.close();

            insertAlertParams(connection, alerte);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur lors de la modification de l'alerte "+alerte, e);
        } finally {
            DbUtils.closeQuietly(connection, ps, null);
        }
    }

    /**
     * Exceptions propagate to the caller, which logs them; an empty map inserts nothing.
     */
    private void insertAlertParams(Connection connection, Alert alerte) throws Exception {
        Map<String, String> alertParams = alerte.getParams();

        final String sqlParams = "INSERT INTO ALERT_STOCK_PARAM (ID_ALERT,CLEF,DATA) VALUES (?,?,?)";

        PreparedStatement ps = connection.prepareStatement(sqlParams);

        // Bound once, since a parameter set on a PreparedStatement stays set across executions
        // while the key and value change per row.
        ps.setInt(1, alerte.getBarNumber());

        for (String key : alertParams.keySet()) {
            String value = alertParams.get(key);

            ps.setString(2, key);
            ps.setString(3, value);

            ps.executeUpdate();
        }

        ps.close();
    }

    // Links each alert to its stock; alerts of unknown stocks are removed and deleted
    private void attachStocks(Map<Long, Map<Integer, Alert>> result) {
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Long, Map<Integer, Alert>>> entryIterator = result.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Long, Map<Integer, Alert>> entreeStock = entryIterator.next();
            long idStock = entreeStock.getKey();
            Stock stock = StockRepository.getInstance().getStockById(idStock);

            if (stock == null) {
                // The stock's alerts are dropped from the returned map as well as deleted from the
                // database.
                entryIterator.remove();

                Map<Integer, Alert> sousEntree = entreeStock.getValue();

                for (Alert alerte : sousEntree.values()) {
                    // Each call opens its own connection and deletes the alert row and its
                    // parameters.
                    deleteAlert(alerte.getBarNumber());
                }
            } else {
                Collection<Alert> alertes = entreeStock.getValue().values();

                for (Alert alerte : alertes) {
                    // Every alert of a known stock gets the same Stock instance returned by the
                    // repository.
                    alerte.setStock(stock);
                }
            }
        }
    }
}
