/*
 * Builds the right-click menu for the stock selected in the shared stocks model: view, notebook
 * and list actions, order entries, split and help. The constructor reads the selection once into
 * the stock field, and the items act on that stock, except the delete item, which rereads the
 * selection at click time. Which items appear depends on whether the model is primary or
 * secondary, on the stock's exchange and segment type, and on isTradable and hasOrderSegment. Most
 * actions catch their exceptions and log them at SEVERE.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.DeleteStockDialog;
import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.actionsmarches.SplitDialog;
import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.commons.display.AddToListMenu;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.chart.ChartMenuFactory;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.StockOrderDialog;
import com.garverel.axialfinance.portfolios.TradeOrderDialog2;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StockContextMenu extends JPopupMenu {

    protected       StocksPanel owner;
    protected       Stock       stock;
    protected       Logger      logger = Logger.getLogger(getClass().getName());

    /**
     * Leaves owner and stock null and adds no items; addMenuItems must not run on such an instance
     * until both are set.
     */
    public StockContextMenu() {
    }

    public StockContextMenu(StocksPanel owner) {
        this.owner = owner;

        int nCount = ContexteBourse.getStocksModel().getStocks().size();
        this.stock = ContexteBourse.getStocksModel().getSelectedStock();
        // With no selection or an empty model, the popup is returned with no items.
        if (stock == null || nCount == 0) {
            return;
        }

        addMenuItems();
    }

    protected void addMenuItems() {
        // ajout VALEUR
        add(createReadItem());

        add(ChartMenuFactory.createNotebookItem(stock, owner::getTopLevelAncestor));

        add(new AddToListMenu(stock));

        if (ContexteBourse.getStocksModel().isSecondary()) {
            add(createSendToListMenu());
        }

        // Deletion is offered only in the primary model, and only for stocks with a negative id.
        if (ContexteBourse.getStocksModel().isPrimary() && stock.getId() < 0) {
            add(createDeleteStockItem());
        }

        if (ContexteBourse.getStocksModel().isSecondary()) {
            add(createRemoveFromViewItem());
        }

        // isTradable is true for every stock outside exchange 1, so all of them get the order
        // menu. On exchange 1 the menu needs a non-IND segment, or a stock that is in the main
        // index or is a future or option.
        if (hasOrderSegment(stock) || isTradable(stock)) {
            addSeparator();
            JMenu ordersMainMenu = new JMenu(Messages.getLocalizedString("menu.val.record.order"));
            add(ordersMainMenu);

            // menu item Achat
            ordersMainMenu.add(createBuyItem());

            // menu item Achat SRD
            if (StockRepository.getInstance().isInMainIndex(stock) && hasOrderSegment(stock)) {
                ordersMainMenu.add(createBuyDeferredItem());
            }

            // menu item Vente
            if (isTradable(stock)) {
                ordersMainMenu.add(createSellItem());
            }
        }


        // menu item Split valeur
        if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
            addSeparator();
            add(createSplitItem());
        }

        addSeparator();

        // menu item Aide
        add(createHelpItem());
    }

    protected boolean isTradable(Stock stock) {
        // Examples: an exchange 1 ACT stock outside the main index gives false, the same stock in
        // the main index gives true, and any stock on another exchange gives true.
        boolean shareOnSRD = stock.getExchangeId() == 1;
        if (shareOnSRD) {
            return StockRepository.getInstance().isInMainIndex(stock)
                   || SegmentType.FUT.equals(stock.getSegment().getType())
                   || SegmentType.OPT.equals(stock.getSegment().getType());
        }
        return shareOnSRD || !shareOnSRD;
    }

    protected boolean hasOrderSegment(Stock stock) {
        // A stock whose segment type id from StockClassifier is IND has no order segment; a null
        // id counts as having one.
        return !"IND".equals(StockClassifier.getSegmentTypeId(stock));
    }

    protected JMenuItem createReadItem() {
        JMenuItem readItem = new JMenuItem(Messages.getLocalizedString("menu.val.readval") + " " + stock.getName());
        readItem.setIcon(Icons.editIcon.getIcon());
        // The item is added here and again by addMenuItems. Swing removes a component from its
        // current parent on each add, so it ends up listed once, at the caller's position.
        add(readItem);
        readItem.addActionListener(e -> {
            try {
                new StockDatasheetDialog(stock, owner.getTopLevelAncestor()).show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return readItem;
    }

    protected JMenu createSendToListMenu() {
        JMenu sendToListMenu = new JMenu(Messages.getLocalizedString("menu.val.sendtolisteperso"));
        sendToListMenu.setIcon(Icons.emptyIcon.getIcon());

        ListePersoDao listePersoDao = new ListePersoDao();
        // Only editable lists are offered. A list that already holds the stock, including the
        // current one if it is editable, stays visible but is disabled by the check below.
        List<ListePerso> listePersoList = listePersoDao.findByEditable(true);
        listePersoList.forEach(list -> {
            JMenuItem menuItem = new JMenuItem(list.getNom());
            menuItem.addActionListener(e -> {
                // add to editable list
                listePersoDao.addStockToList(stock, list);
                list.setDateUpdate(new Date());
                listePersoDao.updateLocal(list);
                // remove from current list
                ListePerso currentList = ContexteBourse.getStocksModel().getPersonalList();
                listePersoDao.removeStockFromList(stock, currentList);
                currentList.setDateUpdate(new Date());
                listePersoDao.updateLocal(currentList);
                // notify changes
                new Thread() {
                    @Override
                    public void run() {
                        PersonChangeBus.getInstance().notifyListeners(list, 3, this);
                        PersonChangeBus.getInstance().notifyListeners(currentList, 3, this);
                    }
                }.start();
            });
            if (listePersoDao.isStockInList(stock, list)) {
                menuItem.setEnabled(false);
            }
            sendToListMenu.add(menuItem);
        });
        return sendToListMenu;
    }

    protected JMenuItem createRemoveFromViewItem() {
        JMenuItem deleteFromListItem = new JMenuItem(Messages.format("menu.val.deleteval2", stock.getName()));
        deleteFromListItem.setIcon(Icons.helpIcon.getIcon());
        deleteFromListItem.addActionListener(e -> {
            try {
                // This item only clears and reloads the owning panel; no personal list is changed
                // through the DAO here.
                owner.clearAndReload();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return deleteFromListItem;
    }

    protected JMenuItem createDeleteStockItem() {
        JMenuItem deleteStockItem = new JMenuItem(Messages.format("menu.val.deleteval", stock.getName()));
        deleteStockItem.setIcon(Icons.helpIcon.getIcon());
        deleteStockItem.setMnemonic(KeyEvent.VK_U);
        deleteStockItem.addActionListener(e -> {
            try {
                // Uses the model's selection at click time rather than the stock captured when the
                // menu was built.
                new DeleteStockDialog(ContexteBourse.getStocksModel().getSelectedStock()).show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return deleteStockItem;
    }

    protected JMenuItem createBuyItem() {
        JMenuItem orderItem;
        // Exchange 1 ACT stocks get the cash-buy label; every other stock gets the generic buy
        // label. Either way the same dialog opens for BUY_CASH.
        if (stock.getExchange().getId() == 1 && SegmentType.ACT.equals(stock.getSegment().getType())) {
            orderItem = new JMenuItem(Messages.getLocalizedString("menu.val.buycash") + " " + stock.getName());
        } else {
            orderItem = new JMenuItem(Messages.getLocalizedString("verb.buy") + " " + stock.getName());
        }
        orderItem.setIcon(Icons.emptyIcon.getIcon());
        orderItem.addActionListener(e -> {
            try {
                // The same value goes to the constructor and to onStockChanged; keep them equal if
                // either changes. The deferred item uses BUY_LONG in both places.
                TradeOrderDialog2 dialog = new TradeOrderDialog2(PortfolioOperation.BUY_CASH);
                dialog.onStockChanged(stock, PortfolioOperation.BUY_CASH);
                dialog.show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return orderItem;
    }

    protected JMenuItem createBuyDeferredItem() {
        JMenuItem orderItem = new JMenuItem(Messages.getLocalizedString("menu.val.buysrd") + " " + stock.getName());
        orderItem.setIcon(Icons.emptyIcon.getIcon());
        orderItem.addActionListener(e -> {
            try {
                TradeOrderDialog2 dialog = new TradeOrderDialog2(PortfolioOperation.BUY_LONG);
                dialog.onStockChanged(stock, PortfolioOperation.BUY_LONG);
                dialog.show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return orderItem;
    }

    protected JMenuItem createSellItem() {
        JMenuItem orderItem;
        // The label differs for exchange 1 ACT stocks, but every sell item opens the same dialog
        // for SELL_SHORT and fills it through loadStock rather than onStockChanged.
        if (stock.getExchange().getId() == 1 && SegmentType.ACT.equals(stock.getSegment().getType())) {
            orderItem = new JMenuItem(Messages.getLocalizedString("menu.val.sellshort") + " " + stock.getName());
        } else {
            orderItem = new JMenuItem(Messages.getLocalizedString("verb.sell") + " " + stock.getName());
        }
        orderItem.setIcon(Icons.emptyIcon.getIcon());
        orderItem.addActionListener(e -> {
            try {
                StockOrderDialog dialog = new StockOrderDialog(PortfolioOperation.SELL_SHORT);
                dialog.loadStock(stock);
                dialog.show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return orderItem;
    }

    protected JMenuItem createSplitItem() {
        JMenuItem splitItem = new JMenuItem(Messages.getLocalizedString("menu.val.split") + " " + stock.getName());
        splitItem.setIcon(Icons.emptyIcon.getIcon());
        // As in createReadItem, the caller adds this item again and it stays listed once.
        add(splitItem);

        splitItem.addActionListener(e -> {
            try {
                // The dialog's parent is the platform frame from ContexteBourse, not the owner
                // panel.
                SplitDialog splitDialog = new SplitDialog(ContexteBourse.getPlatform());
                splitDialog.setStock(stock);
                splitDialog.show();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });

        return splitItem;

    }

    protected JMenuItem createHelpItem() {
        JMenuItem helpItem = new JMenuItem(Messages.getLocalizedString("word.help"));
        helpItem.setIcon(Icons.paletteIcon17.getIcon());
        helpItem.addActionListener(e -> HelpManager.openUserGuide("listevaleurs"));
        return helpItem;
    }
}
