/*
 * Describes a tradable instrument: identity and names, its exchange, segment, sector, quotation
 * scale and trading schedule, and for derivatives the underlying, option type, strike and dates.
 * Each related object is held in a transient field beside a serialized id; the object setters keep
 * both in step, but the id setters change only the id, and after deserialization only the ids
 * remain. getCurrentEchelle and getCurrentSchedule fall back to the segment when the stock has no
 * value of its own. Extra identifiers and names live in lazily created maps keyed by type, which
 * clone copies so a copy can change them independently.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Stock implements Serializable, Cloneable {

    /**
     * Comparateur d'itération par Id.
     * 
     * @param stock1 stock 1.
     * @param stock2 stock 2.
     * @return -1, 0 ou 1.
     */
    public static final Comparator<Stock> ID_COMPARATOR = (Stock stock1, Stock stock2) -> Long.compare(stock1.getId(), stock2.getId());

    /**
     * Comparateur d'itération par nom.
     * 
     * @param stock1 stock 1.
     * @param stock2 stock 2.
     * @return négatif, 0 ou positif.
     */
    public static final Comparator<Stock> NAME_COMPARATOR = (Stock stock1, Stock stock2) -> Collator.getInstance().compare(stock1.getName(), stock2.getName());

    // unique Id
    private long id;

    /**
     * Transient, so lost on serialization; exchangeId is the persisted link, and setExchange
     * updates both while setExchangeId leaves this reference untouched.
     */
    private transient Exchange exchange;
    private Integer exchangeId;
    private transient Segment segment;
    private Integer segmentId;

    private String ticker;
    private String name;
    private String isin;
    private transient String nsin;
    private String mnemo;

    private transient Secteur secteur;
    private Integer secteurId;
    private String devise;
    private boolean deliste;

    private transient EchelleCotation echelle;
    private Long echelleId; // if null takes parent one

    private transient MarketSchedule schedule;
    private Integer scheduleId; // if null takes parent one

    /**
     * Transient underlying; setSousJacent copies its getId into sousJacentId, which is what
     * survives serialization.
     */
    private transient Stock sousJacent;   // optional
    private Long sousJacentId;

    private OptionType optionType;
    private Double strike;
    private Date dateExpiration;
    private Date dateDelivery;      // may be null
    
    /**
     * Transient, unlike dateModif, so the creation date is not kept through serialization.
     */
    private transient Date dateCreation;
    private Date dateModif;
    
    /**
     * Transient and left shared by clone, so a cloned stock points at the same set instance.
     */
    private transient Set<Index> indices;

    private Map<String, String> identifiers; // other identifiers
    private Map<String, String> names; // other names

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public Exchange getExchange() {
        return exchange;
    }
    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
        this.exchangeId = (exchange != null) ? exchange.getId() : null;
    }

    public Integer getExchangeId() {
        return exchangeId;
    }
    public void setExchangeId(Integer exchangeId) {
        this.exchangeId = exchangeId;
    }
    
    public Segment getSegment() {
        return segment;
    }
    public void setSegment(Segment segment) {
        this.segment = segment;
        this.segmentId = (segment != null) ? segment.getId() : null;
    }

    public Integer getSegmentId() {
        return segmentId;
    }
    public void setSegmentId(Integer segmentId) {
        this.segmentId = segmentId;
    }

    /**
     * Deprecated.
     *
     * @return ticker or null
     */
    @Deprecated
    public String getTicker() {
        return ticker;
    }

    /**
     * Deprecated.
     *
     * @param ticker ticker
     */
    @Deprecated
    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Map<String, String> getNames() {
        return names;
    }
    public void setNames(final Map<String, String> names) {
        this.names = names;
    }
    public String getName(String type) {
        return (names != null) ? names.get(type) : null;
    }
    /**
     * Creates the names map on first use with an initial capacity of four; an existing entry for
     * the same type is replaced.
     */
    public void setName(String type, String id) {
        if (names == null) {
            names = new HashMap<>(4);
        }
        names.put(type, id);
    }

    public String getIsin() {
        return isin;
    }
    public void setIsin(String isin) {
        this.isin = isin;
    }
    
    /**
     * Deprecated.
     *
     * @return nsin or null
     */
    @Deprecated
    public String getNsin() {
        return nsin;
    }
    @Deprecated
    public void setNsin(String nsin) {
        this.nsin = nsin;
    }
    public String getMnemo() {
        return mnemo;
    }
    public void setMnemo(String mnemo) {
        this.mnemo = mnemo;
    }

    public Secteur getSecteur() {
        return secteur;
    }
    public void setSecteur(Secteur secteur) {
        this.secteur = secteur;
        this.secteurId = (secteur != null) ? secteur.getId() : null;
    }
    public Integer getSecteurId() {
        return secteurId;
    }
    public void setSecteurId(Integer secteurId) {
        this.secteurId = secteurId;
    }

    public String getDevise() {
        return devise;
    }
    public void setDevise(String devise) {
        this.devise = devise;
    }

    public boolean isDeliste() {
        return deliste;
    }
    public void setDeliste(boolean deliste) {
        this.deliste = deliste;
    }

    public EchelleCotation getEchelle() {
        return echelle;
    }
    public void setEchelle(EchelleCotation echelle) {
        this.echelle = echelle;
        this.echelleId = (echelle != null) ? echelle.getId() : null;
    }
    public Long getEchelleId() {
        return echelleId;
    }
    public void setEchelleId(Long echelleId) {
        this.echelleId = echelleId;
    }
    /**
     * Resolves the stock's own scale first, then the segment's, and null when neither is set; both
     * are transient references, so after deserialization it returns null until they are set again.
     */
    public EchelleCotation getCurrentEchelle() {
        if (echelle != null) {
            return echelle;
        }
        else {
            if (segment != null) {
                return segment.getEchelle();
            }
            else {
                return null;
            }
        }
    }

    public MarketSchedule getMarketSchedule() {
        return schedule;
    }
    public void setMarketSchedule(MarketSchedule schedule) {
        this.schedule = schedule;
        this.scheduleId = (schedule != null) ? schedule.getId() : null;
    }
    public Integer getMarketScheduleId() {
        return scheduleId;
    }
    public void setMarketScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }
    /**
     * Same fallback as for the scale, except the segment's own current schedule is used, and with
     * no segment a new default schedule is built in the exchange's time zone with bounds 0 and
     * 1440; null only when segment and exchange are both unset, and the default is a fresh object
     * on each call.
     */
    public MarketSchedule getCurrentSchedule() {
        if (schedule != null) {
            return schedule;
        }
        else {
            if (segment != null) {
                return segment.getCurrentSchedule();
            }
            else {
                // default
                return (exchange != null) ? new MarketSchedule(exchange.getTimeZone(), 0, 24 * 60) : null;
            }
        }
    }

    public Stock getSousJacent() {
        return sousJacent;
    }
    public void setSousJacent(Stock sousJacent) {
        this.sousJacent = sousJacent;
        this.sousJacentId = (sousJacent != null) ? sousJacent.getId() : null;
    }
    public Long getSousJacentId() {
        return sousJacentId;
    }
    public void setSousJacentId(Long sousJacentId) {
        this.sousJacentId = sousJacentId;
    }
    
    public OptionType getOptionType() {
        return optionType;
    }
    public void setOptionType(OptionType optionType) {
        this.optionType = optionType;
    }
    public Double getStrike() {
        return strike;
    }
    public void setStrike(Double strike) {
        this.strike = strike;
    }
    public Date getDateExpiration() {
        return dateExpiration;
    }
    public void setDateExpiration(Date dateExpiration) {
        this.dateExpiration = dateExpiration;
    }
    public Date getDateDelivery() {
        return dateDelivery;
    }
    public void setDateDelivery(Date dateDelivery) {
        this.dateDelivery = dateDelivery;
    }

    /**
     * Date de référence pour le calculs : déliv si ils existent sinon expiration.
     * 
     * @return Date de référence (déliv si existe sinon expiration)
     */
    public Date getDateContract() {
        return (dateDelivery != null) ? dateDelivery : dateExpiration;
    }

    public Date getDateCreation() {
        return dateCreation;
    }
    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }
    public Date getDateModif() {
        return dateModif;
    }

    public void setDateModif(Date dateModif) {
        this.dateModif = dateModif;
    }
    public Set<Index> getIndices() {
        return indices;
    }
    public void setIndices(Set<Index> indices) {
        this.indices = indices;
    }

    /**
     * Return other identifiers
     *
     * @return Map type:id
     */
    public Map<String, String> getIdentifiers() {
        return identifiers;
    }
    /**
     * Set identifiers
     *
     * @param identifiers Map type:id
     */
    public void setIdentifiers(final Map<String, String> identifiers) {
        this.identifiers = identifiers;
    }
    /**
     * Overloads getId(): looks up an extra identifier by type, returning null when the map is
     * unset or the type is absent.
     */
    public String getId(String type) {
        return (identifiers != null) ? identifiers.get(type) : null;
    }
    public void setId(String type, String id) {
        if (identifiers == null) {
            identifiers = new HashMap<>(4);
        }
        identifiers.put(type, id);
    }

    @Override
    public String toString() {
        // Prints exchangeId rather than the exchange object, so it still shows the link on stocks
        // whose references were never resolved.
        return "[Stock id=" + id + " isin=" + isin + " exchange=" + getExchangeId() + " name='" + name + "']";
    }

    /**
     * Return true if segment is type of segmentTypes, else false
     * 
     * @param segmentTypes the segment types to test
     * 
     * @return true if segment is on contain at least one of the segmentTypes
     */
    public boolean isType(SegmentType... segmentTypes) {
        // With no segment the stock matches no type, whatever is passed.
        if (segment != null) {
            return segment.isType(segmentTypes);
        }
        return false;
    }
	
    public boolean isRolling() {
		// Decided by id range alone: ids 2000 through 2999 are rolling, so 2999 is and 3000 is
		// not.
		return id >= 2000L && id < 3000L;
	}

    @Override
    public Stock clone() {
        Stock o;

        try {
            // Object.clone copies every field shallowly, so references such as exchange, segment,
            // dates and indices are shared with the original.
            o = (Stock) super.clone();
            // copy of the identifiers map
            if (o.identifiers != null) {
                // The map is replaced by a copy so puts on the clone do not reach the original;
                // the strings inside are shared.
                o.identifiers = new HashMap<>(this.identifiers);
            }
            // copy of the names map
            if (o.names != null) {
                o.names = new HashMap<>(this.names);
            }
        } catch (CloneNotSupportedException e) {
            // Not reachable because Stock implements Cloneable; rethrown as an error so clone
            // declares no checked exception.
            throw new InternalError(e.getMessage());
        }

        return o;
    }

}
