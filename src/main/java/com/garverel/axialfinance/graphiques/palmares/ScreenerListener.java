/*
 * Callbacks a screener view receives about item updates, refreshed results, and rule, period,
 * sort, filter, colour and column changes; ScreenerPanel2 fires onRuleSelected.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Periodicite;

public interface ScreenerListener {

    public void onItemUpdate(int column, long item);
    public void onResultsRefreshed();
    public void onRuleSelected();
    public void onPeriodChanged(Periodicite newPeriod, Periodicite oldPeriod);
    public void onSortChanged();
    public void onFilterChanged();
    public void onColorsChanged();
    public void onColumnsChanged();
}
