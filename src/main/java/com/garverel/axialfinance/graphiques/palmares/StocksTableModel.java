/*
 * Feeds a Swing table with one row per recap from the source's synchronized recap list, mapping
 * each column to a recap field through its RecapColumns descriptor. Indicator values and marks are
 * looked up in the source model by stock id rather than read from the recap. Only the mark column
 * is editable, and an edit toggles the stored mark whatever value is passed in.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.streaming.Recap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Modèle de table personnalisé qui expose des données en fonction des {@link RecapColumns}
 */
public class StocksTableModel extends RecapTableModel2 {

	/** jour du dernier cours */
	private DateFormat dayFormat = new SimpleDateFormat("d MMM");
	
	/** heure du dernier cours */
	private DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
	
	@Override
	public Object getValueAt(int row, int column) {
		
		// Rows outside the current list size yield null instead of an exception.
		if(row<0 || row>=getRowCount()) {
			return null;
		}
		
		Recap recap = source.getSynchronizedRecaps().get(row);
		if(recap==null)
			return null;

		// The field for a column comes from RecapColumns.columns, while the count, names and
		// classes come from allColumns().
		ColumnData field = RecapColumns.columns[column];
		switch (field.getDescriptor()) {
			case NAME: return recap.getStock().getName();
			case LAST: return recap.getLastTrade().getCours();
			case VAR_PC_CLOSE: return recap.getPcEcartClose();
			case VAR_PC_OPEN: return recap.getPcEcartOpen();
			case VOLCUM_ABR: return recap.getCumulVolume();
			case VOL_MONEY: return recap.getTodayMoney();
			case INDICATOR: return source.getValue(recap.getStock().getId());
			case MARK: return source.isHighlighted(recap.getStock().getId());
			case SYMBOL: return recap.getStock().getMnemo();
			// Date and hour are two views of the same last-trade timestamp: day with abbreviated
			// month, and hours:minutes:seconds.
			case DATE: return dayFormat.format(recap.getLastTrade().getDate());
			case HOUR: return hourFormat.format(recap.getLastTrade().getDate());
            default:
                return null;

        }
	}

	@Override
	public int getColumnCount() {
		return RecapColumns.allColumns().length;
	}

	@Override
	public String getColumnName(int column) {
		return RecapColumns.allColumns()[column].getName();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return RecapColumns.allColumns()[column].getValueClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {

    	if (col == RecapColumns.markColumn.getIndex()) {
            return true;
        }
		
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		
		if(row<0 || row>=getRowCount()) {
			return;
		}
		
		Recap recap = source.getSynchronizedRecaps().get(row);
		if(recap==null)
			return;

        // The incoming value is ignored: the current mark is read and inverted, so each edit flips
        // it.
        if (col == RecapColumns.markColumn.getIndex() && source!=null) {
        	// mettre le tag
        	boolean marque = source.isHighlighted(recap.getStock().getId());
        	source.setHighlight(recap.getStock().getId(), !marque);
		}
	}
}
