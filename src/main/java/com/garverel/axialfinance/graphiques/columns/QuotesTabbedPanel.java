/*
 * Builds a panel with a settings header above a bottom-placed tab pane that holds the prices
 * table, the volume table and the pre-open panel. The constructor creates each view and hands it
 * to the matching panel owned by app. It then selects the tab stored as the tab's display mode and
 * keeps that mode in step with every tab switch. Later calls such as refresh, setStockFilter and
 * applyPersonalList go to the header panel, so they need the app-taking constructor; the no-arg
 * one leaves headerPanel null.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.commun.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panneau à onglets des cours, des volumes et de la préouverture, avec un panel de paramétrage en haut.
 */
public class QuotesTabbedPanel extends JPanel {
    protected DynamicTabFrame app;

    protected ReorderListener stockFilter;

    protected JTabbedPane tabbedPane;

    protected TabDynPanel headerPanel;

    /**
     * Holds the table shown under the prices tab, so isPricesTabSelected compares against it.
     */
    protected QuoteTable volumeTab;
    protected VolumeTab volumesTab;
    protected PreOpenPanel preopenTab;
    
    protected org.apache.commons.configuration.Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
    protected Logger logger = Logger.getLogger(getClass().getName());

    public QuotesTabbedPanel() {
        super();
    }

    public QuotesTabbedPanel(DynamicTabFrame app) {
        this.app = app;

        volumeTab = new QuoteTable(app);
        volumeTab.setFontSize(app.getFontRatio());
        app.getStreamPanel().setTablePanel(volumeTab);
        volumesTab = new VolumeTab(app);
        volumesTab.setFontSize(app.getFontRatio());
        app.getVolumePanel().setTable(volumesTab);
        preopenTab = new PreOpenPanel(app);
        preopenTab.setFontSize(app.getFontRatio());
        app.getEventPanel().setTable(preopenTab);

        tabbedPane = new JTabbedPane();
        tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

        tabbedPane.addTab(Messages.getLocalizedString("word.prices"), Icons.twoToneIcon.getIcon(), volumeTab);
        tabbedPane.addTab(Messages.getLocalizedString("word.volumes"), Icons.dotIcon.getIcon(), volumesTab);
        tabbedPane.addTab(Messages.getLocalizedString("word.preopen"), preopenTab);


        // Runs before the change listener is attached, so the initial selection neither writes the
        // mode back nor reaches headerPanel, which is still null at this point.
        restoreSelectedTab();
        tabbedPane.addChangeListener((e) -> {
            // The selected tab index is stored as the display mode: 0 prices, 1 volumes, 2
            // pre-open, in the order of the addTab calls.
            app.getTab().setDisplayMode(tabbedPane.getSelectedIndex());
            headerPanel.updateVisibility();
        });


        // A 1x1 grid makes the tab pane fill the whole center area.
        JPanel centerPanel = new JPanel(new GridLayout(1, 1));
        centerPanel.add(tabbedPane);

        /*
         * Panel du haut permettant de paramétrer la vue.
         */
        headerPanel = new TabDynPanel(app);
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
    }

    public void setStockFilter(ReorderListener listener) {
        this.stockFilter = listener;
        headerPanel.setChangeListener(stockFilter);
    }

    public void setFilter(MainActionListener chartPanel) {
        headerPanel.setChartPanel(chartPanel);
    }



    /**
     * Refreshes the header first, then rebuilds the volume rows through the app's volume panel.
     */
    public void refresh() {
        headerPanel.refresh();
        app.getVolumePanel().reloadVolumeRows();
    }
    

    public TabDynPanel getHeaderPanel() {
        return headerPanel;
    }



    public void applyPersonalList(ListePerso list, int bouton, Object option) {
        headerPanel.handleEvent(list, bouton, option);
    }

    public QuoteTable getVolumeTab() {
        return volumeTab;
    }



    public VolumeTab getVolumesTab() {
        return volumesTab;
    }



    public PreOpenPanel getPreopenTab() {
        return preopenTab;
    }



    /**
     * Compares by identity with the component held in the selected tab.
     */
    public boolean isPricesTabSelected() {
        return tabbedPane.getSelectedComponent() == volumeTab;
    }

    public boolean isVolumesTabSelected() {
        return tabbedPane.getSelectedComponent() == volumesTab;
    }

    public boolean isPreopenTabSelected() {
        return tabbedPane.getSelectedComponent() == preopenTab;
    }




    protected void restoreSelectedTab() {
        int tab = app.getTab().getDisplayMode();

        // An out-of-range stored mode, for example 5 with three tabs, falls back to 0 and is
        // written back so the stored mode stays valid.
        if (tab < 0 || tab >= tabbedPane.getTabCount()) {
            tab = 0;
            app.getTab().setDisplayMode(tab);
        }

        tabbedPane.setSelectedIndex(tab);
    }
}
