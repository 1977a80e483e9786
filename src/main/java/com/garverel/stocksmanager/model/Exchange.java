package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TimeZone;

/**
 * Place de cotation (table EXCHANGE), avec ses noms par langue (EXCHANGE_NAME).
 */
public class Exchange implements Serializable {

    private int id;
    private String nom;
    /**
     * Names keyed by language code, read through getNom(langue); a null map reads as no name in
     * any language.
     */
    private Map<String, String> noms;
    private Pays pays;
    private int rang;
    private int version;
    /**
     * Segment.getCurrentSchedule passes this zone to the MarketSchedule constructor, which calls
     * getID on it, so a null zone makes that call throw NullPointerException.
     */
    private TimeZone timeZone;
    private String mic;
    private boolean removed;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }

    public Map<String, String> getNoms() { return noms; }
    public void setNoms(Map<String, String> noms) { this.noms = noms; }

    /**
     * Returns null when no name is known in that language; callers then try "en".
     */
    public String getNom(String langue) {
        return (noms != null) ? noms.get(langue) : null;
    }

    public Pays getPays() { return pays; }
    public void setPays(Pays pays) { this.pays = pays; }

    public int getRang() { return rang; }
    public void setRang(int rang) { this.rang = rang; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public TimeZone getTimeZone() { return timeZone; }
    public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }

    public String getMic() { return mic; }
    public void setMic(String mic) { this.mic = mic; }

    public boolean isRemoved() { return removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }

    /**
     * Exchanges are equal by id: StockMapper hands some stocks a copy of the cached exchange.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Exchange)) { return false; }
        return id == ((Exchange) o).id;
    }

    @Override
    public int hashCode() {
        // Same field as equals, so two copies of one exchange hash alike.
        return id;
    }

    @Override
    public String toString() {
        return "[Exchange id=" + id + " nom='" + nom + "']";
    }
}
