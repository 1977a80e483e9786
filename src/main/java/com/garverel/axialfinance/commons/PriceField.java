package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

/**
 * Prix d'une bougie sur lequel porte un calcul. L'index est celui qu'attend Tick.getPrix et celui
 * qu'enregistrent les paramètres des indicateurs, signaux et stratégies.
 */
public enum PriceField {

    /**
     * These indexes are stored in saved parameters, so changing an existing one would reread old
     * files with another price.
     */
    CLOSE(0, "word.close"),
    HIGH(1, "word.highest"),
    LOW(2, "word.lowest"),
    OPEN(3, "word.open"),
    TYPIC(4, "word.typical"),
    MEDIAN(5, "word.median"),
    WEIGHTED(6, "word.weighted");

    private final int index;
    private final String labelKey;

    PriceField(int index, String labelKey) {
        this.index = index;
        this.labelKey = labelKey;
    }

    /**
     * All the index getters below return the same value under the names different callers use.
     */
    public int getIndex() {
        return index;
    }

    /** @return le sélecteur de Tick.getPrix */
    public int getType() {
        return index;
    }

    public int getId() {
        return index;
    }

    public int index() {
        return index;
    }

    public int getPriceCode() {
        return index;
    }

    /** @return le code enregistré dans les fichiers XML (l'index) */
    public int getCode() {
        return index;
    }

    /** @return la valeur enregistrée dans les fichiers (l'index) */
    public int getValue() {
        return index;
    }

    public String getLabel() {
        return Messages.getLocalizedString(labelKey);
    }

    public String getDisplayName() {
        return getLabel();
    }

    @Override
    public String toString() {
        // Returns the localized label, so lists show it. Store the index, never this text.
        return getLabel();
    }

    /** @return le prix d'index donné, la clôture pour un index inconnu */
    public static PriceField fromIndex(int index) {
        // An unknown or stale code falls back to CLOSE instead of failing.
        for (PriceField field : values()) {
            if (field.index == index) {
                return field;
            }
        }
        return CLOSE;
    }

    public static PriceField fromId(int id) {
        return fromIndex(id);
    }

    public static PriceField byIndex(int index) {
        return fromIndex(index);
    }
}
