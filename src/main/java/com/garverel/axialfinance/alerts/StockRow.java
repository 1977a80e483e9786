/*
 * Holds one row of the alerts table: a stock, five lists of computed alerts by kind, and a status,
 * date and periodicity. The panel creates rows with only the stock set, replaces the lists with
 * computed results matched by stock id, and empties them with clearAlerts before a new detection
 * run.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockRow {
    private Stock stock;
    /**
     * All five lists start empty rather than null, so a fresh row answers isEmpty. Each setter
     * stores the given list itself, not a copy.
     */
    private List<Alert> indicators = new ArrayList();
    private List<Alert> alerts = new ArrayList();
    private List<Alert> supportAlerts = new ArrayList();
    private List<Alert> graphAlerts = new ArrayList();
    private List<Alert> thresholds = new ArrayList();
    /**
     * Plain values with no checks; setStatus accepts any int, not only the STATE_ codes.
     */
    private int status;
    private Date date;
    private Periodicite periodicity;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_TRIGGERED = 2;
    public static final int STATE_PENDING = 3;
    public static final int STATE_CLOSED = 4;
    public static final int STATE_EXPIRED = 5;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;

    public Stock getStock() {
        return this.stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public List<Alert> getIndicators() {
        return this.indicators;
    }

    public void setIndicators(List<Alert> indicators) {
        this.indicators = indicators;
    }

    public List<Alert> getAlerts() {
        return this.alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public List<Alert> getThresholds() {
        return this.thresholds;
    }

    public void setThresholds(List<Alert> thresholds) {
        this.thresholds = thresholds;
    }

    public List<Alert> getSupportAlerts() {
        return this.supportAlerts;
    }

    public void setSupportAlerts(List<Alert> supportAlerts) {
        this.supportAlerts = supportAlerts;
    }

    public List<Alert> getGraphAlerts() {
        return this.graphAlerts;
    }

    public void setGraphAlerts(List<Alert> graphAlerts) {
        this.graphAlerts = graphAlerts;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Periodicite getPeriodicity() {
        return this.periodicity;
    }

    public void setPeriodicity(Periodicite periodicity) {
        this.periodicity = periodicity;
    }

    /**
     * Clears the current list objects in place rather than assigning new ones, so any other holder
     * of those same lists sees them emptied as well.
     */
    public void clearAlerts() {
        this.indicators.clear();
        this.alerts.clear();
        this.thresholds.clear();
        this.supportAlerts.clear();
        this.graphAlerts.clear();
    }
}
