/*
 * Builds the main window body as a scrolling strip of seven tabs. Five of the panels are stored in
 * fields inherited from BasePanel, and the follow-up panel in its own field, so initialize can
 * later refresh each of them. The constructor only creates the panels, and initialize loads their
 * data afterwards. The selected tab is restored from the config key "ongletsecatr" and written
 * back on every change.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.alert.PortfolioEditor;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.alerts.StockAlertsPanel;
import com.garverel.axialfinance.palmares.ui.PalmaresPanel;
import com.garverel.axialfinance.trading.rules.TableauPanel;
import com.garverel.commun.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class MainTabbedPane extends BasePanel {

    private ScreeningPanel followUpPanel;

    public MainTabbedPane() {
        JTabbedPane onglets = new JTabbedPane();
        onglets.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        trader = new TableauPanel();
        onglets.addTab(Messages.getLocalizedString("onglet.mktscreen"), trader);
        toolsPanel = new StockAlertsPanel();
        onglets.addTab(Messages.getLocalizedString("onglet.alert.eod"), toolsPanel);
        onglets.addTab(Messages.getLocalizedString("onglet.alert.rt"), new PortfolioEditor());
        // The support/resistance list panel is not created here but fetched by the key
        // "panel.ressup" from the component manager and cast, so this tab shows that registered
        // instance.
        listPanel = (StockListTablePanel) ContexteBourse.getComponentManager().getComponent("panel.ressup");
        onglets.addTab(Messages.getLocalizedString("onglet.ressup"), listPanel);

        detailPanel = new DbdStocksPanel();
        onglets.addTab(Messages.getLocalizedString("abon.dbd"), detailPanel);

        followUpPanel = new ScreeningPanel();
        onglets.addTab(Messages.getLocalizedString("onglet.strat.followup"), followUpPanel);

        dataView = new PalmaresPanel();
        onglets.addTab(Messages.getLocalizedString("onglet.datahit"), dataView);

        setOpaque(false);
        setLayout(new BorderLayout());
        add(onglets, BorderLayout.CENTER);

        try {
            // If the saved index is out of range, for example 9 with seven tabs, setSelectedIndex
            // throws, and the catch falls back to the first tab.
            onglets.setSelectedIndex(config.getInt("ongletsecatr", 0));
        } catch (Exception ex) {
            onglets.setSelectedIndex(0);
        }
        // The listener is registered only after the restore, so restoring the saved tab does not
        // write the config back.
        onglets.addChangeListener(e -> {
            config.setProperty("ongletsecatr", onglets.getSelectedIndex());
        });

    }

    /**
     * Loads data into each tab's panel. It relies on the constructor having already filled every
     * field it uses.
     */
    @Override
    public void initialize() {
        trader.refresh();
        followUpPanel.refresh();
        listPanel.reloadStockList();
        detailPanel.refresh();
        toolsPanel.startUpdates();
        toolsPanel.stopUpdates();

        dataView.refresh();
    }
}
