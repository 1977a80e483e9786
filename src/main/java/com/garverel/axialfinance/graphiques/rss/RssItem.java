/*
 * Data holder for one news article and the feed it came from, filled field by field after
 * construction. Its natural order puts the newest date first and, for equal dates, sorts titles in
 * reverse alphabetical order.
 */
package com.garverel.axialfinance.graphiques.rss;

import java.util.Date;

/**
 * Represente une 'news' issue d'un flux RSS.
 */
public class RssItem implements Comparable<RssItem> {

    private RssFeed feed;
    private String title;
    private Date date;
    private String category;
    private String description;
    private String summary;
    private String link;
    private String imageUrl;

    public RssItem(RssFeed feed) {
        this.feed = feed;
    }

    public RssFeed getFeed() {
        return feed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int compareTo(RssItem item) {
        // The operands are swapped to give descending order. If this item is newer, item.getDate()
        // is earlier, the result is negative and this item sorts first. Both dates, and on a tie
        // both titles, must not be null.
        int result = item.getDate().compareTo(getDate());
        if (result != 0) {
            return result;
        }
        return item.getTitle().compareTo(getTitle());
    }
}
