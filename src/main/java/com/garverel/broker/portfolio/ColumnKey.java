/*
 * Defines 39 shared ColumnData constants for the position and order tables, each built from a
 * position number, a MarketField and two more integers, and groups them into preset layouts.
 * ALL_COLUMNS holds every constant in the order of that first argument, 0 to 38, which is what
 * lets getColumn find a column by array position. The default and summary presets serve the
 * position manager, and the order and detail presets serve the order manager. Each pair is also
 * merged into a map keyed by getIndex. Preset arrays and maps are built fresh on each call, but
 * the column objects in them are the shared constants.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;

import java.util.HashMap;
import java.util.Map;

/**
 * Définitions des colonnes des tables de positions et d'ordres.
 *
 */
public class ColumnKey {

	/**
	 * The first argument runs from 0 without gaps across all constants, and it matches each
	 * constant's slot in ALL_COLUMNS.
	 */
	public static final ColumnData NAME         = new ColumnData(0,  MarketField.NAME, 200, 0);
	public static final ColumnData SYMBOL       = new ColumnData(1,  MarketField.SYMBOL, 40, 0);
	public static final ColumnData TYPE         = new ColumnData(2,  MarketField.TYPE, 30, 0);
	public static final ColumnData QTY_EXEC     = new ColumnData(3,  MarketField.QTY_EXEC, 30, 0);
    public static final ColumnData REGL         = new ColumnData(4,  MarketField.REGL, 30, 0);
    public static final ColumnData VAR_SENS     = new ColumnData(5,  MarketField.VAR_SENS, 20, 30);
    public static final ColumnData STATUS       = new ColumnData(6,  MarketField.STATUS, 50, 0);
    public static final ColumnData TYPE_ORDRE   = new ColumnData(7,  MarketField.TYPE_ORDRE, 40, 0);
    public static final ColumnData VALIDITY     = new ColumnData(8,  MarketField.VALIDITY, 50, 0);
    
    public static final ColumnData PRXLMT       = new ColumnData(9,  MarketField.PRXLMT, 50, 0);
    public static final ColumnData PRXSTOP      = new ColumnData(10, MarketField.PRXSTOP, 50, 0);
    public static final ColumnData LAST         = new ColumnData(11, MarketField.LAST, 50, 0);
    public static final ColumnData VAR_PC_CLOSE = new ColumnData(12, MarketField.VAR_PC_CLOSE, 50, 0);
    public static final ColumnData PRU          = new ColumnData(13, MarketField.PRU, 50, 0);
    public static final ColumnData VALOR        = new ColumnData(14, MarketField.VALOR, 60, 0);    
	
    public static final ColumnData OPEN_PROFIT     = new ColumnData(15, MarketField.OPEN_PROFIT, 50, 0);
    public static final ColumnData PC_OP_PROFIT    = new ColumnData(16, MarketField.PC_OP_PROFIT, 50, 0);
    public static final ColumnData CLOSED_PROFIT   = new ColumnData(17, MarketField.CLOSED_PROFIT, 50, 0);
    public static final ColumnData PC_CL_PROFIT    = new ColumnData(18, MarketField.PC_CL_PROFIT, 50, 0);
    public static final ColumnData EXCHANGE        = new ColumnData(19, MarketField.EXCHANGE, 50, 0);
    public static final ColumnData DEVISE_ABR      = new ColumnData(20, MarketField.DEVISE_ABR, 30, 0);
    public static final ColumnData DT_OPENING      = new ColumnData(21, MarketField.DT_OPENING, 100, 0);
    public static final ColumnData DT_CLOSING      = new ColumnData(22, MarketField.DT_CLOSING, 100, 0);
    
    public static final ColumnData ORDER           = new ColumnData(23, MarketField.ORDER, 20, 0);
    public static final ColumnData ICON_TRASH      = new ColumnData(24, MarketField.ICON_TRASH, 17, 20);
    public static final ColumnData ID              = new ColumnData(25, MarketField.ID, 50, 0);
    public static final ColumnData VAR_ARROW       = new ColumnData(26, MarketField.VAR_ARROW, 17, 20);
    public static final ColumnData DATE            = new ColumnData(27, MarketField.DATE, 100, 0);
    public static final ColumnData QTY_ASK         = new ColumnData(28, MarketField.QTY_ASK, 30, 0);
    public static final ColumnData ISIN            = new ColumnData(29, MarketField.ISIN, 80, 0);
    public static final ColumnData TYPE_VALIDITY   = new ColumnData(30, MarketField.TYPE_VALIDITY, 40, 0);
    public static final ColumnData DATE_VALIDITY   = new ColumnData(31, MarketField.DATE_VALIDITY, 70, 0);
    public static final ColumnData QTY             = new ColumnData(32, MarketField.QTY, 30, 0);
    public static final ColumnData PRX_EXEC        = new ColumnData(33, MarketField.PRX_EXEC, 50, 0);
    public static final ColumnData DATE_EXEC       = new ColumnData(34, MarketField.DATE_EXEC, 120, 0);
    public static final ColumnData LABEL_OP        = new ColumnData(35, MarketField.LABEL_OP, 120, 0);
    public static final ColumnData CODE_OP         = new ColumnData(36, MarketField.CODE_OP, 40, 0);
    public static final ColumnData AMOUNT          = new ColumnData(37, MarketField.AMOUNT, 60, 0);    
    public static final ColumnData FEES            = new ColumnData(38, MarketField.FEES, 50, 0);
    
    
	/**
	 * A new column must get the next free number and be placed here at that same position, or
	 * getColumn will return a neighbour instead.
	 */
	protected static final ColumnData[] ALL_COLUMNS = new ColumnData[] {
		    NAME,   SYMBOL,  TYPE,  QTY_EXEC,  REGL, VAR_SENS,  STATUS,  TYPE_ORDRE, VALIDITY,
		    PRXLMT,   PRXSTOP,   LAST,   VAR_PC_CLOSE,   PRU,  VALOR,  
		    OPEN_PROFIT,  PC_OP_PROFIT,  CLOSED_PROFIT, PC_CL_PROFIT, EXCHANGE, DEVISE_ABR, DT_OPENING, DT_CLOSING,
		    ORDER, ICON_TRASH, ID, 
		    VAR_ARROW, 
		
		    DATE, QTY_ASK, ISIN, TYPE_VALIDITY, DATE_VALIDITY,
		    QTY,  PRX_EXEC, DATE_EXEC, LABEL_OP, CODE_OP, AMOUNT, FEES
	};

	/**
	 * Returns the shared array itself, not a copy, so writing into it changes what getColumn and
	 * findColumnByIndex see for every caller.
	 */
	public static ColumnData[] getAllColumns () {
		return ALL_COLUMNS;
	}

	/**
	 * Positional lookup with no bounds check: an index outside 0 to 38 throws
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public static ColumnData getColumn (int index) {
		return ALL_COLUMNS[index];
	}
	
	/**
	 * Scans all 39 columns and compares getIndex rather than array position, so it returns null
	 * instead of throwing when nothing matches.
	 */
	public static ColumnData findColumnByIndex (int index) {
		for (ColumnData cd : getAllColumns()) {
			if (cd.getIndex() == index) {
				return cd;
			}
		}		
		return null;
	}
	
	//
	// Configuration par défaut des colonnes du position manager :
	//	 colonnes de détail et colonnes du summary
	//
	public static ColumnData[] getDefaultColumns () {
        // Thirteen detail columns in display order. The array is new on each call, so a caller may
        // reorder or trim it without affecting others.
        return new ColumnData[] {
            NAME, SYMBOL, TYPE, REGL, ORDER, QTY, LAST, VAR_ARROW, PRU,
		    VALOR, OPEN_PROFIT, CLOSED_PROFIT, EXCHANGE } ;
    }

	/**
	 * Five extra columns that getDefaultColumnMap merges with the default ones.
	 */
	public static ColumnData[] getSummaryColumns () {
        return new ColumnData[] {
    		    VAR_PC_CLOSE, PC_OP_PROFIT, DEVISE_ABR, ISIN, ID };
    }
	
	/**
	 * Keys come from getIndex, and the summary columns are put after the default ones, so a shared
	 * index would keep the summary column. A HashMap does not keep the array order, so iterating
	 * the map does not give display order.
	 */
	public static Map<Integer, ColumnData> getDefaultColumnMap () {
		Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
		
		ColumnData[] cds = getDefaultColumns();
		for (ColumnData cd : cds) {
			
			map.put(cd.getIndex(), cd);
		}
		cds = getSummaryColumns();
		for (ColumnData cd : cds) {
			
			map.put(cd.getIndex(), cd);
		}
		return map;		
	}
	
	//
	// Default order manager
	public static ColumnData[] getOrderColumns () {
        // Thirteen columns for the order table, ending with the trash icon column used for
        // deleting a row.
        return new ColumnData[] {
        		  NAME, REGL , DATE_EXEC,
        		  QTY_ASK, QTY_EXEC, PRX_EXEC, PRXLMT, PRXSTOP, STATUS, 
        		  TYPE_VALIDITY, DATE_VALIDITY, ID,            		
        		  ICON_TRASH };
    }
	
	/**
	 * Five descriptive columns that getOrderColumnMap adds after the order columns.
	 */
	public static ColumnData[] getDetailColumns () {
		
        return new ColumnData[] {
        		EXCHANGE, SYMBOL, ISIN, TYPE, DEVISE_ABR };
    }
	
	/**
	 * Same merge as getDefaultColumnMap: detail columns overwrite order columns with an equal
	 * getIndex, and map iteration order is not display order.
	 */
	public static Map<Integer, ColumnData> getOrderColumnMap () {
		Map<Integer, ColumnData> map = new HashMap<Integer, ColumnData>();
		
		ColumnData[] cds = getOrderColumns();
		for (ColumnData cd : cds) {
			
			map.put(cd.getIndex(), cd);
		}
		cds = getDetailColumns();
		for (ColumnData cd : cds) {
			
			map.put(cd.getIndex(), cd);
		}
		
		return map;		
	}
	
}
