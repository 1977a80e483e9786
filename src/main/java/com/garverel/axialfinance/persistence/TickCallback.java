package com.garverel.axialfinance.persistence;

public interface TickCallback
{

    /**
     * Called with the id of the change that occurred.
     */
    public void onUpdate(StockChangeEvent.Id id);
}
