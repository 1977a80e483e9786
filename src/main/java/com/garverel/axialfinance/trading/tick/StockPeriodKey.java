/*
 * Key pairing a stock id with a periodicity, both set only in the constructor; two keys are equal
 * when both fields match, which lets it serve as a hash map key.
 */
package com.garverel.axialfinance.trading.tick;

import com.garverel.axialfinance.commons.Periodicite;

import java.util.Objects;

public class StockPeriodKey {
    private long stockId;
    private Periodicite periodicite;

    public StockPeriodKey(long stockId, Periodicite p) {
        this.stockId = stockId;
        this.periodicite = p;
    }

    public long getStockId() {
        return stockId;
    }

    public Periodicite getPeriodicite() {
        return periodicite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a plain key.
        if (o == null || getClass() != o.getClass()) return false;

        StockPeriodKey that = (StockPeriodKey) o;

        if (stockId != that.stockId) return false;
        // The periodicity is compared null-safely.
        if (!Objects.equals(periodicite, that.periodicite)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long's high 32 bits into its low ones, as Long.hashCode does. Id 5 gives 5,
        // and then the result is 31 * 5 = 155 plus the periodicity's hash, or plus 0 if it is
        // null.
        int result = (int) (stockId ^ (stockId >>> 32));
        result = 31 * result + (periodicite != null ? periodicite.hashCode() : 0);
        return result;
    }
}
