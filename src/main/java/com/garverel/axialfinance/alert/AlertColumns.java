/*
 * Defines the alert table's columns as shared static ColumnData constants and offers them as
 * arrays or as a map. Each constant's first argument is its index, which the table uses as the
 * column's model index, so the order of an array only sets the display order. The all and default
 * arrays list the period and detection type columns before delete, while the summary array leaves
 * those two out.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

class AlertColumns {

	public static final ColumnData nameColumn = new ColumnData(0, MarketField.NAME,		 200, 0);
	public static final ColumnData activateColumn = new ColumnData(1, MarketField.ACTIVATE, 50, 50);
	public static final ColumnData alertValueColumn = new ColumnData(2, MarketField.ALERT_VALUE, 300, 500);
	public static final ColumnData bipColumn = new ColumnData(3, MarketField.NOTIF_BIP, 50, 50);
	public static final ColumnData popupColumn = new ColumnData(4, MarketField.NOTIF_PUP, 50, 50);
	public static final ColumnData trayColumn = new ColumnData(5, MarketField.NOTIF_TRAY, 50, 50);
	public static final ColumnData aroColumn = new ColumnData(6, MarketField.NOTIF_ARO, 50, 50);
	public static final ColumnData recColumn = new ColumnData(7, MarketField.NOTIF_REC, 50, 50);
	public static final ColumnData mailColumn = new ColumnData(8, MarketField.NOTIF_MAIL, 50, 50);
	public static final ColumnData deleteColumn = new ColumnData(9, MarketField.BUTTON_DELETE, 30, 50);
	public static final ColumnData detectionTypeColumn = new ColumnData(10, MarketField.DETECTION_TYPE, 250, 400);
	public static final ColumnData periodColumn = new ColumnData(11, MarketField.PERIOD, 50, 50);
	
	/**
	 * Array position and ColumnData index differ past position 8: positions 9, 10 and 11 hold the
	 * columns with indexes 11, 10 and 9.
	 */
	private static final ColumnData[] allColumns = { 
		nameColumn, activateColumn, alertValueColumn,
		bipColumn, popupColumn, trayColumn, aroColumn,recColumn, mailColumn,
		periodColumn, detectionTypeColumn, deleteColumn
	};
	
	/**
	 * Returns the shared static array itself, so a caller that writes into it changes it for every
	 * later caller.
	 */
	public static ColumnData[] getAllColumns() {
		return allColumns;
	}

	/**
	 * col is a position in allColumns, not a ColumnData index; for example getColumn(9) returns
	 * periodColumn, whose index is 11.
	 */
	public static ColumnData getColumn(int col) {
		return allColumns[col];
	}
	
	/**
	 * Keys each column by its own index, so looking up 9 here gives deleteColumn; each call builds
	 * a new map.
	 */
	public static Map<Integer, ColumnData> getColumnsByIndex() {
		Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
		for (ColumnData col : allColumns) { 
			map.put(col.getIndex(), col);
		}
		return map;
	}
	
	/**
	 * A new array is built on each call, so callers may reorder it without touching allColumns.
	 */
	public static ColumnData[] getDefaultColumns() {
		ColumnData[] result = {
			nameColumn, activateColumn, alertValueColumn, bipColumn, popupColumn, trayColumn, aroColumn,recColumn, mailColumn,
			periodColumn, detectionTypeColumn, deleteColumn
		};
		return result;
	}
	
	/**
	 * Same as the default layout minus the period and detection type columns, giving 10 columns.
	 */
	public static ColumnData[] getSummaryColumns() {
		ColumnData[] result = {
			nameColumn, activateColumn, alertValueColumn, bipColumn, popupColumn, trayColumn, aroColumn,recColumn, mailColumn, deleteColumn
		};
		return result;
	}

}
