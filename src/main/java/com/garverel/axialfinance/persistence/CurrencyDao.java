/*
 * Gives access to currencies and exchange rates in the shared database through JdbcSupport's data
 * source. It also stores the user's chosen currency in preferences and picks a locale-based
 * default when none is set. Rates go through a static synchronized cache keyed by the currency
 * name followed by the short name. This cache is shared by every instance, and only updateRate
 * fills it. Query failures are logged, and the caller gets an empty list or the default rate
 * instead of an exception.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Tunnel d'accès à la base de données partagée (devises)
 */
public class CurrencyDao extends JdbcSupport {

    /**
     * Keys are plain concatenations, for example "EUR" + "GBP" gives "EURGBP".
     */
    private static final Map<String, Double> rateCache = Collections.synchronizedMap(new HashMap<String, Double>());

    public CurrencyDao() {
    }

    /**
     * Returns the NOM column of DEVISES ordered by ID; on failure, what was read so far (possibly
     * nothing) is returned.
     */
    public List<String> getCurrencies() {
        PreparedStatement ps = null;
        Connection conn = null;
        List<String> devises = new ArrayList<String>();

        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM DEVISES ORDER BY ID");

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                devises.add(rs.getString("NOM"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible d'obtenir les devises", ex);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }

        return devises;
    }

    public void setCurrency(String currency) {
        PreferencesStore.getInstance().getDataConfiguration().setProperty("devise", currency);
    }

    public String getCurrency() {
        String devise = PreferencesStore.getInstance().getDataConfiguration().getString("devise");
        // When no preference is set, the locale-derived default is saved so later calls return the
        // stored value.
        if (devise == null) {
            devise = currencyFromLocale();
            PreferencesStore.getInstance().getDataConfiguration().setProperty("devise", devise);
        }
        return devise;
    }

    /**
     * Maps the locale's country code to a currency code; any country not listed, including an
     * empty code, falls back to EUR.
     */
    private String currencyFromLocale() {
        String country = ContexteBourse.getLocale().getCountry();
        if ("FR".equals(country)) {
            return "EUR";
        } else if ("GB".equals(country)) {
            return "GBP";
        } else if ("PT".equals(country)) {
            return "EUR";
        } else if ("IT".equals(country)) {
            return "EUR";
        } else if ("NL".equals(country)) {
            return "EUR";
        } else if ("CH".equals(country)) {
            return "CHF";
        } else if ("ES".equals(country)) {
            return "EUR";
        }  else if ("DE".equals(country)) {
            return "EUR";
        }  else if ("JP".equals(country)) {
            return "JPY";
        } else if ("FI".equals(country)) {
            return "EUR";
        }  else if ("NO".equals(country)) {
            return "NOK";
        }  else if ("SE".equals(country)) {
            return "SEK";
        }  else if ("CN".equals(country)) {
            return "CNY";
        }  else if ("DK".equals(country)) {
            return "DKK";
        }  else if ("GR".equals(country)) {
            return "EUR";
        }  else if ("RU".equals(country)) {
            return "RUB";
        } else {
            return "EUR";
        }
    }

    public void updateRate(String nomDevise, String shortName, double rate) {
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDataSource().getConnection();
            // The rate column is chosen by appending the short name to "rt".
            ps = conn.prepareStatement("UPDATE DEVISE_RATE SET rt" + shortName + " = ? WHERE Nom = ? ");
            ps.setDouble(1, rate);
            ps.setString(2, nomDevise);

            ps.executeUpdate();
            // The cache is updated only after the update statement succeeds, so a failed write
            // leaves the old cached value.
            rateCache.put(nomDevise + shortName, rate);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible de mettre à jour le taux de change", ex);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
    }

    /**
     * GBX and USX are treated as hundredths of GBP and USD: a loaded GBP rate of 0.85 makes
     * getRate return 85.0.
     */
    public double getRate(String nomDevise, String shortName) {
        if ("GBX".equals(shortName)) {
            return 100 * loadRate(nomDevise, "GBP");
        } else if ("USX".equals(shortName)) {
            return 100 * loadRate(nomDevise, "USD");
        }
        return loadRate(nomDevise, shortName);
    }

    private double loadRate(String nomDevise, String shortName) {
        if (shortName == null) {
            return Double.NaN;
        }
        // Values read from the database below are not put into this cache.
        Double cachedRate = rateCache.get(nomDevise + shortName);
        if (cachedRate != null) {
            return cachedRate;
        }

        PreparedStatement ps = null;
        Connection conn = null;
        // Stays 1 when no row matches the currency name or when the query fails.
        double rate = 1;
        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT * FROM DEVISE_RATE WHERE Nom = ?");
            ps.setString(1, nomDevise);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                rate = rs.getDouble("rt" + shortName);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible d'obtenir le taux de change " + nomDevise + "/" + shortName, ex);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }
        return rate;
    }

    public List<String> getRateCurrencies() {
        PreparedStatement ps = null;
        Connection conn = null;
        List<String> devises = new ArrayList<String>();

        try {
            conn = getDataSource().getConnection();
            ps = conn.prepareStatement("SELECT Nom FROM DEVISE_RATE ORDER BY id");

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                devises.add(rs.getString("Nom"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible d'obtenir les devises", ex);
        } finally {
            DbUtils.closeQuietly(conn, ps, null);
        }

        return devises;
    }

}
