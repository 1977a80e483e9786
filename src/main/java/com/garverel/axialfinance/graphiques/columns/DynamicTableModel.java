/*
 * Table model for the pre-opening view. Each row is one RecapState from the list given at
 * construction, and the columns come from PreOpenColumns.columns. getValueAt maps each column
 * descriptor to a field of the state or its recap, and shows direction through three icons.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.commons.RecapState;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.List;

import javax.swing.Icon;

public class DynamicTableModel extends RecapTableModel {

    /**
     * Held by reference, so rows follow later changes to the caller's list.
     */
    private List<RecapState> states;

    public DynamicTableModel(List<RecapState> states) {
        this.states = states;
    }

    @Override
    public int getRowCount() {
        return this.states.size();
    }

    @Override
    public int getColumnCount() {
        return PreOpenColumns.columns.length;
    }

    @Override
    public String getColumnName(int col) {
        return PreOpenColumns.columns[col].getName();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return PreOpenColumns.columns[col].getValueClass();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range rows give null; the column index is not checked.
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        RecapState rs = this.states.get(row);
        ColumnData cd = PreOpenColumns.columns[col];
        switch (cd.getDescriptor()) {
            case NAME:
                return rs.getRecap().getStock().getName();
            // This column shows the start time value itself.
            case AVG_VOL:
                return Long.valueOf(rs.getStartTime());
            case ICON_OPEN:
                if (rs.isActive()) {
                    return Icons.closeIcon12.getIcon();
                }
                return null;
            case HOUR_OPEN:
                return rs.getStartDate();
            case VOLCUM:
                return Long.valueOf(rs.getRecap().getCumulVolume());
            case PC_AVANCE:
                // Ratio of cumulative volume to start time, only when start time is positive. For
                // example, 1500 over 500 gives 3.0.
                if (rs.getStartTime() > 0L) {
                    return 1.0D * rs.getRecap().getCumulVolume() / rs.getStartTime();
                }
                return null;
            case AVANCE:
                // Same ratio without the guard; the double division gives Infinity or NaN when
                // start time is 0.
                return 1.0D * rs.getRecap().getCumulVolume() / rs.getStartTime();
            case ICON_AVANCE:
                if (rs.isFlagged()) {
                    return Icons.closeIcon12.getIcon();
                }
                return null;
            case HOUR_AVANCE:
                return rs.getEndDate();
            case HOUR:
                return rs.getRecap().getLastTrade().getDate();
            case LAST:
                return Double.valueOf(rs.getRecap().getLastTrade().getCours());
            case VAR_SENS:
                // Non-FRX stocks use the change from close and FRX stocks use the change from
                // open; positive, negative and zero each map to their own icon.
                if (!SegmentType.FRX.equals(rs.getRecap().getStock().getSegment().getType())) {
                    if (rs.getRecap().getPcEcartClose() > 0.0D) {
                        return positiveIcon();
                    }
                    if (rs.getRecap().getPcEcartClose() < 0.0D) {
                        return negativeIcon();
                    }
                    return neutralIcon();
                }
                if (rs.getRecap().getPcEcartOpen() > 0.0D) {
                    return positiveIcon();
                }
                if (rs.getRecap().getPcEcartOpen() < 0.0D) {
                    return negativeIcon();
                }
                return neutralIcon();
            case VAR_PC_CLOSE:
                return Double.valueOf(rs.getRecap().getPcEcartClose());
        }
        // Any descriptor not handled above shows an empty cell.
        return null;
    }

    private Icon positiveIcon() {
        return Icons.emptyRbIcon.getIcon();
    }

    private Icon negativeIcon() {
        return Icons.plainKdIcon.getIcon();
    }

    private Icon neutralIcon() {
        return Icons.blankSmallIcon.getIcon();
    }
}
