package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Secteur d'activité (tables SECTOR et SECTOR_NAME). Les secteurs créés par l'utilisateur ont un
 * identifiant négatif.
 */
public class Secteur implements Serializable {

    private int id;
    private String code;
    private Map<String, String> noms;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public Map<String, String> getNoms() { return noms; }
    public void setNoms(Map<String, String> noms) { this.noms = noms; }

    /**
     * Null when no names are loaded or none exists in that language.
     */
    public String getNom(String langue) {
        return (noms != null) ? noms.get(langue) : null;
    }

    /**
     * SectorCache.nextNewId gives user sectors ids below zero, from -1 downwards.
     */
    public boolean isUserDefined() {
        return id < 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Secteur)) { return false; }
        // Equal by id alone; code and names are ignored, so copies with different names still
        // match in a set or map.
        return id == ((Secteur) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "[Secteur id=" + id + " code=" + code + "]";
    }
}
