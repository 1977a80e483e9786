/*
 * Wraps a single Stock for transfer through ObjectTransferable, with STOCK_FLAVOR as the flavor
 * that receivers check. The second constructor also passes an int tag.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.stocksmanager.model.Stock;

import java.awt.datatransfer.DataFlavor;

/**
 * Transferable pour un Stock.
 */
public class StockTransferable extends ObjectTransferable<Stock> {
    public static final DataFlavor STOCK_FLAVOR = localObjectFlavor(Stock.class);

    public StockTransferable(Stock o) {
        super(Stock.class, o);
    }

    public StockTransferable(Stock o, int tag) {
        super(Stock.class, o, tag);
    }
}
