package com.garverel.axialfinance.persistence;

public interface TickCallback
{

    /**
     * Called with each change of a stock.
     */
    public void onUpdate(StockChangeEvent event);
}
