/*
 * Process-wide hub that holds the latest map of stock rows by id and passes three kinds of events
 * on to registered AlertListener objects. Each notify method schedules one Runnable with
 * SwingUtilities.invokeLater, so listeners are called on the Swing event thread in registration
 * order. An exception from one listener is printed and the loop moves on to the next.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();
    private List<AlertListener> listeners = new ArrayList<AlertListener>();
    /**
     * Replaced, not merged, by updateStocks, which stores the caller's map itself; clearStocks
     * then empties that same map.
     */
    private Map<Long, StockRow> stocksById = new HashMap<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void addListener(AlertListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AlertListener listener) {
        listeners.remove(listener);
    }

    public void clearStocks() {
        stocksById.clear();
    }

    public Map<Long, StockRow> getStocksById() {
        return stocksById;
    }


    public void updateStocks(Object source, Map<Long, StockRow> stocks) {
        this.stocksById = stocks;
        // stocksById is swapped at once on the calling thread, while listeners only receive the
        // new map when the event thread runs this task.
        SwingUtilities.invokeLater(() -> {
            for (AlertListener l : listeners) {
                try {
                    l.onResults(source, stocks);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyListeners(Object source, Object data) {
        SwingUtilities.invokeLater(() -> {
            for (AlertListener l : listeners) {
                try {
                    l.onUpdate(source, data);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyStockChanged(Object source, Stock stock, int oldIdx) {
        SwingUtilities.invokeLater(() -> {
            for (AlertListener l : listeners) {
                try {
                    l.onProgress(source, stock, oldIdx);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });

    }

}
