/*
 * Shows a ResSupTable next to a StockListPanel (configuration prefix "resup") and fills the table
 * whenever the list panel announces a new list. Stock-load events from DownloadEventBus restart
 * the close lookups, and personal-list changes of code 3 refresh the list when the changed list is
 * the one displayed. reloadStockList restores saved selections and then rebuilds the list.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class StockListTablePanel extends JPanel implements PersonListener, StockLoadCallback {
    private StockListPanel stockList;

    public StockListTablePanel() {
        setOpaque(false);

        ResSupTable resSupTable = new ResSupTable();
        resSupTable.getTableHeader().setReorderingAllowed(false);

        this.stockList = new StockListPanel("resup");
        this.stockList.setOpaque(false);
        this.stockList.setListener(event -> {
            if ("newliste".equals(event.getActionCommand())) {
                // The source is StockListPanel's own list, so sorting by name here also reorders
                // the list that panel keeps.
                List list = (List) event.getSource();
                list.sort(Stock.NAME_COMPARATOR);
                ((DataTableModel) resSupTable.getModel()).setRows(list);
                // Selecting row 0 shows the first stock; any exception from that call is printed
                // and the rows stay set.
                try {
                    resSupTable.changeSelection(0, 0, false, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        setLayout(new MigLayout("ins 5, fill, wrap 2"));
        add(new JScrollPane(resSupTable), "grow, push");
        add(this.stockList, "top, width pref!");

        PersonChangeBus.getInstance().addListener(this);
        DownloadEventBus.getInstance().addListener(this);
    }

    @Override
    public void onStocksLoaded(Object source, List<Stock> stocks) {
        this.stockList.refreshStocks();
    }

    public void refreshStockList() {
        this.stockList.updateStockList();
        this.stockList.refreshStocks();
    }

    /**
     * restoreState reapplies the saved radio and combo choices before the list is rebuilt from
     * them.
     */
    public void reloadStockList() {
        this.stockList.restoreState();
        this.stockList.updateStockList();
        this.stockList.refreshStocks();
    }

    @Override
    public void onPersonChanged(ListePerso liste, int change, Object data) {
        // Only code 3 is handled here; StockListPanel handles codes 1, 4 and 5 itself.
        if (change == 3)
            this.stockList.refreshIfSelected(liste);
    }
}
