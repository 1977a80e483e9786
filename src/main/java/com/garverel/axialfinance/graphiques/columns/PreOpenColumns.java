/*
 * Holds a fixed catalogue of thirteen pre-open column descriptors, each pairing a column index
 * with a market field and two numbers, and offers lookups by position, by index and as a map.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

public class PreOpenColumns {
  public final static ColumnData nameColumn = new ColumnData(0, MarketField.NAME, 130, 0);
  public final static ColumnData avgVolColumn = new ColumnData(1, MarketField.AVG_VOL, 70, 100);
  public final static ColumnData iconOpenColumn = new ColumnData(2, MarketField.ICON_OPEN, 20, 40);
  public final static ColumnData hourOpenColumn = new ColumnData(3, MarketField.HOUR_OPEN, 50, 80);
  public final static ColumnData volCumColumn = new ColumnData(4, MarketField.VOLCUM, 70, 100);
  public final static ColumnData pcAvanceColumn = new ColumnData(5, MarketField.PC_AVANCE, 40, 60);
  public final static ColumnData avanceColumn = new ColumnData(6, MarketField.AVANCE, 130, 150);
  public final static ColumnData iconAvanceColumn = new ColumnData(7, MarketField.ICON_AVANCE, 20, 30);
  public final static ColumnData hourAvanceColumn = new ColumnData(8, MarketField.HOUR_AVANCE, 50, 80);
  public final static ColumnData hourColumn = new ColumnData(9, MarketField.HOUR, 50, 100);
  public final static ColumnData lastColumn = new ColumnData(10, MarketField.LAST, 50, 100);
  public final static ColumnData varSensColumn = new ColumnData(11, MarketField.VAR_SENS, 15, 20);
  public final static ColumnData varPcCloseColumn = new ColumnData(12, MarketField.VAR_PC_CLOSE, 60, 100);

  /**
   * Each descriptor sits at the array position equal to its own index, so getColumnByIndex and
   * getColumnById return the same descriptor for 0 to 12.
   */
  public final static ColumnData[] columns = { nameColumn, avgVolColumn, iconOpenColumn, hourOpenColumn, volCumColumn,
      pcAvanceColumn, avanceColumn, iconAvanceColumn, hourAvanceColumn, hourColumn, lastColumn, varSensColumn, varPcCloseColumn };

  public static ColumnData[] getAllColumns() {
    // Returns the shared static array itself, as getColumnArray does, so writing into the result
    // changes it for every caller.
    return columns;
  }

  public static ColumnData getColumnByIndex(int index) {
    // Any index of 13 or more gives null.
    if (index < columns.length) {
      return columns[index];
    }
    return null;
  }

  public static ColumnData getColumnById(int columnId) {
    for (ColumnData column : getAllColumns()) {
      if (column.getIndex() == columnId) {
        return column;
      }
    }
    return null;
  }

  public static Map<Integer, ColumnData> getColumnMap() {
    // A new map is built on each call, keyed by the descriptors' indices 0 to 12.
    Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
    for (ColumnData colData : columns) {
      map.put(colData.getIndex(), colData);
    }
    return map;
  }

  public static ColumnData[] getColumnArray() {
    return columns;
  }

  public static ColumnData[] getNoColumns() {
    // A new empty array on each call, for callers that need no columns.
    return new ColumnData[] {};
  }

}
