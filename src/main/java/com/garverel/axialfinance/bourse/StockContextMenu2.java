/*
 * Fills the stock popup menu with items chosen from the current stock and the state of the shared
 * stock selection. Order entries appear only for stocks with an order segment or that are
 * tradable. A broker item opens an order window prefilled as a market day order to open a long
 * position.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.alert.StockAlertsDialog;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.AddToListMenu;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.graphiques.chart.ChartMenuFactory;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.AbstractOrderWindow;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.Date;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class StockContextMenu2 extends StockContextMenu {

  public StockContextMenu2(StocksPanel owner) {
    super(owner);
  }

  @Override
  protected void addMenuItems() {
    add(createReadItem());

    add(ChartMenuFactory.createNotebookItem(stock, owner::getTopLevelAncestor));

    add(new AddToListMenu(stock));

    StockSelection sModel = ContexteBourse.getStocksModel();
    // Send-to-list and remove-from-view appear only for the secondary selection type. Deletion is
    // offered only for a primary selection whose stock has a negative id.
    if (sModel.isSecondary()) {
      add(createSendToListMenu());
    }
    if (sModel.isPrimary()) {
      if (stock.getId() < 0) {
        add(createDeleteStockItem());
      }
    }

    if (sModel.isSecondary()) {
      add(createRemoveFromViewItem());
    }

    addSeparator();
    add(createAlertItem());

    if (hasOrderSegment(stock) || isTradable(stock)) {
      addSeparator();
      JMenu orderMenu = new JMenu(Messages.getLocalizedString("menu.val.record.order"));
      add(orderMenu);

      orderMenu.add(createBuyItem());

      StockRepository sr = StockRepository.getInstance();
      // A deferred buy needs both membership of the main index and an order segment, so a merely
      // tradable stock gets buy and sell only.
      if (sr.isInMainIndex(stock)) {
        if (hasOrderSegment(stock)) {
          orderMenu.add(createBuyDeferredItem());
        }
      }
      if (isTradable(stock)) {
        orderMenu.add(createSellItem());
      }
      // This item is added to the popup itself rather than the order submenu, but only inside this
      // order block.
      add(createBrokerOrderItem());
    }

    if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
      addSeparator();
      add(createSplitItem());
    }

    addSeparator();
    add(createHelpItem());
  }

  private JMenuItem createAlertItem() {
    String alertLabel = Messages.getLocalizedString("menu.define.alert.quote");
    JMenuItem item = new JMenuItem(alertLabel + " " + stock.getName());
    item.setIcon(Icons.bellIcon.getIcon());
    item.addActionListener(evt -> {
      try {
        // Any failure opening the dialog is logged at SEVERE rather than thrown into the Swing
        // event thread.
        StockAlertsDialog dlg = new StockAlertsDialog(owner.getTopLevelAncestor(), stock);
        dlg.show();
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    return item;
  }

  private JMenuItem createBrokerOrderItem() {
    BrokerRepository dao = BrokerRepository.getInstance();
    // The broker is read once, when the menu is built. With no broker the label shows ? and a
    // click does nothing.
    Broker broker = dao.getBroker();
    String brokerName = "?";
    if (broker != null) {
      brokerName = broker.getLabel();
    }
    String label = Messages.getLocalizedString("menu.val.broker.order");
    JMenuItem item = new JMenuItem(label + " (" + brokerName + ")");
    item.setIcon(Icons.nextIcon.getIcon());
    item.addActionListener(evt -> {
      if (broker != null) {
        placeBrokerOrder();
      }
    });
    return item;
  }

  private void placeBrokerOrder() {
    Order2 order = new Order2();
    order.setStock(stock);
    order.setAction(OrderAction.OPEN_LONG);
    order.setOrderType(OrderType2.MKT);
    order.setStatus(com.garverel.broker.order.OrderStatus2.INITIATED);
    order.setTimeInForce(TimeInForce.DAY);
    // The order is dated to the nearest trading day for the stock, counted from now.
    order.setDate(TradingCalendar.getNearestTradingDay(order.getStock(), new Date()));

    MainFrame dialog = ContexteBourse.getPlatform();
    ComponentManager cm = ContexteBourse.getComponentManager();
    AbstractOrderWindow window =
        (AbstractOrderWindow) cm.getComponent("frame.broker.order", dialog, order, false);
    window.show();
  }
}
