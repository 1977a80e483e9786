package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Zone géographique (Europe, Amérique...), avec ses noms par langue.
 */
public class ZoneGeo implements Serializable {

    private String code;
    private int ordre;
    private Map<String, String> noms;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public int getOrdre() { return ordre; }
    public void setOrdre(int ordre) { this.ordre = ordre; }

    public Map<String, String> getNoms() { return noms; }
    public void setNoms(Map<String, String> noms) { this.noms = noms; }

    public String getNom(String langue) {
        // Null when no names are loaded or none exists in that language.
        return (noms != null) ? noms.get(langue) : null;
    }

    /**
     * Zones are equal by code, so the copies that each exchange carries collapse in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ZoneGeo)) { return false; }
        // A zone without a code equals only itself, even against another codeless zone, yet both
        // hash to 0.
        return code != null && code.equals(((ZoneGeo) o).code);
    }

    @Override
    public int hashCode() {
        return (code != null) ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[ZoneGeo code=" + code + "]";
    }
}
