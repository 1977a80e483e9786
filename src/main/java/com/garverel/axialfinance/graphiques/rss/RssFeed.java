/*
 * Data holder for one stored RSS feed: its id, source name, address, language code and an enabled
 * flag. It has no logic beyond getters and setters. toString returns the source name, which is
 * what the feed deletion dialog of RssToolbar shows for each feed.
 */
package com.garverel.axialfinance.graphiques.rss;

/**
 * Un flux RSS enregistre en base (table RSSFEED).
 */
public class RssFeed {

    /**
     * RssToolbar builds new feeds with id 0 before passing them to the DAO.
     */
    private int id;
    /** Nom de la source */
    private String origin;
    /** Adresse du flux */
    private String address;
    /** Code de langue (fr, en...) */
    private String language;
    private boolean enabled;

    public RssFeed(int id) {
        this.id = id;
    }

    /**
     * Feeds built through this constructor start disabled.
     */
    public RssFeed(int id, String origin, String address, String language) {
        this(id, origin, address, language, false);
    }

    public RssFeed(int id, String origin, String address, String language, boolean enabled) {
        this.id = id;
        this.origin = origin;
        this.address = address;
        this.language = language;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLanguageCode() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Feeds built with the id-only constructor have no origin, so this returns null for them.
        return origin;
    }
}
