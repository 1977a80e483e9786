/*
 * Holds a process-wide cache of currency conversion rates and the user's base currency preference.
 * getRate fills the cache lazily from CurrencyDao, putRate overrides an entry, and clear empties
 * the cache so the next lookups reload. The base currency is kept in the "devise" data preference,
 * and getCurrency seeds it from the locale's country the first time it is missing.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.CurrencyDao;

import java.util.HashMap;
import java.util.Map;

public class ExchangeRateCache {

    private static final ExchangeRateCache INSTANCE = new ExchangeRateCache();
    /**
     * Keys are the two codes concatenated in order, so the rate from "EUR" to "USD" is stored
     * under "EURUSD", and the reverse pair is a separate entry.
     */
    protected Map<String, Double> rates;

    public static synchronized ExchangeRateCache getInstance() {
        return INSTANCE;
    }

    private ExchangeRateCache() {
        rates = new HashMap<>();
    }

    public void clear() {
        rates.clear();
    }

    public double getRate(String from, String to) {
        Double rate = rates.get(from + to);
        // A miss queries CurrencyDao once and keeps the result, so later calls for the same pair
        // return the stored value until clear or putRate replaces it.
        if (rate == null) {
            rate = new CurrencyDao().getRate(from, to);
            rates.put(from + to, rate);
        }
        return rate;
    }

    public void putRate(String from, String to, double f) {
        rates.put(from + to, f);
    }

    public void setCurrency(String currency) {
        PreferencesStore.getInstance().getDataConfiguration().setProperty("devise", currency);
    }

    public String getCurrency() {
        String curr = PreferencesStore.getInstance().getDataConfiguration().getString("devise");
        // Storing the derived default means later calls read the preference and no longer depend
        // on the locale.
        if (curr == null) {
            curr = defaultCurrency();
            PreferencesStore.getInstance().getDataConfiguration().setProperty("devise", curr);
        }
        return curr;
    }

    /**
     * Maps the locale's two-letter country code to a currency code. For example, "CH" gives "CHF",
     * and any country not listed, including an empty code, falls back to "EUR".
     */
    private String defaultCurrency() {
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
        } else if ("DE".equals(country)) {
            return "EUR";
        } else if ("JP".equals(country)) {
            return "JPY";
        } else if ("FI".equals(country)) {
            return "EUR";
        } else if ("NO".equals(country)) {
            return "NOK";
        } else if ("SE".equals(country)) {
            return "SEK";
        } else if ("CN".equals(country)) {
            return "CNY";
        } else if ("DK".equals(country)) {
            return "DKK";
        } else if ("GR".equals(country)) {
            return "EUR";
        } else if ("RU".equals(country)) {
            return "RUB";
        } else {
            return "EUR";
        }
    }
}
