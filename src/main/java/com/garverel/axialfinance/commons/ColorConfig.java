package com.garverel.axialfinance.commons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.DataConfiguration;

/**
 * Couleurs des tableaux et du réticule, par clé. Une couleur enregistrée dans les préférences
 * sous "color.&lt;clé&gt;" (#RRGGBB) remplace la couleur par défaut.
 */
public final class ColorConfig {

    /**
     * Filled once by the static block and only read afterwards.
     */
    private static final Map<String, Color> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("table.sensPlus", new Color(0, 140, 0));
        DEFAULTS.put("table.sensMinus", new Color(210, 0, 0));
        DEFAULTS.put("table.evenStrip", Color.WHITE);
        DEFAULTS.put("table.oddStrip", new Color(242, 242, 242));
        DEFAULTS.put("table.coloredEvenStrip", new Color(250, 250, 235));
        DEFAULTS.put("table.coloredOddStrip", new Color(238, 238, 220));
        DEFAULTS.put("table.activatedStockFore", new Color(0, 0, 180));
        DEFAULTS.put("table.alertedStockBack", new Color(255, 230, 150));
        DEFAULTS.put("table.alertedStockFore", Color.BLACK);
        DEFAULTS.put("mire.back", new Color(255, 255, 225));
    }

    private ColorConfig() {
    }

    /** @return la couleur de la clé ; noir pour une clé inconnue sans préférence */
    public static Color getColor(String key) {
        // Black is also the fallback passed to the preferences, so an unknown key without a stored
        // colour gives black.
        Color color = DEFAULTS.getOrDefault(key, Color.BLACK);
        DataConfiguration conf = PreferencesStore.getInstance().getDataConfiguration();
        // Without loaded preferences the defaults apply unchanged.
        if (conf != null) {
            color = conf.getColor("color." + key, color);
        }
        return color;
    }
}
