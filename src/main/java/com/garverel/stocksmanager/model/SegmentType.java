/*
 * Models an instrument segment category as a value object identified by a short code, with a
 * display name and an optional map of localized names keyed by language. A fixed set of shared
 * constants is built through the private constructor, while the public constructor and setters let
 * other code fill instances field by field. Equality and hashing use the id alone, so an instance
 * created elsewhere with code "ACT" equals the ACT constant.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Segments.
 * 
 */
public class SegmentType implements Serializable {

    private String id;
    private String name;

    /**
     * Localized names keyed by language; null until setNoms is called.
     */
    private Map<String, String> noms;

    public final static SegmentType ACT = new SegmentType("ACT", "Action");
    public final static SegmentType BSO = new SegmentType("BSO", "Bon de souscription");
    public final static SegmentType CER = new SegmentType("CER", "Certificat");
    public final static SegmentType COM = new SegmentType("COM", "Matières premières");
    public final static SegmentType ETC = new SegmentType("ETC", "ETCommodities");
    public final static SegmentType FRX = new SegmentType("FRX", "Forex");
    public final static SegmentType FUT = new SegmentType("FUT", "Future");
    public final static SegmentType IND = new SegmentType("IND", "Indice");
    public final static SegmentType IRT = new SegmentType("IRT", "Taux d'intérêt");
    public final static SegmentType OBL = new SegmentType("OBL", "Obligation");
    public final static SegmentType OPT = new SegmentType("OPT", "Option");
    public final static SegmentType OPV = new SegmentType("OPV", "OPCVM");
    public final static SegmentType ROC = new SegmentType("ROC", "Taux de change");
    public final static SegmentType TRA = new SegmentType("TRA", "Tracker");
    public final static SegmentType WAR = new SegmentType("WAR", "Warrant");
    public final static SegmentType TUR = new SegmentType("TUR", "Turbo");
    public final static SegmentType CSO = new SegmentType("CSO", "Calendar Spread");

    /**
     * Leaves id, name and noms null; id must be set before equals or hashCode is called, since
     * both dereference it.
     */
    public SegmentType() {}

    private SegmentType(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Map<String, String> getNoms() { return noms; }
    public void setNoms(Map<String, String> noms) { this.noms = noms; }
    
    /**
     * Returns null both when no map has been set and when the language has no entry, so callers
     * cannot tell the two cases apart.
     */
    public String getNom(String langue) {
        if (getNoms() != null) {
            return getNoms().get(langue);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof SegmentType)) { return false; }

        SegmentType that = (SegmentType)o;

        // Only ids are compared; name and noms are ignored, which keeps equals consistent with
        // hashCode.
        if (!id.equals(that.id)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "[SegmentType id=" + id + " name=" + name + "]";
    }
}
