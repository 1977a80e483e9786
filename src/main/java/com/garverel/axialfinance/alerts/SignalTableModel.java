/*
 * Table model over a list of stock rows. Each cell reads the row's stock plus cached last-tick and
 * note data, and the condition and objective columns hand back the whole row for a custom renderer
 * to draw.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.StockNoteCache;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

public class SignalTableModel extends AbstractTableModel {
	/**
	 * The list is kept as given, so the row count follows the list passed in.
	 */
	private List<StockRow> rows;
	
	public static final int COL_NAME = 0;
	public static final int COL_N = COL_NAME + 1;
	public static final int COL_LAST = COL_NAME + 2;
	public static final int COL_DATE = COL_NAME + 3;
	public static final int COL_CONDITION_1 = COL_NAME + 4;
	public static final int COL_CONDITION_2 = COL_NAME + 5;
	public static final int COL_CONDITION_3 = COL_NAME + 6;
	public static final int COL_SIGNAL = COL_NAME + 7;
	public static final int COL_RULE = COL_NAME + 8;
	public static final int COL_OBJECTIVE = COL_NAME + 9;
	
	
	/**
	 * Constructeur de SignalTableModel.
	 */
	public SignalTableModel(List<StockRow> rows) {
		this.rows = rows;
	}

	/**
	 * There are ten titles, and their count sets getColumnCount, so columns 0 to 9 exist.
	 */
	private String columnNames[] = {
			Messages.getLocalizedString("word.name"),
			"N",
			Messages.getLocalizedString("word.last"),
			Messages.getLocalizedString("word.date"),
			Messages.getLocalizedString("word.condition") + "1",
			Messages.getLocalizedString("word.condition") + "2",
			Messages.getLocalizedString("word.condition") + "3",
			Messages.getLocalizedString("word.condition") + "4",
			Messages.getLocalizedString("word.condition") + "5",
			Messages.getLocalizedString("word.objective")};
	
	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		StockRow stockRow = rows.get(row);
		// The tick is fetched once per call; when no tick is cached, the last price and date
		// columns show empty strings.
		Tick tick = LastTickCache.getInstance().getTick(stockRow.getStock());
		Object value;
		
		switch (col) {
		case 0:
			value = stockRow.getStock().getName();
			break;
		case 1:
			String note = StockNoteCache.getInstance().getNota(stockRow.getStock().getId());
			// A blank note becomes null, which leaves the cell empty.
			value = (StringUtils.isNotBlank(note)) ? note : null;
			break;
		case 2:
			value = (tick != null) ? PriceFormats.formatForStock(stockRow.getStock()).format(tick.getClose()) : "";
			break;
		case 3:
			value = tick != null ? PriceFormats.getDotDate().format(tick.getDate()) : "";
			break;
		case 4:
		case 5:
		case 6:
		case 9:
			// The StockRow itself is the value, so a renderer such as SignalCellRenderer can read
			// its alerts.
			value = stockRow;
			break;
		case 7:
			// Shows the localized word plus " OK" only when the row has support alerts; column 8
			// does the same for graph alerts.
			value = stockRow.getSupportAlerts().isEmpty() ? "" : Messages.getLocalizedString("word.signal") + " OK";
			break;
		case 8:
			value = stockRow.getGraphAlerts().isEmpty() ? "" : Messages.getLocalizedString("word.rule") + " OK";
			break;
		default:
			value = "";
		}
		
		return value;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only column 9, COL_OBJECTIVE, accepts edits.
		return (col == COL_OBJECTIVE);
	}
}
