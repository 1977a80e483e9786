/*
 * A country value identified by its code alone: equality and hash use only the code, so zone and
 * currency play no part.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;

/**
 * Pays (code ISO sur deux lettres), sa zone géographique et sa devise.
 */
public class Pays implements Serializable {

    private String code;
    private ZoneGeo zoneGeo;
    private String devise;

    public Pays() {}

    public Pays(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public ZoneGeo getZoneGeo() { return zoneGeo; }
    public void setZoneGeo(ZoneGeo zoneGeo) { this.zoneGeo = zoneGeo; }

    public String getDevise() { return devise; }
    public void setDevise(String devise) { this.devise = devise; }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Pays)) { return false; }
        // A null code matches only the same instance, never another Pays whose code is also null.
        // hashCode then gives 0, which stays consistent with this.
        return code != null && code.equals(((Pays) o).code);
    }

    @Override
    public int hashCode() {
        return (code != null) ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[Pays code=" + code + "]";
    }
}
