/*
 * An abstract Swing panel that holds five sub-panels (trading rules, palmares view, stock list
 * table, stock detail and alerts) for subclasses to create in initialize(). Getters expose them to
 * other code. The data configuration comes from the shared PreferencesStore when each instance is
 * created.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.alerts.StockAlertsPanel;
import com.garverel.axialfinance.palmares.ui.PalmaresPanel;
import com.garverel.axialfinance.trading.rules.TableauPanel;
import com.garverel.stocksmanager.model.Exchange;

import javax.swing.JPanel;

import org.apache.commons.configuration.Configuration;

public abstract class BasePanel extends JPanel {
    protected TableauPanel trader;
    protected PalmaresPanel dataView;
    protected StockListTablePanel listPanel;
    protected DbdStocksPanel detailPanel;
    protected StockAlertsPanel toolsPanel;
    /**
     * Read when the object is constructed, so subclasses can use it from initialize() onward.
     */
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    public StockListTablePanel getListPanel() {
        return this.listPanel;
    }

    public DbdStocksPanel getDetailPanel() {
        return this.detailPanel;
    }

    public PalmaresPanel getDataView() {
        return this.dataView;
    }

    public TableauPanel getTrader() {
        return this.trader;
    }

    public StockAlertsPanel getToolsPanel() {
        return this.toolsPanel;
    }

    /**
     * Subclasses assign the protected panel fields here; the getters return null until they do.
     */
    public abstract void initialize();

    /**
     * Throws NullPointerException if trader has not been assigned yet, so call this only after
     * initialize().
     */
    public void applyExchange(Exchange exchange) {
        this.trader.setExchange(exchange);
    }
}
