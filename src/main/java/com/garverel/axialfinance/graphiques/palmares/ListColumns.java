/*
 * Defines the columns of a compact list view and picks which set applies from
 * PlatformInfo.isPlatform(): the full five-column set when it is false, and a four-column set
 * without the indicator column when it is true. Each column's getIndex equals its position in
 * allColumns, and positions 0 to 3 match in compactColumns. Because of this, columnAt (by
 * position), columnMap and findColumn (by getIndex) return the same column for a given number.
 * summaryColumns is the same on every platform. extraColumns returns the visible columns that
 * summaryColumns leaves out.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

public class ListColumns {

    /**
     * Shared by both sets; index 0 matches its position in each array, as do the indexes of the
     * other columns.
     */
    public static final ColumnData nameColumn = new ColumnData(0, MarketField.NAME, 120, 0 );
    
    public static final ColumnData lastColumn = new ColumnData(1, MarketField.LAST, 60, 100 );
    public static final ColumnData varColumn = new ColumnData(2, MarketField.PC_VAR, 60, 100);
    public static final ColumnData symbolColumn = new ColumnData(3, MarketField.SYMBOL, 50, 100);
    public static final ColumnData indicatorColumn = new ColumnData(4, MarketField.INDICATOR, 50, 100);

    /**
     * Used when PlatformInfo.isPlatform() is false; indexes 0 to 4 follow array order, so lookup
     * by position and lookup by getIndex agree.
     */
    public static final ColumnData[] allColumns = {
        nameColumn,         // 0
        lastColumn,         // 1
        varColumn,          // 2
        symbolColumn,       // 3
        indicatorColumn     // 4
    };
    
    /**
     * Same as allColumns without indicatorColumn, so index 4 resolves to null in this mode.
     */
    public static final ColumnData[] compactColumns = {
        nameColumn,         // 0
        lastColumn,         // 1
        varColumn,          // 2
        symbolColumn,       // 3
    };

 
    /**
     * Returns the shared static array itself, so writing into the returned array changes the set
     * for every later caller.
     */
    public static ColumnData[] visibleColumns() {
        
        if (!PlatformInfo.isPlatform()) {
            return allColumns;
        } else {
            return compactColumns;
        }
    }


    /**
     * Looks up by array position, not getIndex, with only the upper bound checked; for example, 4
     * gives indicatorColumn on desktop and null in compact mode.
     */
    public static ColumnData columnAt(int index) {
        
        if (!PlatformInfo.isPlatform()) {
            if (index < allColumns.length) {
                return allColumns[index];
            } else {
                return null;
            }
        } else {
            if (index < compactColumns.length) {
                return compactColumns[index];
            } else {
                return null;
            }
        
        }
    }

    /**
     * Builds a new map on each call, keyed by getIndex; indexes are distinct within each set, so
     * no entry overwrites another.
     */
    public static Map<Integer, ColumnData> columnMap() {
        Map<Integer, ColumnData> map = new HashMap<>();

        if (!PlatformInfo.isPlatform()) {
        
        for (ColumnData column : allColumns) {
            map.put(column.getIndex(), column);
        }
        } else {
            
            for (ColumnData column : compactColumns) {
            map.put(column.getIndex(), column);
        }
            
        }
        return map;
    }


    /**
     * Fixed on every platform; the variation column comes before the last price here, unlike the
     * order in the main arrays.
     */
    public static ColumnData[] summaryColumns() {
     

            return new ColumnData[]{
                nameColumn,
                varColumn,
                lastColumn,
            };
        

    }

    /**
     * Visible columns that are not in summaryColumns: indicator and symbol on desktop, and only
     * symbol in compact mode, where indicatorColumn does not exist.
     */
    public static ColumnData[] extraColumns() {
        if (!PlatformInfo.isPlatform()) {
            return new ColumnData[]{
                indicatorColumn,
                symbolColumn,
            };
        } else {
            return new ColumnData[]{
                symbolColumn,
            };
        }
    }


    /**
     * Linear scan matching getIndex over the current platform's set; returns null for an index
     * outside it, for example 4 in compact mode.
     */
    public static ColumnData findColumn(final int columnIndex) {
        for (ColumnData col : visibleColumns()) {
            if (col.getIndex() == columnIndex) {
                return col;
            }
        }

        return null;
    }
}
