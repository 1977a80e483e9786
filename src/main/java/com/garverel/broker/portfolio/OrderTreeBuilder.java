/*
 * Tree model that lists a portfolio's order lines, each with its orders below it. initRoot lets
 * the parent build the root, then addOrderGroups adds one node per order line and calls
 * refreshOrderNode to attach that line's order nodes. Cell values are filled only for order-line
 * and order rows. The stock, position and populate hooks return null or do nothing, so no stock or
 * position rows appear. Amounts are formatted for the order's stock, and zero amounts are shown as
 * blank cells.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.List;

public class OrderTreeBuilder extends PortfolioTreeTableModel {

   @Override
   public void initRoot(Portfolio2 portfolio) {
      super.initRoot(portfolio);
      // root is the inherited node set up by super.initRoot, so this call must come after it.
      addOrderGroups(root, portfolio.getLigneOrdres());
   }

   @Override
   protected void populateOrderNode(PortfolioNode node, OrderLine orderLine) {
   }

   protected void addOrderGroups(PortfolioNode node, List<OrderLine> orderGroups) {
      // A null list adds nothing. An order line with an empty order list gets no node, so no empty
      // groups appear.
      if (orderGroups != null) {
         for (OrderLine orderLine : orderGroups) {
            if (!orderLine.getOrders().isEmpty()) {
               PortfolioNode orderNode = new PortfolioNode(orderLine);

               // Ajout d'un noeud ordre au noeud parent
               node.getChildren().add(orderNode);

               // Ajout des noeuds enfants
               refreshOrderNode(orderNode, orderLine);
            }
         }
      }
   }

   @Override
   protected void refreshOrderNode(PortfolioNode node, OrderLine orderLine) {
      // Ajout des noeuds ordre
      for (int j = 0; j < orderLine.getOrders().size(); j++) {
         Order2 order = orderLine.getOrders().get(j);
         PortfolioNode orderNode = new PortfolioNode(order);
         orderNode.setIcon(getBrokerOrderIcon(order));
         // The node and its icon are built for every order, but only orders with a nonzero asked
         // quantity (kept in the limit price) are attached.
         if (order.getLimitPrice() != 0)
            node.getChildren().add(orderNode);
      }
   }

   @Override
   protected Object getOrderCellValue(OrderLine orderLine, int columnId) {
      // These two columns are tested first, so limit and stop price cells stay blank on order-line
      // rows. The other listed columns read the line's stock.
      if (columnId == ColumnKey.PRXLMT.getIndex() || columnId == ColumnKey.PRXSTOP.getIndex()) {
         return null;
      } else if (columnId == ColumnKey.TYPE.getIndex()) {
         return StockClassifier.getSegmentTypeId(orderLine.getStock());
      } else if (columnId == ColumnKey.DEVISE_ABR.getIndex()) {
         return orderLine.getStock().getDevise();
      } else if (columnId == ColumnKey.ISIN.getIndex()) {
         return orderLine.getStock().getIsin();
      } else if (columnId == ColumnKey.SYMBOL.getIndex()) {
         return orderLine.getStock().getMnemo();
      } else if (columnId == ColumnKey.EXCHANGE.getIndex()) {
         return orderLine.getStock().getExchange().getNom();
      }
      return null;
   }

   @Override
   protected Object getBrokerOrderCellValue(Order2 order, int columnId) {
      // Column ids map to these order getters: PRX_EXEC formats getFilledQty, PRXSTOP formats
      // getCommission, QTY_ASK shows getLimitPrice, QTY_EXEC shows getStopPrice and PRXLMT formats
      // getLastFillPrice. STATUS, VAR_SENS and ICON_TRASH return the Order2 itself, so whatever
      // draws those cells gets the whole order.
      if (columnId == ColumnKey.ID.getIndex()) {
         return order.getAccount();
      } else if (columnId == ColumnKey.TYPE_VALIDITY.getIndex()) {
         return formatValidity(order);
      } else if (columnId == ColumnKey.DATE_VALIDITY.getIndex()) {
         // Date de validité
         if (order.getTimeInForce() != TimeInForce.TILL_CANCEL)
            return order.getDate();
         // Reached only for TILL_CANCEL orders, whose date cell stays blank; every other validity
         // shows getDate.
         return null;
      } else if (columnId == ColumnKey.STATUS.getIndex()) {
         return order;
      } else if (columnId == ColumnKey.REGL.getIndex()) {
         return order.isManaged() ? PositionType.SRD : PositionType.CPT;
      } else if (columnId == ColumnKey.VAR_SENS.getIndex()) {
         return order;
      } else if (columnId == ColumnKey.PRX_EXEC.getIndex()) {
         return formatAmount(order.getStock(), order.getFilledQty());
      } else if (columnId == ColumnKey.PRXSTOP.getIndex()) {
         return formatAmount(order.getStock(), order.getCommission());
      } else if (columnId == ColumnKey.QTY_ASK.getIndex()) {
         // Quantities use the shared integer format rather than the per-stock price format.
         return PriceFormats.getInteger().format(order.getLimitPrice());
      } else if (columnId == ColumnKey.QTY_EXEC.getIndex()) {
         return PriceFormats.getInteger().format(order.getStopPrice());
      } else if (columnId == ColumnKey.PRXLMT.getIndex()) {
         return formatAmount(order.getStock(), order.getLastFillPrice());
      } else if (columnId == ColumnKey.DATE_EXEC.getIndex()) {
         // getExpiry is treated as milliseconds since the epoch, so an expiry of 0 displays the
         // epoch date rather than a blank cell.
         return new Date(order.getExpiry());
      } else if (columnId == ColumnKey.ICON_TRASH.getIndex()) {
         return order;
      }
      return null;
   }

   @Override
   protected Object getStockCellValue(StockLine stockLine, int columnId) {
      return null;
   }

   @Override
   protected Object getPositionCellValue(Position3 position, int columnId) {
      return null;
   }

   @Override
   protected void populateStockNode(PortfolioNode node, StockLine stockLine) {
   }

   private String formatValidity(Order2 order) {
      // The label comes from the broker currently held by BrokerRepository, so it can differ from
      // the local labels used in OrderPanel.
      return BrokerRepository.getInstance().getBroker().getTimeInForceLabel(order.getTimeInForce());
   }

   private String formatAmount(Stock stock, double amount) {
      // Exactly 0.0 becomes null so the cell is blank; any other value, negative ones included, is
      // formatted with the stock's own price format.
      if (amount == 0.0)
         return null;
      return PriceFormats.formatForStock(stock).format(amount);
   }
}
