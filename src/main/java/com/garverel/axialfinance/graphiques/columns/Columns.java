/*
 * Defines the fixed catalogue of quote-table columns as shared ColumnData constants, lists them in
 * an array whose order matches each column's number, and offers lookups by position or by index.
 * The map lookup leaves out the chart and buy/sell columns. The default and alternate column sets
 * are chosen at call time from the platform flag, so commodities and other platforms get different
 * starting layouts.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

/**
 * Column catalogue for the quote table (Columns). Each column's first constructor argument matches its
 * position in COLUMNS, so the table model index doubles as an array index.
 */
public class Columns {

    /**
     * The first argument must equal the constant's position in COLUMNS; a new column takes the
     * next number (38) and goes at the end of the array, or getColumn and findById will return
     * different columns for the same number.
     */
    public static final ColumnData NAME = new ColumnData(0, MarketField.NAME, 130, 0);
    public static final ColumnData EXCHANGE = new ColumnData(1, MarketField.EXCHANGE, 30, 120);

    public static final ColumnData HOUR = new ColumnData(2, MarketField.HOUR, 50, 100);

    public static final ColumnData LAST = new ColumnData(3, MarketField.LAST, 50, 100);

    public static final ColumnData VAR_SENS = new ColumnData(4, MarketField.VAR_SENS, 15, 20);
    public static final ColumnData VAR_PC_CLOSE = new ColumnData(5, MarketField.VAR_PC_CLOSE, 60, 100);
    public static final ColumnData VAR_CLOSE = new ColumnData(6, MarketField.VAR_CLOSE, 60, 100);
    public static final ColumnData VOLLAST = new ColumnData(7, MarketField.VOLLAST, 50, 150);
    public static final ColumnData DATE_BID = new ColumnData(8, MarketField.DATE_BID, 50, 100);
    public static final ColumnData VOL_BID = new ColumnData(9, MarketField.VOL_BID, 50, 150);
    public static final ColumnData PRICE_BID = new ColumnData(10, MarketField.PRICE_BID, 50, 150);
    public static final ColumnData PRICE_ASK = new ColumnData(11, MarketField.PRICE_ASK, 50, 150);
    public static final ColumnData VOL_ASK = new ColumnData(12, MarketField.VOL_ASK, 50, 150);
    public static final ColumnData DATE_ASK = new ColumnData(13, MarketField.DATE_ASK, 50, 100);
    public static final ColumnData HIGH = new ColumnData(14, MarketField.HIGH, 50, 150);
    public static final ColumnData LOW = new ColumnData(15, MarketField.LOW, 50, 150);
    public static final ColumnData OPEN_ABR = new ColumnData(16, MarketField.OPEN_ABR, 50, 150);
    public static final ColumnData VOLCUM = new ColumnData(17, MarketField.VOLCUM, 70, 200);
    public static final ColumnData CLOSE = new ColumnData(18, MarketField.CLOSE, 50, 150);
    public static final ColumnData SYMBOL = new ColumnData(19, MarketField.SYMBOL, 50, 100);
    public static final ColumnData GRAPH = new ColumnData(20, MarketField.GRAPH, 17, 17);
    public static final ColumnData BUYSELL = new ColumnData(21, MarketField.BUYSELL, 34, 34);
    public static final ColumnData ISIN = new ColumnData(22, MarketField.ISIN, 50, 150);
    public static final ColumnData VAR_OPEN = new ColumnData(23, MarketField.VAR_OPEN, 60, 100);
    public static final ColumnData VAR_PC_OPEN = new ColumnData(24, MarketField.VAR_PC_OPEN, 60, 100);
    public static final ColumnData VAR_FST_YEAR = new ColumnData(25, MarketField.VAR_FST_YEAR, 60, 100);
    public static final ColumnData NOTA = new ColumnData(26, MarketField.NOTA, 20, 20);
    public static final ColumnData OI = new ColumnData(27, MarketField.OI, 70, 200);
    public static final ColumnData SETTLE = new ColumnData(28, MarketField.SETTLE, 50, 100);
    public static final ColumnData SPREAD = new ColumnData(29, MarketField.SPREAD, 50, 100);
    public static final ColumnData EXPIRY = new ColumnData(30, MarketField.EXPIRY, 50, 100);
    public static final ColumnData DAY = new ColumnData(31, MarketField.DAY, 50, 100);
    public static final ColumnData DELIVERY = new ColumnData(32, MarketField.DELIVERY, 50, 100);
    public static final ColumnData DESCRIPTION = new ColumnData(33, MarketField.DESCRIPTION, 100, 150);
    public static final ColumnData VAR_SETTLE = new ColumnData(34, MarketField.VAR_SETTLE, 60, 100);
    public static final ColumnData VOL_PREV = new ColumnData(35, MarketField.VOL_PREV, 70, 200);
    public static final ColumnData LAST_B7 = new ColumnData(36, MarketField.LAST_B7, 50, 100);
    public static final ColumnData VOL_MONEY = new ColumnData(37, MarketField.VOL_MONEY, 70, 200);

    /**
     * The order runs from NAME at 0 to VOL_MONEY at 37, 38 entries in all, and has to stay aligned
     * with the constructor numbers above.
     */
    public static final ColumnData[] COLUMNS = {
        NAME,
        EXCHANGE,
        HOUR,
        LAST,
        VAR_SENS,
        VAR_PC_CLOSE,
        VAR_CLOSE,
        VOLLAST,
        DATE_BID,
        VOL_BID,
        PRICE_BID,
        PRICE_ASK,
        VOL_ASK,
        DATE_ASK,
        HIGH,
        LOW,
        OPEN_ABR,
        VOLCUM,
        CLOSE,
        SYMBOL,
        GRAPH,
        BUYSELL,
        ISIN,
        VAR_OPEN,
        VAR_PC_OPEN,
        VAR_FST_YEAR,
        NOTA,
        OI,
        SETTLE,
        SPREAD,
        EXPIRY,
        DAY,
        DELIVERY,
        DESCRIPTION,
        VAR_SETTLE,
        VOL_PREV,
        LAST_B7,
        VOL_MONEY
    };


    /**
     * Returns the shared static array itself, so writing one of its elements changes the catalogue
     * for every caller, including getColumn.
     */
    public static ColumnData[] getColumns() {
        return COLUMNS;
    }

    public static ColumnData getColumn(int i) {
        final ColumnData[] columns = getColumns();
        // Only the upper bound is checked: 38 or more yields null, while a negative number throws
        // ArrayIndexOutOfBoundsException.
        return i < columns.length ? columns[i] : null;
    }

    /**
     * Linear scan on getIndex(), null when nothing matches; with the numbering above, findById(5)
     * and getColumn(5) both give VAR_PC_CLOSE.
     */
    public static ColumnData findById(int id) {
        for (ColumnData col : getColumns()) {
            if (col.getIndex() == id) {
                return col;
            }
        }
        return null;
    }

    public static Map<Integer, ColumnData> getColumnMap() {
        // A new map is built on each call, so callers may change it without touching the
        // catalogue.
        final Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
        for (ColumnData data : COLUMNS) {
            // Identity comparison works because COLUMNS holds the very same GRAPH and BUYSELL
            // instances, which leaves 36 entries in the map.
            if (data != BUYSELL && data != GRAPH)
                map.put(data.getIndex(), data);
        }
        return map;
    }

    public static ColumnData[] getDefaultColumns() {
        // The platform is checked on every call, and each call returns a fresh array that the
        // caller may modify.
        if (PlatformInfo.isCommodities()) {
            return new ColumnData[]{NAME, HOUR, LAST, VAR_CLOSE, VOLCUM, PRICE_BID, PRICE_ASK, OPEN_ABR, HIGH, LOW};
        } else {
            return new ColumnData[]{NAME, HOUR, LAST, VAR_SENS, VAR_PC_CLOSE, VOL_BID, PRICE_BID, PRICE_ASK, VOL_ASK, HIGH, LOW, OPEN_ABR, VOLCUM, CLOSE};
        }
    }

    /**
     * For either platform no column appears in both the default and the alternate list, and
     * neither list contains EXCHANGE, GRAPH or BUYSELL.
     */
    public static ColumnData[] getAlternateColumns() {
        if (PlatformInfo.isCommodities()) {
            return new ColumnData[]{SYMBOL, VAR_SENS, VAR_PC_CLOSE, VAR_PC_OPEN, VAR_OPEN, VOLLAST, DATE_BID, VOL_BID, VOL_ASK, VOL_MONEY,
                    DATE_ASK, CLOSE, SETTLE, OI, SPREAD, EXPIRY, DELIVERY, DESCRIPTION, ISIN, NOTA, VAR_SETTLE, VOL_PREV, LAST_B7};
        } else {
            return new ColumnData[]{VAR_PC_OPEN, VAR_OPEN, VOLLAST, VOL_MONEY, DATE_BID, DATE_ASK, ISIN,
                    VAR_FST_YEAR, SYMBOL, NOTA, OI, SETTLE, DAY};
        }
    }
}
