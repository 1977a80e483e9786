/*
 * Defines the eleven columns available to the recap table of the palmares, plus which of them are
 * shown by default and which are offered as extras. Each column's getIndex equals its position in
 * columns, so columnAt, columnMap and findColumn agree for 0 to 10. The full set is the same on
 * every platform, but defaultColumns and extraColumns depend on PlatformInfo.isPlatform(). On
 * desktop, the defaults and the extras together list all eleven columns exactly once. On a
 * platform, five defaults are shown and nothing else is offered.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

public class RecapColumns {

    public static final ColumnData nameColumn = new ColumnData(0, MarketField.NAME, 160, 0 );
    public static final ColumnData lastColumn = new ColumnData(1, MarketField.LAST, 60, 100 );
    public static final ColumnData varCloseColumn = new ColumnData(2, MarketField.VAR_PC_CLOSE, 50, 100);
    public static final ColumnData varOpenColumn = new ColumnData(3, MarketField.VAR_PC_OPEN, 50, 100);
    public static final ColumnData indicatorColumn = new ColumnData(4, MarketField.INDICATOR, 50, 100);
    public static final ColumnData volumeColumn = new ColumnData(5, MarketField.VOLCUM_ABR, 70, 200);
    public static final ColumnData markColumn = new ColumnData(6, MarketField.MARK, 20, 20);
    public static final ColumnData symbolColumn = new ColumnData(7, MarketField.SYMBOL, 40, 80);
    public static final ColumnData dateColumn = new ColumnData(8, MarketField.DATE, 40, 80);
    public static final ColumnData hourColumn = new ColumnData(9, MarketField.HOUR, 40, 80);
    public static final ColumnData moneyVolumeColumn = new ColumnData(10, MarketField.VOL_MONEY, 70, 200);

    /**
     * Array position equals each column's index from 0 to 10; keep this when adding a column,
     * since columnAt indexes directly.
     */
    public static final ColumnData[] columns = {
        nameColumn,         // 0
        lastColumn,         // 1
        varCloseColumn,     // 2
        varOpenColumn,      // 3
        indicatorColumn,    // 4
        volumeColumn,       // 5
        markColumn,         // 6
        symbolColumn,       // 7
        dateColumn,         // 8
        hourColumn,         // 9
        moneyVolumeColumn   // 10
    };

    /**
     * @return Les colonnes possibles du graphique
     */
    public static ColumnData[] allColumns() {
        // Returns the shared static array, not a copy, so writing into it changes the set for all
        // callers.
        return columns;
    }

    public static ColumnData columnAt(int index) {
        // Only the upper bound is checked; 10 gives moneyVolumeColumn and 11 gives null.
        if (index < columns.length) {
            return columns[index];
        } else {
            return null;
        }
    }

    public static Map<Integer, ColumnData> columnMap() {
        // A new map on each call, keyed by getIndex, with one entry per column.
        Map<Integer, ColumnData> map = new HashMap<>();

        for (ColumnData column : columns) {
            map.put(column.getIndex(), column);
        }

        return map;
    }

    /**
     * @return Les colonnes par défaut dans le palmarès
     */
    public static ColumnData[] defaultColumns() {

        // Desktop starts with three columns; platform mode starts with five, adding open variation
        // and volume.
        if (!PlatformInfo.isPlatform()) {
            return new ColumnData[]{
                nameColumn,
                lastColumn,
                varCloseColumn
            };
        } else {
            return new ColumnData[]{
                nameColumn,
                lastColumn,
                varCloseColumn,
                varOpenColumn,
                volumeColumn
            };
        }

    }

    /**
     * @return Les colonnes autres que les colonnes par défaut
     */
    public static ColumnData[] extraColumns() {
        // On desktop these eight plus the three defaults cover all eleven columns once; platform
        // mode returns an empty array, not null.
        if (!PlatformInfo.isPlatform()) {
            return new ColumnData[]{
                symbolColumn,
                varOpenColumn,
                volumeColumn,
                moneyVolumeColumn,
                indicatorColumn,
                markColumn,
                dateColumn,
                hourColumn
            };
        } else {
            return new ColumnData[]{};
        }
    }

    /**
     * Retourner la colonne d'un index donné
     *
     * @param columnIndex
     * @return
     */
    public static ColumnData findColumn(final int columnIndex) {
        // Scans the full set on every platform, unlike ListColumns.findColumn; for 0 to 10 the
        // result matches columnAt.
        for (ColumnData col : allColumns()) {
            if (col.getIndex() == columnIndex) {
                return col;
            }
        }

        return null;
    }
}
