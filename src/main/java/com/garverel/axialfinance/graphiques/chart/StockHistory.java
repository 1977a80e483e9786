/*
 * A back and forward history of stocks, capped at 50 entries. index points one past the current
 * entry and is 0 while the list is empty, so the current stock is get(index - 1).
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.stocksmanager.model.Stock;

import java.util.LinkedList;

public class StockHistory extends LinkedList<Stock> {
    private int index;
    private static final int MAX_SIZE = 50;

    public void push(Stock stock) {
        if (isEmpty()) {
            add(stock);
            index = 1;
        } else {
            // Pushing a stock with the same id as the current one changes nothing. Example:
            // [A,B,C] with B current (index 2) and D pushed gives [A,B,D] with index 3.
            if (get(index - 1).getId() != stock.getId()) {
                add(index, stock);
                index++;
                while (index < size()) //Forward history is lost
                    removeLast();
            }
            // Past the cap, the oldest entry is dropped and index shifts down so it still points
            // at the same stock.
            if (size() > MAX_SIZE) {
                removeFirst();
                index--;
            }
        }
    }

    public Stock back() {
        if (index > 1) {
            index--;
            return get(index - 1);
        }
        return null;
    }

    public Stock forward() {
        if (size() > index) {
            index++;
            return get(index - 1);
        }
        return null;
    }

    public Stock current() {
        if ((index > 0) && (index <= size())) {
            return get(index - 1);
        }
        return null;
    }
}
