package com.garverel.axialfinance.trading.indicateurs;

public interface IndicateurListener {

    static enum IndicateurChange {
        /**
         * IMPORTED is handled like CREATED by the editor panel: the imported indicator becomes the
         * selected row.
         */
        CREATED, UPDATED, REMOVED, IMPORTED
    };

    /**
     * 
     * @param indicateur le changement concerne cet indic
     * @param change type de changement
     * @param source source du changement
     */
    public void updateIndicateur(Indicateur indicateur, IndicateurChange change, Object source) ;
}
