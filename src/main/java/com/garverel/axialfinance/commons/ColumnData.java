package com.garverel.axialfinance.commons;

/**
 * Colonne d'un tableau : son index dans le modèle, le champ qu'elle affiche (libellé, alignement
 * et type de valeur) et ses largeurs. La largeur change quand l'utilisateur redimensionne la
 * colonne et est restaurée depuis les préférences.
 */
public class ColumnData {

    private final int index;
    private final MarketField field;
    /**
     * Width is the only field that changes. Index, field and maximum are fixed at construction.
     */
    private int width;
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

    /** @return l'index de la colonne, sous lequel elle est enregistrée et triée */
    public int getId() {
        // Same value as getIndex.
        return index;
    }

    public MarketField getDescriptor() {
        return field;
    }

    /** @return l'alignement du champ (SwingConstants) */
    public int getDescriptorIndex() {
        return field.getAlign();
    }

    public int getDataType() {
        return field.getAlign();
    }

    /** @return le libellé de l'en-tête */
    public String getName() {
        return field.getLabel();
    }

    public String getLabel() {
        return field.getLabel();
    }

    /** @return l'identifiant de la colonne du tableau, qui est son en-tête */
    public Object getIdentifier() {
        // This identifier follows the label, while getKey gives the field name, which does not
        // depend on it.
        return field.getLabel();
    }

    /** @return le nom du champ, identifiant stable de la colonne */
    public String getKey() {
        return field.name();
    }

    public Class<?> getValueClass() {
        return field.getValueType();
    }

    public Class<?> getType() {
        return field.getValueType();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Stored as given. The maximum width is not applied here.
        this.width = width;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
