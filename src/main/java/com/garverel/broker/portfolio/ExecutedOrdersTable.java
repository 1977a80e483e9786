/*
 * Shows the portfolio's orders as an expandable tree table and keeps it in step with the broker.
 * It registers as an order listener when built, and every order event rebuilds the whole tree
 * model and column model on the Swing event thread. Columns come either from a saved preference
 * that lists model indices in display order or from the built-in order and detail column lists.
 * Each column gets a renderer chosen by its model index. A click in the trash-icon column opens a
 * cancel window for an order that is open and visible.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderCallback;
import com.garverel.broker.portfolio.render.BaseTableCellRenderer;
import com.garverel.broker.portfolio.render.DateTableCellRenderer;
import com.garverel.broker.portfolio.render.OrderIconRenderer;
import com.garverel.broker.portfolio.render.PortfolioTypeRenderer;
import com.garverel.broker.portfolio.render.StockNameRenderer;

import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class ExecutedOrdersTable extends PositionsTableBase implements OrderCallback {

    /**
     * Day.month.year pattern used only by the validity-date column; the execution-date column uses
     * the shared dash date-time format instead.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public ExecutedOrdersTable() {
        super();
        // Registration happens in the constructor, so each new table instance receives order
        // events from then on; nothing in this class removes it.
        BrokerRepository.getInstance().addOrderListener(this);
    }

    /**
     * Obtient le nom d'une clé dans le fichier de configuration, en particulier pour les tables.
     * @return une clé
     */
    @Override
    protected String getConfigKey() {
        // Becomes part of the preference key read in createColumnModel, giving
        // tab.ptf.exec.orders.config.
        return "ptf.exec.orders";
    }

    @Override
    public void refresh(final Portfolio2 portfolio) {
        // The portfolio is stored at once on the calling thread, while the model swap below is
        // queued on the event thread because it touches Swing components.
        this.portfolio = portfolio;
        SwingUtilities.invokeLater(() -> {
                    // The listener is taken off the old column model first, so replacing that
                    // model fires no column events into this table; on the first refresh there is
                    // no old model yet.
                    if (columnModel != null) {
                        columnModel.removeColumnModelListener(this);
                    }
                    // A fresh tree builder is made on each refresh rather than the old one being
                    // updated, so any order change costs a full rebuild.
                    model = new OrderTreeBuilder();
                    model.initRoot(portfolio);
                    table.setTreeTableModel(model);
                    columnModel = createColumnModel();
                    table.setColumnModel(columnModel);
                    table.setColumnMargin(0);
                    // The listener is attached again only after the new column model is installed
                    // and its margin set, so those setup steps fire no events into this table.
                    columnModel.addColumnModelListener(ExecutedOrdersTable.this);
                    // Expanding after the new model is set keeps every node open after each
                    // rebuild.
                    table.expandAll();
                });
    }

    /**
     * Both order callbacks ignore the order and sender they receive and reload whatever portfolio
     * the controller currently holds.
     */
    public void onOrderAdded(Order2 order, Object sender) {
        refresh(PortfolioController.getInstance().getPortfolio());
    }

    @Override
    public void notify(Order2 order, Object sender) {
        refresh(PortfolioController.getInstance().getPortfolio());
    }

    @Override
    protected void handleMouseClick(MouseEvent e) {
        TableColumnModel tcm = table.getColumnModel();
        // getColumnIndexAtX gives a view index; the model index is then read from that column, so
        // the trash check still holds after the user reorders columns.
        int vi = tcm.getColumnIndexAtX(e.getX());
        TableColumn column = tcm.getColumn(vi);
        if (column.getModelIndex() == ColumnKey.ICON_TRASH.getIndex()) {
            // The cell is read with the view column index and the row held in the selectedRow
            // field; only an Order2 value in that cell goes any further.
            Object mark = table.getValueAt(selectedRow, vi);
            if (mark instanceof Order2) {
                Order2 order = (Order2) mark;
                // Orders that are closed or not visible get no cancel window.
                if (order.getStatus().isOpen() && order.isVisible()) {
                    new CancelOrderWindow(getTopLevelAncestor(), order).show();
                }
            }
        }
    }

    /**
     * Crée un modele de colonnes configuré en fonction des préférences.
     * @return modèle de colonnes
     */
    @Override
    protected DefaultTableColumnModelExt createColumnModel() {
        // The saved value is a semicolon-separated list of model indices in display order.
        String str = PreferencesStore.getInstance().getDataConfiguration().getString("tab." + getConfigKey() + ".config");
        // With no saved layout, the default model is used.
        if (str == null) {
            return createDefaultColumnModel();
        }
        try {
            DefaultTableColumnModelExt columns = new DefaultTableColumnModelExt();
            // Starts with every order column; each one named in the preference is removed, so what
            // remains can be appended hidden.
            Map otherColumns = ColumnKey.getOrderColumnMap();
            String[] vals = str.split(";");
            for (String val2 : vals) {
                // Example: "4;0;7" makes columns 4, 0 and 7 visible in that order, and an index
                // with no matching column is skipped. Any non-numeric entry, including one with
                // spaces or an empty string, throws, and the whole preference is then dropped for
                // the default model.
                int val = Integer.parseInt(val2);
                ColumnData column = ColumnKey.findColumnByIndex(val);
                if (column != null) {
                    otherColumns.remove(column.getIndex());
                    addConfiguredColumn(columns, column, true);
                }
            }
            // Leftover columns are still added, with visibility off, so the model holds every
            // column of the order map whatever the preference lists.
            for (Object column1 : otherColumns.values()) {
                ColumnData column = (ColumnData) column1;
                addConfiguredColumn(columns, column, false);
            }
            return columns;
        } catch (NumberFormatException nfe) {
            return createDefaultColumnModel();
        }
    }

    @Override
    protected DefaultTableColumnModelExt createDefaultColumnModel() {
        DefaultTableColumnModelExt columns = new DefaultTableColumnModelExt();
        // Order columns stay visible because a TableColumnExt starts visible. The renderer chain
        // below matches the one in addConfiguredColumn, so the two must be changed together.
        for (ColumnData data : ColumnKey.getOrderColumns()) {
            TableColumnExt tc = new TableColumnExt(data.getIndex());
            tc.setTitle(data.getName());
            tc.setPreferredWidth(data.getWidth());
            if (tc.getModelIndex() == ColumnKey.REGL.getIndex()) {
                tc.setCellRenderer(new PortfolioTypeRenderer(data.getDescriptorIndex()));
            } else if (tc.getModelIndex() == ColumnKey.STATUS.getIndex()) {
                tc.setCellRenderer(new StockNameRenderer(data.getDescriptorIndex()));
            } else if (tc.getModelIndex() == ColumnKey.DATE_EXEC.getIndex()) {
                DateTableCellRenderer dtcr = new DateTableCellRenderer(data.getDescriptorIndex());
                dtcr.setDateFormat(PriceFormats.getDashDateTime());
                tc.setCellRenderer(dtcr);
            } else if (tc.getModelIndex() == ColumnKey.DATE_VALIDITY.getIndex()) {
                DateTableCellRenderer dtcr = new DateTableCellRenderer(data.getDescriptorIndex());
                dtcr.setDateFormat(dateFormat);
                tc.setCellRenderer(dtcr);
            } else if (tc.getModelIndex() == ColumnKey.ICON_TRASH.getIndex()) {
                tc.setCellRenderer(new OrderIconRenderer(data.getDescriptorIndex()));
            } else {
                tc.setCellRenderer(new BaseTableCellRenderer(data.getDescriptorIndex()));
            }
            columns.addColumn(tc);
        }
        // Detail columns come after the order columns and start hidden.
        for (ColumnData column : ColumnKey.getDetailColumns()) {
            addConfiguredColumn(columns, column, false);
        }
        return columns;
    }

    /**
     * Builds one column keyed by the given model index and sets its visibility. REGL, STATUS, the
     * two date columns and ICON_TRASH each get their own renderer, and any other index gets the
     * base renderer.
     */
    protected void addConfiguredColumn(DefaultTableColumnModelExt mod, ColumnData column, boolean visible) {
        TableColumnExt tc = new TableColumnExt(column.getIndex());
        tc.setTitle(column.getName());
        tc.setPreferredWidth(column.getWidth());
        tc.setVisible(visible);
        if (tc.getModelIndex() == ColumnKey.REGL.getIndex()) {
            tc.setCellRenderer(new PortfolioTypeRenderer(column.getDescriptorIndex()));
        } else if (tc.getModelIndex() == ColumnKey.STATUS.getIndex()) {
            tc.setCellRenderer(new StockNameRenderer(column.getDescriptorIndex()));
        } else if (tc.getModelIndex() == ColumnKey.DATE_EXEC.getIndex()) {
            DateTableCellRenderer dtcr = new DateTableCellRenderer(column.getDescriptorIndex());
            dtcr.setDateFormat(PriceFormats.getDashDateTime());
            tc.setCellRenderer(dtcr);
        } else if (tc.getModelIndex() == ColumnKey.DATE_VALIDITY.getIndex()) {
            DateTableCellRenderer dtcr = new DateTableCellRenderer(column.getDescriptorIndex());
            dtcr.setDateFormat(dateFormat);
            tc.setCellRenderer(dtcr);
        } else if (tc.getModelIndex() == ColumnKey.ICON_TRASH.getIndex()) {
            tc.setCellRenderer(new OrderIconRenderer(column.getDescriptorIndex()));
        } else {
            tc.setCellRenderer(new BaseTableCellRenderer(column.getDescriptorIndex()));
        }
        mod.addColumn(tc);
    }

}
