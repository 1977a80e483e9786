/*
 * Holds the stocks of one market segment together with its contract specifications: multiplier,
 * tick size, settlement days and expiration rule. It hands the stocks back in sorted order.
 * addStock clears the sorted flag, and the next getSortedStocks call sorts the list once, choosing
 * the comparator from the segment type. Both the list and the flag are updated under the list's
 * own lock.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.expiration.ExpirationRule;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stocks of a given segment, sorted on demand.
 */
public class SegmentStocks {
    private Segment segment;
    private String mnemonic;

    private String description;
    private String label;
    private Stock referenceStock;
    /**
     * getSortedStocks returns this list itself, so callers see later additions. They must hold its
     * lock while iterating, as a synchronized list requires.
     */
    private final List<Stock> stocks = Collections.synchronizedList(new ArrayList<>());
    private boolean sorted = false;

    // Informations complémentaires sur les spécifications
    private double multiplier = 1.0;
    private double tickSize = 1.0;
    private long settlementDays = 3;
    private ExpirationRule expirationRule;

    public Segment getSegment() {
        return segment;
    }

    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void clearStocks() {
        this.stocks.clear();
    }

    public Stock getReferenceStock() {
        return referenceStock;
    }

    public void setReferenceStock(Stock referenceStock) {
        this.referenceStock = referenceStock;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public long getSettlementDays() {
        return settlementDays;
    }

    public void setSettlementDays(long settlementDays) {
        this.settlementDays = settlementDays;
    }

    public ExpirationRule getExpirationRule() {
        return expirationRule;
    }

    public void setExpirationRule(ExpirationRule expirationRule) {
        this.expirationRule = expirationRule;
    }

    public Collection<Stock> getSortedStocks() {
        // Futures sort by expiration date and options by the option comparator. Any other type, or
        // a null segment, sorts by name.
        if (!sorted) {
            Comparator<Stock> activeComparator = Stock.NAME_COMPARATOR;
            if (this.segment != null && this.segment.isType(SegmentType.FUT)) {
                activeComparator = getExpirationComparator();
            }
            else if (this.segment != null && this.segment.isType(SegmentType.OPT)) {
                activeComparator = getOptionComparator();
            }

            synchronized (stocks) {
                try {
                    stocks.sort(activeComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sorted = true;
            }
        }
        return stocks;
    }

    public void addStock(Stock stock) {
        synchronized (stocks) {
            // The flag is cleared under the same lock that getSortedStocks uses to sort.
            sorted = false;
            stocks.add(stock);
        }
    }

    public Comparator<Stock> getExpirationComparator() {
        // Stocks without an expiration date go after all dated ones, which are ordered from
        // earliest to latest.
        return Comparator.comparing(Stock::getDateExpiration, Comparator.nullsLast(Comparator.naturalOrder()));
    }

    public Comparator<Stock> getOptionComparator() {
        // Orders by mnemonic ignoring case, then by ascending strike, then by delivery date (nulls
        // last in both), then by option type in reverse natural order.
        return Comparator.comparing(Stock::getMnemo, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Stock::getStrike, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(Stock::getDateDelivery, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(Stock::getOptionType, Comparator.reverseOrder());
    }
}
