package com.garverel.stocksmanager.model;

import java.io.Serializable;

/**
 * Segment d'une place de cotation (table SEGMENT) : type de produit, horaires, échelle de cotation.
 * As in Stock, the linked objects are transient and their ids are what is serialized.
 */
public class Segment implements Serializable {

    private int id;
    /**
     * The linked objects are not serialized: after deserialization exchange, echelle and
     * marketSchedule are null while their ids remain.
     */
    private transient Exchange exchange;
    private int exchangeId;
    private String nom;
    private SegmentType type;
    /** Ouverture et clôture en minutes depuis minuit (HRSOPEN, HRSCLOSE). */
    private int open;
    private int close;
    private int poids;
    private transient EchelleCotation echelle;
    private Long echelleId;
    private transient MarketSchedule marketSchedule;
    private Integer marketScheduleId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public Exchange getExchange() { return exchange; }
    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
        // No exchange gives id 0.
        this.exchangeId = (exchange != null) ? exchange.getId() : 0;
    }

    public int getExchangeId() { return exchangeId; }
    /**
     * Changes only the id; the linked exchange, if any, is left as it was.
     */
    public void setExchangeId(int exchangeId) { this.exchangeId = exchangeId; }

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }

    public SegmentType getType() { return type; }
    public void setType(SegmentType type) { this.type = type; }

    public int getOpen() { return open; }
    public void setOpen(int open) { this.open = open; }

    public int getClose() { return close; }
    public void setClose(int close) { this.close = close; }

    public int getPoids() { return poids; }
    public void setPoids(int poids) { this.poids = poids; }

    public EchelleCotation getEchelle() { return echelle; }
    public void setEchelle(EchelleCotation echelle) {
        this.echelle = echelle;
        this.echelleId = (echelle != null) ? echelle.getId() : null;
    }

    public Long getEchelleId() { return echelleId; }
    public void setEchelleId(Long echelleId) { this.echelleId = echelleId; }

    public MarketSchedule getMarketSchedule() { return marketSchedule; }
    public void setMarketSchedule(MarketSchedule marketSchedule) {
        this.marketSchedule = marketSchedule;
        this.marketScheduleId = (marketSchedule != null) ? marketSchedule.getId() : null;
    }

    public Integer getMarketScheduleId() { return marketScheduleId; }
    public void setMarketScheduleId(Integer marketScheduleId) { this.marketScheduleId = marketScheduleId; }

    /**
     * The segment's own schedule, else one built from its opening hours in the exchange's time
     * zone (a new object on each call), else null when there is no exchange either.
     */
    public MarketSchedule getCurrentSchedule() {
        if (marketSchedule != null) {
            return marketSchedule;
        }
        // The built schedule has the same hours on all seven days and no holidays, so isTradingDay
        // excludes only weekends.
        return (exchange != null) ? new MarketSchedule(exchange.getTimeZone(), open, close) : null;
    }

    public boolean isType(SegmentType... segmentTypes) {
        // A segment without a type matches nothing; a call with no arguments also gives false.
        if (type != null) {
            for (SegmentType segmentType : segmentTypes) {
                if (type.equals(segmentType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Futures and options, the segments whose instruments have an underlying and an expiry.
     */
    public boolean isProduitDerive() {
        return isType(SegmentType.FUT, SegmentType.OPT);
    }

    /**
     * The Euronext commodity futures segments, which SubscriptionDao gives their own feeds.
     */
    public boolean isCommodities() {
        // Goes by id alone, whatever the segment type.
        return id == 192 || id == 225;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Segment)) { return false; }
        // Equal by id alone, like Exchange.
        return id == ((Segment) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "[Segment id=" + id + " exchange=" + exchangeId + " nom='" + nom + "']";
    }
}
