package com.garverel.axialfinance.commons;

/**
 * Colonne d'un tableau : son index dans le modèle, le champ qu'elle affiche et ses largeurs.
 */
public class ColumnData {

    private final int index;
    private final MarketField field;
    private final int width;
    private final int maxWidth;

    /**
     * @param maxWidth largeur maximale, 0 pour une colonne sans maximum
     */
    public ColumnData(int index, MarketField field, int width, int maxWidth) {
        this.index = index;
        this.field = field;
        this.width = width;
        this.maxWidth = maxWidth;
    }

    public int getIndex() {
        return index;
    }

    public MarketField getField() {
        return field;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
