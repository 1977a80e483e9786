/*
 * Static set of eleven ColumnData constants: name and close, bid-side date, volume and price,
 * hour, pre-open values, then ask-side price, volume and date. They are exposed as one array and
 * through lookups by array position and by index.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

/**
 * Get columns data
 * 
 */
public class VolumeColumns {
	public static final ColumnData NAME_COLUMN = new ColumnData(0, MarketField.NAME, 80, 0);
	public static final ColumnData CLOSE_COLUMN = new ColumnData(1, MarketField.CLOSE, 50, 100);
	public static final ColumnData DATE_BID_COLUMN = new ColumnData(2, MarketField.DATE_BID, 50, 80);	
	public static final ColumnData VOL_BID_COLUMN = new ColumnData(3, MarketField.VOL_BID, 50, 120);
	public static final ColumnData PRICE_BID_COLUMN = new ColumnData(4, MarketField.PRICE_BID, 50, 100);
	public static final ColumnData HOUR_COLUMN = new ColumnData(5, MarketField.HOUR, 50, 80);	
	public static final ColumnData PRE_OPEN_COLUMN = new ColumnData(6, MarketField.PRE_OPEN, 50, 100);
	public static final ColumnData PC_PRE_OPEN_LAST_COLUMN = new ColumnData(7, MarketField.PC_PRE_OPEN_LAST, 50, 80);	
	public static final ColumnData PRICE_ASK_COLUMN = new ColumnData(8, MarketField.PRICE_ASK, 50, 100);
	public static final ColumnData VOL_ASK_COLUMN = new ColumnData(9, MarketField.VOL_ASK, 50, 120);
	public static final ColumnData DATE_ASK_COLUMN = new ColumnData(10, MarketField.DATE_ASK, 50, 80);

	/**
	 * Each constant's first constructor argument equals its position here, so getColumn by
	 * position and getColumnsById by index find the same column.
	 */
	public static final ColumnData[] COLUMNS = new ColumnData[] { NAME_COLUMN, CLOSE_COLUMN, DATE_BID_COLUMN, VOL_BID_COLUMN, PRICE_BID_COLUMN, HOUR_COLUMN, PRE_OPEN_COLUMN, PC_PRE_OPEN_LAST_COLUMN, PRICE_ASK_COLUMN, VOL_ASK_COLUMN, DATE_ASK_COLUMN };

	
	public static ColumnData[] getColumns(){
		// Returns the shared array itself, so writing into it changes what every caller sees,
		// getDefaultColumns included.
		return COLUMNS;	
	}
	
	public static ColumnData getColumn(int i) {
		// Positions from the array length upward give null. For example getColumn(10) gives
		// DATE_ASK_COLUMN and getColumn(11) gives null.
		if (i < COLUMNS.length) 
			return COLUMNS[i];
		return null;
	}

	public static Map<Integer, ColumnData> getColumnsById(){
		// A new map is built on each call, keyed by getIndex. With indices 0 to 10 all distinct,
		// no entry is overwritten.
		Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
		for (ColumnData column : COLUMNS ) {
			map.put(column.getIndex(), column);
		}
		return map;
	}

	public static ColumnData[] getDefaultColumns() {
		return COLUMNS;
	}
	
	
	public static ColumnData[] getNoColumns() {
		// A new empty array on each call.
		return new ColumnData[0];
	}

}
