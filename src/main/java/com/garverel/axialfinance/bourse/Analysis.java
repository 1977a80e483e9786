/*
 * Holds one analysis of a stock: its id and date, the stock and its numeric id, the flags, status
 * and level integers, the price, high, low and close values, and lists of supports, graphic
 * objects and paragraphs, plus a free comment. Apart from findSupport and toString, it is plain
 * getters and setters with no checks. The setters store the given references as they are, so a
 * caller that keeps a list and later changes it also changes this analysis.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webdata.daybyday.ParagrapheDayByDay;

import java.util.Date;
import java.util.List;

public class Analysis {
    private long id;
    private Date date;
    private Stock stock;
    /**
     * Kept apart from stock: setStock never updates stockId and setStockId never touches stock, so
     * each must be set on its own.
     */
    private int stockId;
    private int flags;
    private List<ResSup> supports;
    private List<ObjetGraphique> graphics;
    private int status;
    private int level;

    private double price;
    private double high;
    private double low;
    private double close;

    private List<ParagrapheDayByDay> paragraphs;

    private String comment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public List<ResSup> getSupports() {
        return supports;
    }

    public void setSupports(List<ResSup> supports) {
        this.supports = supports;
    }

    public List<ObjetGraphique> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<ObjetGraphique> graphics) {
        this.graphics = graphics;
    }

    public List<ParagrapheDayByDay> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<ParagrapheDayByDay> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * Does a linear scan and returns the first support whose type equals ligne and whose rang
     * equals col, or null when none matches. With two matching entries, the earlier one in the
     * list wins.
     */
    public ResSup findSupport(int ligne, int col) {
        // Precondition: supports must have been set, because looping over a null list throws
        // NullPointerException.
        for (ResSup r : supports) {
            if (r.getType() == ligne && r.getRang() == col)
                return r;
        }
        return null;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        // Prints null for the name and ISIN when no Stock object is attached, even if stockId is
        // set.
        return "[Analyse id=" + id + " date=" + date + " stockId=" + stockId + " stock='"
                + (stock == null ? null : stock.getName()) + "' ISIN=" + (stock == null ? null : stock.getIsin())
                + "]";
    }
}
