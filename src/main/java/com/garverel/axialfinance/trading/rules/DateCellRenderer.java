/*
 * Renders a table cell as centered text in the table's default colors, showing the value through
 * the shared percent format; when formatting throws, the cell is rendered with no text.
 */
package com.garverel.axialfinance.trading.rules;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.garverel.axialfinance.commons.display.PriceFormats;

class DateCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Clearing both colors makes the superclass fall back to the table's own colors rather than
    // colors left from a previously rendered cell.
    setBackground(null);
    setForeground(null);
    setHorizontalAlignment(JLabel.CENTER);
    String display = null;

    try {
      display = PriceFormats.getPercent().format(value);
    } catch (Exception ex) { display = null; }

    return super.getTableCellRendererComponent(table, display, isSelected, hasFocus, row, column);
  }
}
