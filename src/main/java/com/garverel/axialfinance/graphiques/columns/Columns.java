package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

/**
 * Colonnes du tableau des cours. L'index de chaque colonne est sa position dans COLUMNS : c'est
 * sous cet index que la disposition des colonnes est enregistrée et que le modèle
 * ({@link RecapTableModel3}) donne ses valeurs.
 */
public class Columns {

	public static final ColumnData NAME = new ColumnData(0, MarketField.NAME, 130, 0);
	public static final ColumnData DESCRIPTION = new ColumnData(1, MarketField.DESCRIPTION, 130, 0);
	public static final ColumnData EXCHANGE = new ColumnData(2, MarketField.EXCHANGE, 60, 100);
	public static final ColumnData HOUR = new ColumnData(3, MarketField.HOUR, 55, 80);
	public static final ColumnData DAY = new ColumnData(4, MarketField.DAY, 65, 90);
	public static final ColumnData LAST = new ColumnData(5, MarketField.LAST, 60, 100);
	public static final ColumnData LAST_B7 = new ColumnData(6, MarketField.LAST_B7, 60, 100);
	public static final ColumnData VAR_SENS = new ColumnData(7, MarketField.VAR_SENS, 15, 20);
	public static final ColumnData VAR_PC_CLOSE = new ColumnData(8, MarketField.VAR_PC_CLOSE, 60, 100);
	public static final ColumnData VAR_CLOSE = new ColumnData(9, MarketField.VAR_CLOSE, 55, 100);
	public static final ColumnData VAR_SETTLE = new ColumnData(10, MarketField.VAR_SETTLE, 55, 100);
	public static final ColumnData VOLLAST = new ColumnData(11, MarketField.VOLLAST, 55, 100);
	public static final ColumnData DATE_BID = new ColumnData(12, MarketField.DATE_BID, 55, 80);
	public static final ColumnData VOL_BID = new ColumnData(13, MarketField.VOL_BID, 55, 120);
	public static final ColumnData PRICE_BID = new ColumnData(14, MarketField.PRICE_BID, 60, 100);
	public static final ColumnData PRICE_ASK = new ColumnData(15, MarketField.PRICE_ASK, 60, 100);
	public static final ColumnData VOL_ASK = new ColumnData(16, MarketField.VOL_ASK, 55, 120);
	public static final ColumnData DATE_ASK = new ColumnData(17, MarketField.DATE_ASK, 55, 80);
	public static final ColumnData HIGH = new ColumnData(18, MarketField.HIGH, 60, 100);
	public static final ColumnData LOW = new ColumnData(19, MarketField.LOW, 60, 100);
	public static final ColumnData OPEN_ABR = new ColumnData(20, MarketField.OPEN_ABR, 60, 100);
	public static final ColumnData VOLCUM = new ColumnData(21, MarketField.VOLCUM, 70, 120);
	public static final ColumnData VOL_PREV = new ColumnData(22, MarketField.VOL_PREV, 70, 120);
	public static final ColumnData VOL_MONEY = new ColumnData(23, MarketField.VOL_MONEY, 70, 120);
	public static final ColumnData CLOSE = new ColumnData(24, MarketField.CLOSE, 60, 100);
	public static final ColumnData SYMBOL = new ColumnData(25, MarketField.SYMBOL, 50, 100);
	public static final ColumnData GRAPH = new ColumnData(26, MarketField.GRAPH, 20, 20);
	public static final ColumnData BUYSELL = new ColumnData(27, MarketField.BUYSELL, 40, 60);
	public static final ColumnData ISIN = new ColumnData(28, MarketField.ISIN, 90, 120);
	public static final ColumnData VAR_OPEN = new ColumnData(29, MarketField.VAR_OPEN, 55, 100);
	public static final ColumnData VAR_PC_OPEN = new ColumnData(30, MarketField.VAR_PC_OPEN, 60, 100);
	public static final ColumnData VAR_FST_YEAR = new ColumnData(31, MarketField.VAR_FST_YEAR, 60, 100);
	public static final ColumnData NOTA = new ColumnData(32, MarketField.NOTA, 20, 20);
	public static final ColumnData OI = new ColumnData(33, MarketField.OI, 60, 100);
	public static final ColumnData SETTLE = new ColumnData(34, MarketField.SETTLE, 60, 100);
	public static final ColumnData SPREAD = new ColumnData(35, MarketField.SPREAD, 55, 100);
	public static final ColumnData EXPIRY = new ColumnData(36, MarketField.EXPIRY, 65, 90);
	public static final ColumnData DELIVERY = new ColumnData(37, MarketField.DELIVERY, 65, 90);

	public static final ColumnData[] COLUMNS = {NAME, DESCRIPTION, EXCHANGE, HOUR, DAY, LAST, LAST_B7, VAR_SENS,
			VAR_PC_CLOSE, VAR_CLOSE, VAR_SETTLE, VOLLAST, DATE_BID, VOL_BID, PRICE_BID, PRICE_ASK, VOL_ASK, DATE_ASK,
			HIGH, LOW, OPEN_ABR, VOLCUM, VOL_PREV, VOL_MONEY, CLOSE, SYMBOL, GRAPH, BUYSELL, ISIN, VAR_OPEN,
			VAR_PC_OPEN, VAR_FST_YEAR, NOTA, OI, SETTLE, SPREAD, EXPIRY, DELIVERY};

	/** Colonnes affichées d'un nouveau tableau, dans l'ordre d'affichage. */
	private static final ColumnData[] DEFAULT_COLUMNS = {NAME, HOUR, LAST, VAR_SENS, VAR_PC_CLOSE, VOL_BID, PRICE_BID,
			PRICE_ASK, VOL_ASK, HIGH, LOW, OPEN_ABR, VOLCUM, CLOSE};

	public static ColumnData[] getColumns() {
		return COLUMNS;
	}

	/** null pour un index hors du tableau. */
	public static ColumnData getColumn(int index) {
		return index >= 0 && index < COLUMNS.length ? COLUMNS[index] : null;
	}

	/** Une nouvelle table à chaque appel, indexée par l'index des colonnes. */
	public static Map<Integer, ColumnData> getColumnMap() {
		Map<Integer, ColumnData> map = new HashMap<>();
		for (ColumnData column : COLUMNS) {
			map.put(column.getIndex(), column);
		}
		return map;
	}

	public static ColumnData[] getDefaultColumns() {
		return DEFAULT_COLUMNS;
	}

	/** Les colonnes proposées mais masquées d'un nouveau tableau : toutes les autres. */
	public static ColumnData[] getAlternateColumns() {
		Map<Integer, ColumnData> map = getColumnMap();
		for (ColumnData column : DEFAULT_COLUMNS) {
			map.remove(column.getIndex());
		}
		return map.values().toArray(new ColumnData[0]);
	}
}
