package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;

/**
 * A change of a stock in the repository, handed to the TickCallback listeners.
 */
public class StockChangeEvent {

    /**
     * Tells a listener whether the stock joined the repository, changed in it, or left it.
     */
    public enum ChangeType {
        ADDED,
        UPDATED,
        REMOVED
    }

    private final ChangeType type;
    private final Stock stock;

    public StockChangeEvent(ChangeType type, Stock stock) {
        this.type = type;
        this.stock = stock;
    }

    public ChangeType getType() {
        return type;
    }

    public Stock getStock() {
        return stock;
    }
}
