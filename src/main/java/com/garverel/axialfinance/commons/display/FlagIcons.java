/*
 * Loads flag images from classpath resources under images/flags, caching each ImageIcon by
 * resource path. The large 28x19 lookups fall back to a placeholder image when the country's file
 * is missing, while the small 22x16 lookups return null instead.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FlagIcons {

    private static Logger LOGGER = Logger.getLogger(FlagIcons.class.getName());

    private static Map<String, Icon> ICON_CACHE = new HashMap<>();

    private static Icon loadIcon(String iconPath) {
        // HashMap.computeIfAbsent records nothing when the function returns null, so a missing
        // resource is looked up again, and warned about again, on every call.
        return ICON_CACHE.computeIfAbsent(iconPath, path -> {
            URL url = FlagIcons.class.getClassLoader().getResource(path);
            if (url != null) {
                return new ImageIcon(url);
            }
            LOGGER.warning("Icone non trouv\u00e9e: " + path);
            return null;
        });
    }

    @Nonnull
    public static Icon getFlagIcon(String code) {
        Icon aFlag = loadIcon("images/flags/28x19/" + code + ".png");
        if (aFlag == null) { aFlag = loadIcon("images/flags/28x19/Vide.png"); }
        return aFlag;
    }

    @Nonnull
    public static Icon getFlagIconForStock(Stock stock) {
        return getFlagIcon(StockClassifier.getCountryCode(stock));
    }

    @Nonnull
    public static Icon getFlagIconForExchange(Exchange createur) {
        // Without an exchange or a country, the code "?" is used, and if no file exists for it the
        // placeholder is returned.
        return getFlagIcon(createur != null && createur.getPays() != null ? createur.getPays().getCode() : "?");
    }

    @Nullable
    public static Icon getSmallFlagIcon(String code) {
        // Only this variant upper-cases the code; the stock variant uses the classifier's code as
        // is.
        return loadIcon("images/flags/22x16/" + code.toUpperCase() + ".png");
    }

    @Nullable
    public static Icon getSmallFlagIconForStock(Stock stock) {
        return loadIcon("images/flags/22x16/" + StockClassifier.getCountryCode(stock) + ".png");
    }

}
