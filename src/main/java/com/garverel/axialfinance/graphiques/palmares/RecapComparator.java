/*
 * Orders Recap rows for a list. The sort column and direction are read once from the settings when
 * the comparator is built. compare then compares by name, percentage from close, last price or
 * indicator value, and flips the sign when sorting descending.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.streaming.Recap;

import java.util.Comparator;

/**
 * Compare deux Recap selon la colonne et le sens de tri lus dans les paramètres
 */
public class RecapComparator implements Comparator<Recap> {

    private int sortField;
    private boolean ascending;
    private ChartDataModel settings;

    public RecapComparator(ChartDataModel settings) {
        this.settings = settings;
        sortField = settings.getDefaultSortColumn();
        ascending = settings.isSortAscending();
    }

    public int compare(Recap r1, Recap r2) {
        int result = 0;
        // A column index that matches none of the four branches leaves result at 0, so every pair
        // of rows compares equal.
        if (sortField == ListColumns.nameColumn.getIndex()) {
            result = String.CASE_INSENSITIVE_ORDER.compare(r1.getStock().getName(), r2.getStock().getName());
        } else if (sortField == ListColumns.varColumn.getIndex()) {
            result = Double.compare(r1.getPcEcartClose(), r2.getPcEcartClose());
        } else if (sortField == ListColumns.lastColumn.getIndex()) {
            result = Double.compare(r1.getLastTrade().getCours(), r2.getLastTrade().getCours());
        } else if (sortField == ListColumns.indicatorColumn.getIndex()){
            // Indicator values are looked up live in the settings by stock id, while the column
            // and direction stay fixed from the constructor.
            result = Double.compare(settings.getValue(r1.getStock().getId()), settings.getValue(r2.getStock().getId()));
        }
        return ascending ? result : -result;
    }
}
