/*
 * Renders the cells of an alert table whose values are tree nodes wrapping Alert objects. Each
 * call first clears the text and background, then fills only the columns that apply to the alert's
 * kind. Signal alerts show notification mode, period symbol and value; price and indicator alerts
 * show value and a period read from the chart object they are tied to; any other alert shows only
 * its value.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.NotifyMode;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

class AlertCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        this.setBackground(null);
        // Passing an empty string rather than the value lets the superclass apply selection and
        // focus colours while leaving the text blank, so any cell not filled below, including
        // values that are not tree nodes, stays empty.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if ( node.getUserObject() instanceof Alert) {
                Alert alert = (Alert) node.getUserObject();
                // View indexes shift when columns are dragged, so the model index is what gets
                // compared with the column constants.
                int index = table.getColumnModel().getColumn( column).getModelIndex();
                if ( alert instanceof  AlertSignal) {
                    if (index == AlertColumns.detectionTypeColumn.getIndex()) {
                        NotifyMode detection = alert.getNotifyMode();
                        setHorizontalAlignment( SwingConstants.LEFT);
                        if ( detection != null)
                            this.setText( detection.getLabel());
                    } else if (index == AlertColumns.periodColumn.getIndex()) {
                        setHorizontalAlignment( SwingConstants.CENTER);
                        setText( alert.getPeriod().getSymbol());
                    } else if (index == AlertColumns.alertValueColumn.getIndex()) {
                        setHorizontalAlignment( SwingConstants.LEFT);
                        setText( alert.formatValue());
                    }
                } else if ( alert instanceof PriceAlert || alert instanceof IndicatorAlert) {
                    // la période n'est affichée que si un objet graphique est associé à l'alerte
                    if (index == AlertColumns.periodColumn.getIndex()) {
                        setHorizontalAlignment( SwingConstants.CENTER);
                        // Daily periodicity shows "Daily" and intraday shows "Intra"; no object or
                        // any other periodicity leaves the cell blank, and any exception during
                        // the lookup is printed while the cell also stays blank.
                        try {
                            long objId = -1;
                            if ( alert instanceof  PriceAlert)
                                objId = ((PriceAlert) alert).getObjectId();
                              else if  ( alert instanceof  IndicatorAlert)
                                objId = ((IndicatorAlert) alert).getIdObject();
                             ObjetGraphique obj = GraphicCache.getInstance().findObjectById( alert.getStock(), objId);
                            if (obj != null ) {
                                if ( obj.getPeriodicite().isDaily())
                                    this.setText( "Daily");
                                    else if ( obj.getPeriodicite().isIntraday())
                                    this.setText( "Intra");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (index == AlertColumns.alertValueColumn.getIndex()) {
                         setHorizontalAlignment( SwingConstants.LEFT);
                        setText( alert.formatValue());
                    }
                } else {
                    if (index == AlertColumns.alertValueColumn.getIndex()) {
                        setHorizontalAlignment( SwingConstants.LEFT);
                        setText( alert.formatValue());
                    }
                }
            }
        }

        // The same renderer component is returned for every cell, which is why text and background
        // are reset at the top of each call.
        return this;
    }
}
