/*
 * Routes a PortfolioOperation either to a broker or into a locally kept portfolio, depending on
 * the portfolio's source. For a broker portfolio, the operation is turned into an Order2 and
 * handed to the broker controller, and a Swing error dialog is shown if that throws. For a local
 * portfolio, it looks up the open positions on the stock under codes 3 and 4, which the branches
 * treat as long and short. It then sets the operation's kind from its side and the existing
 * position, and books it through PortfolioOperations. Afterwards it subscribes or unsubscribes the
 * stock and its resolved underlying from streaming updates, reloads the portfolio and pushes it to
 * PortfolioController with a "lines.changed" notification.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.strategy.InstrumentResolver;
import com.garverel.axialfinance.graphiques.strategy.PortfolioPositions;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OrderExecutor {

   private Logger logger = Logger.getLogger(this.getClass().getName());

   /**
    * SRC_BROKER sends the order to the broker, and SRC_AXIAL books it into the local portfolio. A
    * null portfolio or any other source does nothing.
    */
   public void executeOrder(Portfolio2 currentPortfolio, PortfolioOperation order) {

      // The order argument is not read before this check, so a null portfolio returns quietly even
      // when the order is null too.
      if (currentPortfolio == null) {
         return;
      }
      if (currentPortfolio.getSource() == Portfolio2.SRC_BROKER) {
         logger.info("Execute cet ordre dans le ptf du broker : "
               + order.getStock().getName() + "  qty =" + order.getQuantity());
         // Any exception from building the order or from the controller ends here: it is shown as
         // a localized error dialog, not logged, and the caller is not told of the failure.
         try {
            // Sent as a day limit order at the operation's price, on its side.
            BrokerRepository.getInstance().getController().onOrder(this, this.toBrokerOrder(order));
         } catch (Exception ex) {
            String message = Messages.getLocalizedString("mes.order.exec.impos");
            showMessage(JOptionPane.ERROR_MESSAGE, Messages
                  .getLocalizedString("word.error"), message);
         }

      } else if (currentPortfolio.getSource() == Portfolio2.SRC_AXIAL) {
         logger.info("Execute cet ordre dans le ptf local : "
               + order.getStock().getName() + "  qty =" + order.getQuantity());

         // Both lookups run before anything is booked, so the branch chosen below reflects the
         // positions as they stood before this order.
         PortfolioOperations ptfSaver = PortfolioOperations.getInstance();
         Position2 longPos = ptfSaver.findOpenPositionForStock(currentPortfolio,
               order.getStock(), 3);
         Position2 shortPos = ptfSaver.findOpenPositionForStock(currentPortfolio,
               order.getStock(), 4);

         // No open position in either direction: a buy opens as BUY_LONG and a sell as SELL_SHORT.
         // Any other side keeps its existing kind.
         if (longPos == null && shortPos == null) { // initial position
            switch (order.getSide()) {
            case BUY: {
               order.setKind(PortfolioOperation.BUY_LONG);
               break;
            }
            case SELL: {
               order.setKind(PortfolioOperation.SELL_SHORT);
               break;
            }
            default:
               break;
            }
            // The local path casts Portfolio2 to Portfolio, so an SRC_AXIAL portfolio must be a
            // Portfolio instance or a ClassCastException is thrown here and in the
            // applyTransaction calls.
            ptfSaver.openNewPosition((Portfolio) currentPortfolio, order.getStock(), order);
            updateStockGraphs(order.getStock());
         } else if (longPos != null && shortPos == null) {
            switch (order.getSide()) {
            case BUY: {
               order.setKind(PortfolioOperation.BUY_LONG);
               break;
            }
            case SELL: {
               order.setKind(PortfolioOperation.SELL_LONG);
               // Selling against a long position is booked as SELL_LONG, and leg P&L is computed
               // before the transaction is applied.
               PortfolioPositions.updateLegPnl(longPos, order);
               break;
            }
            default:
               break;
            }
            // After booking, the long position is looked up again. If none remains open (for
            // example a sale that closed it), the stock's streaming subscriptions are dropped;
            // otherwise they are renewed.
            ptfSaver.applyTransaction((Portfolio) currentPortfolio, longPos, order);
            if (ptfSaver.findOpenPositionForStock(currentPortfolio, order.getStock(),
                  3) == null) {
               clearStockGraphs(order.getStock());
            } else {
               updateStockGraphs(order.getStock());
            }
         } else if (longPos == null && shortPos != null) {
            switch (order.getSide()) {
            case BUY: {
               order.setKind(PortfolioOperation.BUY_SHORT);
               // Buying against a short position is booked as BUY_SHORT, with P&L computed against
               // the short leg.
               PortfolioPositions.updateLegPnl(shortPos, order);
               break;
            }
            case SELL: {
               order.setKind(PortfolioOperation.SELL_SHORT);
               break;
            }
            default:
               break;
            }
            // Mirrors the long branch, but re-queries with code 4: the subscriptions are cleared
            // once no short position remains and renewed otherwise.
            ptfSaver.applyTransaction((Portfolio) currentPortfolio, shortPos, order);
            if (ptfSaver.findOpenPositionForStock(currentPortfolio, order.getStock(),
                  4) == null) {
               clearStockGraphs(order.getStock());
            } else {
               updateStockGraphs(order.getStock());
            }
         } else {
            // With positions open in both directions nothing is booked and only a warning is
            // logged, yet the reload and notification below still run.
            logger.warning("erreur : position ouverte dans les deux sens");
         }
         // Rechargement du portefeuille concerné pour
         // mise à jour complete de la liste des positions
         Portfolio pf = ptfSaver.loadPortfolioById(currentPortfolio.getId(),
               Position2.defaultSortMode);
         PortfolioController.getInstance().setPortfolio(pf);
         PortfolioController.getInstance().notifyListeners(
               "lines.changed", this);
      }
   }

   /**
    * Subscribes the stock and, when InstrumentResolver finds one, its underlying. clearStockGraphs
    * is the inverse and resolves the underlying the same way, so both subscriptions are removed
    * together.
    */
   private void updateStockGraphs(Stock stock) {
      StreamingController.getInstance().subscribeTabDyn(stock);
      Stock forward = InstrumentResolver.getInstance().resolveUnderlying(stock);
      if (forward != null) {
         StreamingController.getInstance().subscribeTabDyn(forward);
      }
   }

   private void clearStockGraphs(Stock stock) {
      StreamingController.getInstance().unsubscribeTabDyn(stock);
      Stock forward = InstrumentResolver.getInstance().resolveUnderlying(stock);
      if (forward != null) {
         StreamingController.getInstance().unsubscribeTabDyn(forward);
      }
   }

   /**
    * The quantity's sign is dropped with Math.abs, so the direction reaches the broker only
    * through the action set below.
    */
   private Order2 toBrokerOrder(PortfolioOperation orderRequest) {
      Order2 boOrder = new Order2();
      boOrder.setStock(orderRequest.getStock());
      // The broker controllers read the quantity from the limit price field and the limit from
      // the last fill price field.
      boOrder.setLimitPrice(Math.abs(orderRequest.getQuantity()));
      // SELL maps to OPEN_SHORT, and any other side, BUY included, maps to OPEN_LONG.
      boOrder.setAction(orderRequest.getSide() == OrderSide.SELL ? OrderAction.OPEN_SHORT
            : OrderAction.OPEN_LONG);
      boOrder.setOrderType(OrderType2.LMT);
      boOrder.setLastFillPrice(orderRequest.getPrice());
      boOrder.setStatus(OrderStatus2.PRE_SUBMITTED);
      boOrder.setTimeInForce(TimeInForce.DAY);
      // The order date is the stock's nearest trading day relative to the current time, not
      // necessarily today.
      boOrder.setDate(TradingCalendar.getNearestTradingDay(boOrder.getStock(), new Date()));
      return boOrder;
   }

   /**
    * The dialog is posted with invokeLater, so this may be called from any thread; it is parented
    * on the platform frame from ContexteBourse.
    */
   private void showMessage(final int level, final String title, final String message) {
      SwingUtilities.invokeLater(new Runnable() {

         @Override
         public void run() {
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message, title,
                  level);
         }
      });
   }
}
