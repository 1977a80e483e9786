/*
 * Tree model that shows a portfolio's stock lines, sorted by stock name, with position nodes under
 * each line that has more than one position. initRoot copies the lines out of the portfolio's map,
 * sorts them and passes them to addChildren. addChildren refreshes each line before building its
 * node and deciding whether it gets children. Cell values are filled only for stock and position
 * rows, and quote-based cells read the stock's Recap from RecapRepository. All order hooks are
 * empty or return null, so no order rows appear.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.order.Order2;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StockPortfolioTree extends PortfolioTreeTableModel {

   @Override
   public void initRoot(Portfolio2 portfolio) {
      super.initRoot(portfolio);

      // The map's values have no defined order, so they are copied into a list and sorted by stock
      // name.
      List<StockLine> stockLines = new ArrayList(portfolio.getMapLigneStock().values());
      stockLines.sort(Comparator.comparing((StockLine l) -> l.getStock(), Stock.NAME_COMPARATOR));
      addChildren(root, stockLines);
   }

   @Override
   protected void addChildren(PortfolioNode parent, List<StockLine> stockLines) {
      if (stockLines != null) {
         for (StockLine stockLine : stockLines) {
            // refresh runs before the node is built and before isSinglePosition is read, so the
            // checks that follow use the refreshed line.
            stockLine.refresh();
            PortfolioNode node = new PortfolioNode(stockLine);
            parent.getChildren().add(node);

            // A single-position line gets no children, and its own row stands in for that
            // position: VAR_SENS returns the line, and REGL shows the position's portfolio.
            if (!stockLine.isSinglePosition())
               populateStockNode(node, stockLine);
         }
      }
   }

   @Override
   protected void populateStockNode(PortfolioNode node, StockLine stockLine) {
      // Null positions and positions with zero quantity are skipped, so closed positions get no
      // child row.
      for (Position3 position : stockLine.getPositions())
         if (position != null && position.getQuantity() != 0) {
            PortfolioNode positionNode = new PortfolioNode(position);
            node.getChildren().add(positionNode);
         }
   }

   @Override
   protected void populateOrderNode(PortfolioNode node, OrderLine orderLine) {
   }

   @Override
   protected void refreshOrderNode(PortfolioNode node, OrderLine orderLine) {
   }

   @Override
   protected Object getStockCellValue(StockLine stockLine, int columnId) {
      // The recap is fetched on every call, whatever the column. The LAST, VAR_PC_CLOSE and
      // VAR_ARROW columns use it.
      Recap recap = RecapRepository.getInstance().getRecap(stockLine.getStock());
      if (columnId == ColumnKey.QTY.getIndex()) {
         // The inherited separator is appended after the integer-formatted quantity.
         return PriceFormats.getInteger().format(stockLine.getQuantity()) + separator;
      } else if (columnId == ColumnKey.VAR_SENS.getIndex()) {
         if (stockLine.isSinglePosition()) {
            return stockLine;
         }
         return null;
      } else if (columnId == ColumnKey.SYMBOL.getIndex()) {
         return stockLine.getStock().getMnemo();
      } else if (columnId == ColumnKey.TYPE.getIndex()) {
         return StockClassifier.getSegmentTypeId(stockLine.getStock());
      } else if (columnId == ColumnKey.REGL.getIndex()) {
         // For REGL the single position's portfolio is used first, then the main position's, and
         // null if the line has neither.
         if (stockLine.isSinglePosition()) {
            return stockLine.getSinglePosition().getPortfolio();
         }
         if (stockLine.getMainPosition() != null) {
            return stockLine.getMainPosition().getPortfolio();
         }
         return null;
      } else if (columnId == ColumnKey.LAST.getIndex()) {
         return recap;
      } else if (columnId == ColumnKey.VAR_PC_CLOSE.getIndex()) {
         return recap.getPcEcartClose();
      } else if (columnId == ColumnKey.VAR_ARROW.getIndex()) {
         // The arrow follows the sign of getPcEcartClose: +1.2 gives the up icon, -0.5 the down
         // icon, and exactly 0 a blank icon, so the column keeps its width.
         if (recap.getPcEcartClose() > 0)
            return Icons.upIcon.getIcon();
         else if (recap.getPcEcartClose() < 0)
            return Icons.downIcon.getIcon();
         else
            return Icons.blankSmallIcon.getIcon();
      } else if (columnId == ColumnKey.PRU.getIndex()) {
         // A negative average price gives a blank cell, while 0 is still shown.
         if (stockLine.getAveragePrice() >= 0)
            return PriceFormats.getThreeDecimals().format(stockLine.getAveragePrice());
         return null;
      } else if (columnId == ColumnKey.VALOR.getIndex()) {
         // Closed lines leave the value column blank; open ones show getValue in the one-decimal
         // percent format.
         if (!stockLine.isClosed())
            return PriceFormats.getPercentOneDecimal().format(stockLine.getValue());
         return null;
      } else if (columnId == ColumnKey.DEVISE_ABR.getIndex()) {
         return stockLine.getStock().getDevise();
      } else if (columnId == ColumnKey.OPEN_PROFIT.getIndex()) {
         return stockLine.getUnrealizedGain();
      } else if (columnId == ColumnKey.PC_OP_PROFIT.getIndex()) {
         // The gain ratio is shown only when the unrealized gain is nonzero, so a line with no
         // gain has a blank cell instead of a zero ratio.
         if (stockLine.getUnrealizedGain() != 0)
            return stockLine.getGainRatio();
         return null;
      } else if (columnId == ColumnKey.AMOUNT.getIndex()) {
         return stockLine.getBaseValue();
      } else if (columnId == ColumnKey.ORDER.getIndex()) {
         // Returns the line itself, so the cell renderer for this column gets the whole stock
         // line.
         return stockLine;
      } else if (columnId == ColumnKey.EXCHANGE.getIndex()) {
         return stockLine.getStock().getExchange().getNom();
      } else if (columnId == ColumnKey.ID.getIndex()) {
         return stockLine.getAccount();
      } else if (columnId == ColumnKey.ISIN.getIndex()) {
         return stockLine.getStock().getIsin();
      }
      return null;
   }

   @Override
   protected Object getPositionCellValue(Position3 position, int columnId) {
      // Position rows reuse the stock-row column ids but fill fewer of them. Unlike stock rows,
      // PC_OP_PROFIT is shown even when it is zero.
      if (columnId == ColumnKey.QTY.getIndex()) {
         return PriceFormats.getInteger().format(position.getQuantity()) + separator;
      } else if (columnId == ColumnKey.VAR_SENS.getIndex()) {
         return position;
      } else if (columnId == ColumnKey.REGL.getIndex()) {
         return position.getPortfolio();
      } else if (columnId == ColumnKey.PRU.getIndex()) {
         if (position.getEntryPrice() >= 0)
            return PriceFormats.getThreeDecimals().format(position.getEntryPrice());
         return null;
      } else if (columnId == ColumnKey.VALOR.getIndex()) {
         // A position with zero quantity leaves the value cell blank.
         if (position.getQuantity() != 0)
            return PriceFormats.getPercentOneDecimal().format(position.getValue());
         return null;
      } else if (columnId == ColumnKey.OPEN_PROFIT.getIndex()) {
         return position.getUnrealizedGain();
      } else if (columnId == ColumnKey.PC_OP_PROFIT.getIndex()) {
         return position.getGainRatio();
      } else if (columnId == ColumnKey.AMOUNT.getIndex()) {
         return position.getBaseValue();
      } else if (columnId == ColumnKey.ORDER.getIndex()) {
         return position;
      }
      return null;
   }

   @Override
   protected Object getOrderCellValue(OrderLine orderLine, int columnId) {
      // No order rows are built in this tree, so order cells are always null.
      return null;
   }

   @Override
   protected Object getBrokerOrderCellValue(Order2 order, int columnId) {
      return null;
   }
}
