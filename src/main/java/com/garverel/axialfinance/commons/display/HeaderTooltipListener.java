/*
 * Listens to mouse motion over a table header and sets the header's tooltip to the text registered
 * for the column under the pointer. Tooltips are keyed by the TableColumn object, so they follow a
 * column when it is dragged to a new position. The listener must be added to a JTableHeader,
 * because the event source is cast to one.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class HeaderTooltipListener extends MouseMotionAdapter {

    Map<TableColumn, String> tooltips = new HashMap<TableColumn, String>();

    // The column whose tooltip is currently shown
    TableColumn lastColumn;

    public void setColumnToolTip(TableColumn column, String tooltip) {
        // Passing null removes the column's tooltip rather than storing a null entry.
        if (tooltip == null) {
            tooltips.remove(column);
        } else {
            tooltips.put(column, tooltip);
        }
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        JTableHeader header = (JTableHeader) event.getSource();
        TableColumnModel columnModel = header.getTable().getColumnModel();
        // Returns -1 past the last column. The column then stays null, and tooltips.get(null)
        // gives null, which clears the tooltip.
        int index = columnModel.getColumnIndexAtX(event.getX());
        TableColumn column = null;
        if (index >= 0) {
            column = columnModel.getColumn(index);
        }
        // The tooltip is updated only when the pointer crosses into another column, not on every
        // move.
        if (column != lastColumn) {
            header.setToolTipText(tooltips.get(column));
            lastColumn = column;
        }
    }

}
