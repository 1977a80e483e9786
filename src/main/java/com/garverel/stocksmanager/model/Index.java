/*
 * Holds an index's identifying fields and, keyed by stock id, its constituents with their weights.
 * getStockIds exposes those ids and falls back to an empty set when no composition map is present.
 * It defines no equals or hashCode, so two Index objects compare by identity.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Indice boursier (table INDICE) et sa composition (STOCK_INDICE).
 */
public class Index implements Serializable {

    /**
     * Valeur composant l'indice, avec son coefficient de pondération.
     */
    public static class Constituent implements Serializable {
        /**
         * A primitive long, so an unset constituent reports stock 0, while its weighting
         * coefficient is a boxed Double that may be null.
         */
        private long stockId;
        private Double coefficient;

        public long getStockId() { return stockId; }
        public void setStockId(long stockId) { this.stockId = stockId; }

        public Double getCoefficient() { return coefficient; }
        public void setCoefficient(Double coefficient) { this.coefficient = coefficient; }
    }

    private int id;
    private String nom;
    /**
     * Only the exchange's int id is kept, not a linked Exchange, so nothing here loads or checks
     * it.
     */
    private int exchangeId;
    private String isin;
    private String codePays;
    private String zoneGeo;
    private int ordre;
    private Date dateModif;
    /** Le stock qui porte les cours de l'indice, s'il existe. */
    private Long stockId;
    /** Composants par id de stock. */
    private Map<Long, Constituent> constituents;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }

    public int getExchangeId() { return exchangeId; }
    public void setExchangeId(int exchangeId) { this.exchangeId = exchangeId; }

    public String getIsin() { return isin; }
    public void setIsin(String isin) { this.isin = isin; }

    public String getCodePays() { return codePays; }
    public void setCodePays(String codePays) { this.codePays = codePays; }

    public String getZoneGeo() { return zoneGeo; }
    public void setZoneGeo(String zoneGeo) { this.zoneGeo = zoneGeo; }

    public int getOrdre() { return ordre; }
    public void setOrdre(int ordre) { this.ordre = ordre; }

    public Date getDateModif() { return dateModif; }
    public void setDateModif(Date dateModif) { this.dateModif = dateModif; }

    public Long getStockId() { return stockId; }
    public void setStockId(Long stockId) { this.stockId = stockId; }

    public Map<Long, Constituent> getConstituents() { return constituents; }

    /**
     * Ids of the constituent stocks; empty when the composition is not loaded.
     */
    public Set<Long> getStockIds() {
        // When loaded, this is the map's live key view: it follows later changes to the map, and
        // removing an id from it removes that constituent. The empty fallback is immutable.
        return (constituents != null) ? constituents.keySet() : Collections.emptySet();
    }

    @Override
    public String toString() {
        return "[Index id=" + id + " nom='" + nom + "']";
    }
}
