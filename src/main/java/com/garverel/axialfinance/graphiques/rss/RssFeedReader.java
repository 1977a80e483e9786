/*
 * Downloads and parses one RSS feed. fetchItems opens the feed address, parses it with the ROME
 * library, turns each entry into an RssItem through parseEntry and records the first item's date
 * as lastDate. Errors are logged instead of thrown, so the caller gets whatever items were
 * gathered before the failure.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.rometools.rome.feed.synd.SyndEnclosure;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Classe d'acces aux donnees d'un flux RSS.
 */
public class RssFeedReader {

    private RssFeed feed;
    private Date lastDate;
    private Logger logger = Logger.getLogger(getClass().getName());

    public RssFeedReader(RssFeed feed) {
        this.feed = feed;
    }

    public RssFeed getFeed() {
        return feed;
    }

    public int getId() {
        return feed.getId();
    }

    public String getOrigin() {
        return feed.getOrigin();
    }

    public Date getLastDate() {
        return lastDate;
    }

    /**
     * Lecture des news disponibles sur le flux RSS
     * @return Une liste de news ; liste vide si erreur.
     */
    public List<RssItem> fetchItems() throws IOException, FeedException {
        List<RssItem> items = new ArrayList<>();
        // try-with-resources closes the XmlReader even when parsing fails.
        try (XmlReader reader = new XmlReader(new URL(feed.getAddress()))) {
            for (SyndEntry entry : new SyndFeedInput().build(reader).getEntries()) {
                RssItem item = parseEntry(feed, entry);
                if (item != null) {
                    items.add(item);
                }
            }
            // lastDate takes the date of the first entry in feed order and stays unchanged when
            // the feed yields no items.
            if (!items.isEmpty()) {
                lastDate = items.get(0).getDate();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible de lire les articles du flux RSS '"
                    + feed.getOrigin() + "' (" + feed.getId() + ") \u00e0 l'adresse " + feed.getAddress(), e);
        }
        return items;
    }

    private RssItem parseEntry(RssFeed feed, SyndEntry entry) {
        RssItem item = new RssItem(feed);
        item.setTitle(StringEscapeUtils.unescapeHtml(entry.getTitle()));
        if (entry.getDescription() != null) {
            item.setDescription(entry.getDescription().getValue());
        }

        item.setLink(entry.getLink());
        // Only the first enclosure is checked, and it becomes the image only when its MIME type
        // starts with "image".
        if (!entry.getEnclosures().isEmpty()) {
            SyndEnclosure enclosure = entry.getEnclosures().get(0);
            if (enclosure.getType() != null && enclosure.getType().startsWith("image")) {
                item.setImageUrl(enclosure.getUrl());
            }
        }

        if (!entry.getCategories().isEmpty()) {
            item.setCategory(entry.getCategories().get(0).getName());
        }
        item.setDate(entry.getPublishedDate());
        // A missing published date falls back to the current time, so parsed items always carry a
        // date for the dialog's date formatting and for sorting.
        if (item.getDate() == null) {
            item.setDate(new Date()); // si pas de date, basculement a la date courante
        }
        return item;
    }
}
