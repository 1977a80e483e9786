/*
 * Colors the cells of a stock table row by row. The stock for a row is read by index from the
 * shared stocks model. A stock whose id the StocksPanel references is shown navy on pale blue;
 * otherwise a stock with an id of zero or less is shown in red, except on the commodities
 * platform.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StockTableCellRenderer extends DefaultTableCellRenderer {
  private StocksPanel stocksPanel;

  public StockTableCellRenderer(StocksPanel stocksPanel) {
    this.stocksPanel = stocksPanel;
  }


  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Clearing both colors before super lets it fall back to the table's colors, so colors set for
    // an earlier cell don't leak into this one.
    setForeground(null);
    setBackground(null);
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    Stock stock = getStockAt(row);

    if (stock != null) {
      if (isHighlighted(stock)) {
        setForeground(ColorPalette.getNavy());
        setBackground(ColorPalette.getPaleBlue());
      } else if (stock.getId() <= 0 && !PlatformInfo.isCommodities()) {
        setForeground(Color.RED);
      }
    }

    return this;
  }

  private Stock getStockAt(int row) {
    List<Stock> stocks = ContexteBourse.getStocksModel().getStocks();
    // Rows beyond the model list get null and keep the default colors.
    return (row < stocks.size() ? stocks.get(row) : null);
  }

  // Ligne surlignée si le stock est référencé par le panneau des stocks
  private boolean isHighlighted(Stock stock) {
    // The highlight is applied after super, so it also replaces the selection colors.
    return (stocksPanel.getStocksById().get(stock.getId()) != null);
  }
}
