/*
 * Table model for volume and pre-open columns. Each column comes from VolumeColumns.COLUMNS, and
 * each cell is computed from the recap at the requested row. Missing or non-positive quote data
 * becomes null, so the cell shows blank instead of zero.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.streaming.Recap;

public class RecapTableModel2 extends RecapTableModel {

	public RecapTableModel2() {
		super();
	}

	@Override
	public int getColumnCount() {
		return VolumeColumns.COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return VolumeColumns.COLUMNS[col].getName();
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return VolumeColumns.COLUMNS[col].getValueClass();
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows outside the recap list return null instead of throwing, which tolerates redraws
		// that race with list changes.
		if (row < 0 || row >= getRowCount()) {
			return null;
		}
		Recap recap = table.getRecaps().get(row);
		ColumnData column = VolumeColumns.COLUMNS[col];

		switch (column.getDescriptor()) {
		case NAME:
			return recap.getStock().getName();
		case CLOSE:
			if (recap.getLastTrade() != null) {
				// Chooses the reference price. It is the last trade when the pre-open is newer
				// than that trade, otherwise the previous close. A null last trade yields null
				// before either is tried.
				if (recap.getPreOpen() != null && recap.getPreOpen().getDate().after(recap.getLastTrade().getDate())) {
					return recap.getLastTrade().getCours();
				} else {
					return recap.getPreviousClose();
				}
			} else {
				return null;
			}

		case DATE_BID:
			// A date at epoch zero (time 0) counts as absent, and zero or negative volumes and
			// prices are also shown blank.
			if (recap.getBidDate() != null && recap.getBidDate().getTime() > 0)
				return recap.getBidDate();
			return null;
		case VOL_BID:
			if (recap.getBidVolume() > 0)
				return recap.getBidVolume();
			return null;
		case PRICE_BID:
			if (recap.getBidPrice() > 0.0)
				return recap.getBidPrice();
			return null;
		case HOUR:
			if (recap.getPreOpen() != null && recap.getPreOpen().getDate() != null)
				return recap.getPreOpen().getDate();
			else
				return null;

		case PRE_OPEN:
			if (recap.getPreOpen() != null) {
				return recap.getPreOpen().getCours();
			} else {
				return null;
			}
		case PC_PRE_OPEN_LAST:
			return getPreOpenVariation(recap);
		case PRICE_ASK:
			if (recap.getAskPrice() > 0.0)
				return recap.getAskPrice();
			return null;
		case VOL_ASK:
			if (recap.getAskVolume() > 0)
				return recap.getAskVolume();
			return null;
		case DATE_ASK:
			if (recap.getAskDate() != null && recap.getAskDate().getTime() > 0)
				return recap.getAskDate();
			return null;
		default:
			return null;
		}

	}

	public static Double getPreOpenVariation(Recap recap) {
		Double result = null;

		// Returns null unless both a pre-open and a last trade exist.
		if (recap.getPreOpen() != null && recap.getLastTrade() != null) {
			double previousClose;
			if (recap.getPreOpen() != null && recap.getPreOpen().getDate().after(recap.getLastTrade().getDate())) {
				previousClose = recap.getLastTrade().getCours();
			} else {
				previousClose = recap.getPreviousClose();
			}
			// A fractional change, not a percentage. A pre-open of 102 against a reference of 100
			// gives (102 - 100) / 100 = 0.02.
			result = (recap.getPreOpen().getCours() - previousClose) / previousClose;
		}

		return result;
	}

}
