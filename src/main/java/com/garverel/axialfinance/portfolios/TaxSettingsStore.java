/*
 * Loads and saves the stock exchange tax settings as six "taxbrs." keys of the shared data
 * configuration. The load method builds a TieredCommission from them, and save writes the same
 * fields back under the same keys.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;

import org.apache.commons.configuration.Configuration;

/**
 * Taux de l'impôt de bourse (menu.pref.taxbrs), conservés dans les préférences.
 */
public class TaxSettingsStore {

    /**
     * Fetched once, when the instance is created, and shared by load and save.
     */
    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    public TieredCommission load() {
        TieredCommission taxRates = new TieredCommission();
        // Each missing key falls back to a default, so a fresh profile loads a disabled tax with
        // every amount at zero.
        taxRates.setEnabled(configuration.getBoolean("taxbrs.active", false));
        taxRates.setThreshold(configuration.getDouble("taxbrs.seuil", 0));
        taxRates.setRate(configuration.getDouble("taxbrs.taux1", 0));
        taxRates.setDeduction(configuration.getDouble("taxbrs.abattement", 0));
        taxRates.setUpperRate(configuration.getDouble("taxbrs.taux2", 0));
        taxRates.setCap(configuration.getDouble("taxbrs.plafond", 0));
        return taxRates;
    }

    public void save(TieredCommission taxRates) {
        // Keys must match those read in load, or a saved value would not come back on the next
        // load.
        configuration.setProperty("taxbrs.active", taxRates.isEnabled());
        configuration.setProperty("taxbrs.seuil", taxRates.getThreshold());
        configuration.setProperty("taxbrs.taux1", taxRates.getRate());
        configuration.setProperty("taxbrs.abattement", taxRates.getDeduction());
        configuration.setProperty("taxbrs.taux2", taxRates.getUpperRate());
        configuration.setProperty("taxbrs.plafond", taxRates.getCap());
    }
}
