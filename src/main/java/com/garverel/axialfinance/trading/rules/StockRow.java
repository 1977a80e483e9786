/*
 * Holds one table row: a stock, an array of per-column values and a nullable score. The accessors
 * store and hand back the array reference itself, without copying it.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.stocksmanager.model.Stock;

/**
 * Classe représentant une ligne : une action, ses valeurs et son score
 */
public class StockRow {

    private final Stock stock;
    /**
     * Stays null until setValues runs, so getValue and setValue need it set first.
     */
    private Object[] values;
    private Double score;

    public StockRow(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    public Object getValue(int i) {
        return values[i];
    }

    public Object[] getValues() {
        return values;
    }

    public void setValue(int i, Object value) {
        this.values[i] = value;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

}
