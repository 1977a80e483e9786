package com.garverel.axialfinance.graphiques.dde;

import com.garverel.stocksmanager.model.Stock;

import java.util.Set;
import java.util.TreeSet;

/**
 * A stock, its key in the map and its aliases
 *
 */
class StockKey<H> {
    /**
     * Equality and hash code depend only on this key, not on the locator or the aliases.
     */
    private final H key;

    private final StockLocator locator;

    /**
     * All aliases for one stock, compared case-insensitively.
     */
    private final Set<String> aliases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public StockKey(H key, String keyString) {
        this.key = key;
        // The stock is resolved once here, so a key that does not resolve leaves getStock
        // returning null for this instance.
        this.locator = new StockLocator(keyString);
    }

    public H getKey() {
        return key;
    }

    /**
     * Key as string, such as "1_FR0000004395"
     *
     * @return the key string of the stock locator
     */
    public String getKeyString() {
        return locator.getKey();
    }

    /**
     * Stock resolved from the key string
     *
     * @return the stock of the stock locator
     */
    public Stock getStock() {
        return locator.getStock();
    }

    /**
     * Returns all aliases for one stock.
     *
     * @return aliases of the stock
     */
    public Set<String> getAliases() {
        return aliases;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof StockKey))
            return false;

        // Keys are compared by reference, so two equal but distinct key objects do not make equal
        // StockKeys.
        return this.key == ((StockKey<?>) obj).key;
    }

    public int hashCode() {
        // Throws if the key is null.
        return this.key.hashCode();
    }
}
