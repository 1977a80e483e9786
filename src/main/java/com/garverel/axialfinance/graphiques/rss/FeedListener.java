package com.garverel.axialfinance.graphiques.rss;

import java.util.Set;

/**
 * Interface qui definit les ecouteurs d'evenements
 * d'un flux ou de selection de flux.
 */
public interface FeedListener {

    /**
     * Filtre sur un flux donne.
     */
    void setFilter(RssFeedReader feed);

    /**
     * Selection de flux donnes.
     * @param feedIds Identifiants des flux RSS selectionnes.
     * @param save Indicateur de relance du telechargement des flux.
     */
    void setSelection(Set<Integer> feedIds, boolean save);

    /**
     * Suppression d'un flux donne.
     */
    void removeFeed(RssFeed feed);

    /**
     * Rafraichissement d'un flux donne.
     */
    void refreshFeed(int feedId);
}
