/*
 * Holds the display preferences of the news frame: position, size, selected feed ids, column
 * layout and boolean options. Values are kept in the frame's in-memory settings, and the selection
 * and columns are also written to the user data configuration. Reads try memory first and fall
 * back to the configuration. Feed ids are stored as a single string joined by '|', written by
 * saveSelectedFeedIds and read back by selectedFeedIds.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.RssFeedDao;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.FrameModel;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * Predilections d'affichage de la frame.
 *
 */
public class NewsModel extends FrameModel {

    // Cle de stockage des colonnes
    private static String columnsKey = "config.col";
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    public NewsModel() {
        setType(FrameType.NEWS);
        location = new Point(200, 200);
        // The last width and height are read from keys suffixed with the frame type's code,
        // defaulting to 600 x 500. The location always starts at (200, 200).
        int w = config.getInt("last.dim.w." + type.getCode(), 600);
        int h = config.getInt("last.dim.h." + type.getCode(), 500);
        size = new Dimension(w, h);
    }

    /**
     * Retourne les identifiants des flux selectionnes. A defaut d'enregistrement, les flux par defaut.
     */
    public Set<Integer> selectedFeedIds() {
        // lecture de l'instantane en memoire, a defaut dans les preferences utilisateur
        String feedIds = (String) getProperties().get("rss.feed");
        // Lookup order is the in-memory 'rss.feed' value, then the saved last selection, then the
        // database's default feeds when no string value is stored.
        if (feedIds == null) {
            Object property = config.getProperty("rss.feed.last.select");
            if (property == null || !(property instanceof String)) {
                return new RssFeedDao().presentDefaultFeedIds();
            }
            feedIds = (String) property;
        }
        return parseIds(feedIds);
    }

    private Set<Integer> parseIds(String feedIds) {
        Set<Integer> ids = new HashSet<>();
        // Splits on a literal '|' and skips any part that is not an integer, so "3|x|7" gives {3,
        // 7} and an empty string gives an empty set.
        for (String id: feedIds.split("\\|")) {
            try {
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                // identifiant invalide ignore
            }
        }
        return ids;
    }

    /**
     * Enregistre dans les preferences utilisateur la selection de flux RSS lus par l'ecran.
     * @param feedIds Liste d'identifiant de flux en base de donnees.
     */
    public void saveSelectedFeedIds(Set<Integer> feedIds) {
        StringBuilder ids = new StringBuilder();
        int index = 0;
        for (Object feedId : feedIds) {
            ids.append(feedId);
            // The separator goes only between elements, so {3, 7} becomes "3|7". The order of ids
            // follows the set's iteration order.
            if (index < feedIds.size() - 1) {
                ids.append("|");
            }
            index++;
        }
        settings.put("rss.feed", ids.toString());
        config.setProperty("rss.feed.last.select", ids.toString());
    }

    /**
     * Suppression des flux memorises dans l'ecran sans lecteur associe.
     */
    public void pruneSelection() {
        Set<Integer> selected = selectedFeedIds();
        Map<Integer, RssFeedReader> readers = ScreenRegistry.getInstance().getReaders();
        // Drops the ids that have no reader in the shared registry, then saves the smaller
        // selection.
        selected.removeIf(feedId -> readers.get(feedId) == null);
        saveSelectedFeedIds(selected);
    }

    public void setColumns(String columns) {
        settings.put(columnsKey, columns);
        try {
            config.setProperty("rssnews.config.colums", columns);
        } catch (Exception e) {
            // echec d'enregistrement ignore
        }
    }

    public String getColumns() {
        String columns = (String) settings.get(columnsKey);
        if (columns == null) {
            columns = config.getString("rssnews.config.colums", null);
        }
        return columns;
    }

    @Override
    public boolean getOption(String key, boolean defaultVal) {
        Object val = getProperties().get("rss.feed." + key);
        // An option set in memory uses "1" for true. Otherwise the configuration is read with the
        // bare key, not the 'rss.feed.' prefixed one.
        return val == null ? config.getBoolean(key, defaultVal) : "1".equals(val);
    }

    @Override
    public void setOption(String key, boolean value) {
        getProperties().put("rss.feed." + key, value ? "1" : "0");
    }

    /**
     * Same lookup as getOption, with false as the default.
     */
    public boolean isOptionSet(String key) {
        Object val = getProperties().get("rss.feed." + key);
        return val == null ? config.getBoolean(key, false) : "1".equals(val);
    }
}
