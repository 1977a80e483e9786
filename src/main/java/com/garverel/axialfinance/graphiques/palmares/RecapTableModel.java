/*
 * Table model that reads rows from its source's recap list while holding that list's lock, so the
 * size check and the row read see the same list.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.streaming.Recap;

public class RecapTableModel extends RecapTableModel2 {
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		synchronized (source.getSynchronizedRecaps()) {
			int size = source.getSynchronizedRecaps().size();
			if ((rowIndex < 0) || (rowIndex >= size)) {
				return null;
			}

			Recap recap = source.getSynchronizedRecaps().get(
					rowIndex);

			ColumnData desc = ListColumns.allColumns[columnIndex];
			switch (desc.getDescriptor()) {
			case NAME:
				return recap.getStock().getName();
			case LAST:
				if (recap.getLastTrade().getCours() > 0)
					return recap.getLastTrade().getCours();
				else
					return null;
			case PC_VAR:
				if ((recap.getLastTrade().getCours() > 0)
						&& (recap.getPreviousClose() != Double.MAX_VALUE)) {
					return recap.getPcEcartClose();
				} else
					return null;
			case SYMBOL:
				return recap.getStock().getMnemo();
			case INDICATOR:
				return source.getValue(recap.getStock()
						.getId());
			}

			return null;
		}
	}

	@Override
	public int getColumnCount() {
		return ListColumns.visibleColumns().length;
	}

	@Override
	public String getColumnName(int column) {
		return ListColumns.visibleColumns()[column].getName();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return ListColumns.visibleColumns()[columnIndex].getValueClass();
	}
}
