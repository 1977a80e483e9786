/*
 * Shows a broker portfolio as an expandable tree table of stock lines and positions, with column
 * order and visibility taken from a stored preference string. refresh and resetModel each build a
 * new tree model and a new column model, detaching and reattaching this table as column-model
 * listener around the swap. createColumnModel reads the preference and falls back to
 * createDefaultColumnModel. Both give each column a renderer chosen by its model index, through
 * configureColumn or the matching chain in the default builder. A click on the order column opens
 * an order-entry dialog with a prepared market order for that position, and the context menu
 * offers one action on the selected row's stock.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.render.BaseTableCellRenderer;
import com.garverel.broker.portfolio.render.FormattedNumberRenderer;
import com.garverel.broker.portfolio.render.IconTableCellRenderer;
import com.garverel.broker.portfolio.render.NumberTableCellRenderer;
import com.garverel.broker.portfolio.render.OrderStatusIconRenderer;
import com.garverel.broker.portfolio.render.PortfolioTypeRenderer;
import com.garverel.broker.portfolio.render.RecapRenderer;
import com.garverel.broker.portfolio.render.SignIconRenderer;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class OpenPositionsTable extends PositionsTableBase {

    @Override
    protected String getConfigKey() {
        // This key becomes part of the preference name read by createColumnModel, giving
        // tab.ptf.open.positions.config, so a layout stored under a different key is not found.
        return "ptf.open.positions";
    }

    /**
     * The listener is detached before the model and columns are swapped, so events fired during
     * the rebuild don't reach this table. It is attached again once the rows are expanded.
     */
    @Override
    public void refresh(Portfolio2 portfolio) {
        this.portfolio = portfolio;

        if (columnModel != null) {
            columnModel.removeColumnModelListener(this);
        }

        // A new tree model is built on every refresh rather than updating the old one; initRoot
        // fills it from the given portfolio before the table receives it.
        this.model = new StockPortfolioTree();
        this.model.initRoot(portfolio);

        table.setTreeTableModel(model);

        // The column model is rebuilt after the tree model is installed, so a layout saved to
        // preferences since the last refresh is read again here.
        columnModel = createColumnModel();

        table.setColumnModel(columnModel);
        table.setColumnMargin(0);
        table.expandAll();

        columnModel.addColumnModelListener(this);
    }

    /**
     * Shows an empty Portfolio. Unlike refresh, it leaves the listener detached and does not
     * expand rows.
     */
    public void resetModel() {
        if (columnModel != null) {
            columnModel.removeColumnModelListener(this);
        }

        this.model = new StockPortfolioTree();
        // The tree is built from a freshly constructed Portfolio, whose line and order collections
        // all start empty.
        this.model.initRoot(new Portfolio());

        table.setTreeTableModel(model);

        columnModel = createColumnModel();

        table.setColumnModel(columnModel);
    }

    @Override
    protected DefaultTableColumnModelExt createColumnModel() {

        // The stored value is a semicolon-separated list of model indices naming the visible
        // columns in display order; with no stored value the default layout is returned.
        String config = PreferencesStore.getInstance().getDataConfiguration().getString("tab." + getConfigKey() + ".config");
        if (config == null) {
            return createDefaultColumnModel();
        } else {
            try {
                DefaultTableColumnModelExt model = new DefaultTableColumnModelExt();
                Map<Integer, ColumnData> columnMap = ColumnKey.getDefaultColumnMap();
                // Example: "4;0;7" adds columns 4, 0 and 7 as visible in that order, then appends
                // every column still left in the default map as hidden. Indices that ColumnKey
                // does not know are skipped. A repeated index adds that column twice, because
                // findColumnByIndex succeeds both times and the second remove finds nothing.
                String[] split = config.split(";");
                for (String modelIndex : split) {
                    ColumnData columnData = ColumnKey.findColumnByIndex(Integer.parseInt(modelIndex));
                    if (columnData != null) {
                        columnMap.remove(columnData.getIndex());
                        configureColumn(model, columnData, true);
                    }
                }

                // Only the visible columns were removed above, so what is left here stays in the
                // model but hidden.
                Collection<ColumnData> values = columnMap.values();
                for (ColumnData columnData : values) {
                    configureColumn(model, columnData, false);
                }

                return model;
            } catch (NumberFormatException e) {
                // Any non-numeric entry discards the partly built model. This includes the empty
                // string that splitting an empty value produces, so that case falls back to the
                // default layout too.
                return createDefaultColumnModel();
            }
        }
    }

    /**
     * Creates one column bound to columnData's model index, with its title, preferred width and
     * the given visibility, then picks its renderer by that index and appends it; call order
     * therefore sets display order. The renderer choice mirrors the chain in
     * createDefaultColumnModel, so a change made in only one place makes columns look different
     * depending on whether a saved layout exists.
     */
    protected void configureColumn(DefaultTableColumnModelExt model, ColumnData columnData, boolean visible) {
        TableColumnExt column = new TableColumnExt(columnData.getIndex());
        column.setTitle(columnData.getName());
        column.setPreferredWidth(columnData.getWidth());
        column.setVisible(visible);

        if (column.getModelIndex() == ColumnKey.OPEN_PROFIT.getIndex()) {
            // Both recap amount and recap total render with two decimals and are tied to the
            // PERCENT column index.
            RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.VAR_PC_CLOSE.getIndex());
            renderer.setColors(sensPlusColor, sensMinusColor);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.AMOUNT.getIndex()) {
            RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.VAR_PC_CLOSE.getIndex());
            renderer.setColors(sensPlusColor, sensMinusColor);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.REGL.getIndex()) {
            column.setCellRenderer(new PortfolioTypeRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.VAR_SENS.getIndex()) {
            column.setCellRenderer(new SignIconRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.VAR_PC_CLOSE.getIndex()) {
            FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
            renderer.setColors(sensPlusColor, sensMinusColor);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.ORDER.getIndex()) {
            column.setCellRenderer(new OrderStatusIconRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.LAST.getIndex()) {
            // LAST gets a null format and its own index, while the recap columns above point at
            // VAR_PC_CLOSE.
            RecapRenderer renderer = new RecapRenderer(null, ColumnKey.LAST.getIndex());
            renderer.setColors(sensPlusColor, sensMinusColor);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.VAR_ARROW.getIndex()) {
            column.setCellRenderer(new IconTableCellRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.PC_OP_PROFIT.getIndex()) {
            FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
            renderer.setColors(sensPlusColor, sensMinusColor);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.QTY.getIndex()) {
            column.setCellRenderer(new NumberTableCellRenderer(columnData.getDescriptorIndex()));
        } else {
            // Any column index not listed above gets the plain renderer driven by the descriptor
            // index.
            column.setCellRenderer(new BaseTableCellRenderer(columnData.getDescriptorIndex()));
        }
        model.addColumn(column);
    }

    @Override
    protected DefaultTableColumnModelExt createDefaultColumnModel() {
        DefaultTableColumnModelExt model = new DefaultTableColumnModelExt();

        // In the default layout every column from getDefaultColumns is visible. The hidden columns are
        // appended after them, not shown.
        for (ColumnData columnData : ColumnKey.getDefaultColumns()) {
            TableColumnExt column = new TableColumnExt(columnData.getIndex());
            column.setTitle(columnData.getName());
            column.setPreferredWidth(columnData.getWidth());

            if (column.getModelIndex() == ColumnKey.QTY.getIndex()) {
                column.setCellRenderer(new NumberTableCellRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.REGL.getIndex()) {
                column.setCellRenderer(new PortfolioTypeRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.VAR_SENS.getIndex()) {
                column.setCellRenderer(new SignIconRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.LAST.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(null, ColumnKey.LAST.getIndex());
                renderer.setColors(sensPlusColor, sensMinusColor);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.VAR_ARROW.getIndex()) {
                column.setCellRenderer(new IconTableCellRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.PC_OP_PROFIT.getIndex()) {
                FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
                renderer.setColors(sensPlusColor, sensMinusColor);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.OPEN_PROFIT.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.VAR_PC_CLOSE.getIndex());
                renderer.setColors(sensPlusColor, sensMinusColor);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.AMOUNT.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.VAR_PC_CLOSE.getIndex());
                renderer.setColors(sensPlusColor, sensMinusColor);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.VAR_PC_CLOSE.getIndex()) {
                FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
                renderer.setColors(sensPlusColor, sensMinusColor);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.ORDER.getIndex()) {
                column.setCellRenderer(new OrderStatusIconRenderer(columnData.getDescriptorIndex()));
            } else {
                column.setCellRenderer(new BaseTableCellRenderer(columnData.getDescriptorIndex()));
            }
            model.addColumn(column);
        }

        for (ColumnData columnData : ColumnKey.getSummaryColumns()) {
            configureColumn(model, columnData, false);
        }

        return model;
    }

    @Override
    protected void handleMouseClick(MouseEvent e) {
        // The view column comes from the mouse x position, and its model index decides whether the
        // click hit the order status column; clicks on any other column do nothing.
        TableColumnModel columnModel = table.getColumnModel();
        int columnIndex = columnModel.getColumnIndexAtX(e.getX());
        // check if status clicked
        if (columnModel.getColumn(columnIndex).getModelIndex() == ColumnKey.ORDER.getIndex()) {
            // The row comes from the inherited selectedRow field rather than from the event's y
            // position, so this relies on the selection already being updated for this click.
            Object value = table.getValueAt(selectedRow, columnIndex);
            if (value instanceof Position3) {
                Position3 position = (Position3) value;
                // Positions of type SRD_1 open no dialog; every other position type gets a
                // prepared order.
                if (position.getPortfolio() != PositionType.SRD_1) {
                    Order2 order = buildPreparedOrder(position);
                    new OrderEntryDialog(getTopLevelAncestor(), order, true).show();
                    table.clearSelection();
                }
            } else if (value instanceof StockLine) {
                // A stock line row acts on its main position; a line without one does nothing.
                Position3 position = ((StockLine) value).getMainPosition();
                if (position != null) {
                    Order2 order = buildPreparedOrder(position);
                    new OrderEntryDialog(getTopLevelAncestor(), order, true).show();
                    table.clearSelection();
                }
            }
        }
    }

    @Override
    protected void showContextMenu(MouseEvent evt) {
        // The menu appears only while broker number 0 (the simulator) is active.
        if (BrokerRepository.getInstance().getBroker().getBrokerNumber() != 0)
            return;

        Stock selectedStock = null;
        // Every node from the root to the selected row is checked, and a later match overwrites an
        // earlier one, so the deepest StockLine or Position3 on the path decides the stock.
        // Example: for root, then a StockLine for stock A, then a Position3 under it, the
        // Position3's stock is used.
        TreePath selectedTreePath = table.getPathForRow(table.getSelectedRow());
        if (selectedTreePath != null) {
            for (int i = 0; i < selectedTreePath.getPath().length; i++) {
                // Each path element is cast to PortfolioNode, so every node in the tree, the root
                // included, must be a PortfolioNode or this throws ClassCastException.
                PortfolioNode node = (PortfolioNode) selectedTreePath.getPath()[i];

                if (node.getUserObject() instanceof StockLine) {
                    selectedStock = ((StockLine) node.getUserObject()).getStock();
                } else if (node.getUserObject() instanceof Position3) {
                    selectedStock = ((Position3) node.getUserObject()).getStock();
                }
            }
        }

        // No menu appears when no row path is found or no node on it carries a stock.
        if (selectedStock != null) {
            final JPopupMenu menu = new StockContextMenu(selectedStock);
            menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Fills a PREPARED Order2 from the position: same stock and position type, a market order
     * valid for the day, a side taken from the sign of the quantity, and a date set to the nearest
     * trading day for that stock from now.
     */
    private Order2 buildPreparedOrder(Position3 position) {
        Order2 order = new Order2();
        order.setStock(position.getStock());
        order.setStatus(OrderStatus2.PREPARED);
        order.setLimitPrice(Math.abs(position.getQuantity()));
        order.setAction(toOrderSide(position.getQuantity()));
        order.setPortfolioType(position.getPortfolio());
        order.setOrderType(OrderType2.MKT);
        order.setTimeInForce(TimeInForce.DAY);
        order.setDate(TradingCalendar.getNearestTradingDay(position.getStock(), new Date()));
        return order;
    }

    /**
     * Zero or positive quantities map to CLOSE_LONG and negative ones to OPEN_LONG: 100 gives
     * CLOSE_LONG, -25 gives OPEN_LONG, and 0 gives CLOSE_LONG.
     */
    private OrderAction toOrderSide(double quantity) {
        return quantity >= 0 ? OrderAction.CLOSE_LONG : OrderAction.OPEN_LONG;
    }

    /**
     * Popup with a single item for one stock; its label is the localized verb.cancel text followed
     * by the stock name, and choosing it calls PortfolioController.closePosition with that stock.
     */
    private static class StockContextMenu extends JPopupMenu {
        public StockContextMenu(final Stock stock) {
            JMenuItem miCancelOrders = new JMenuItem(Messages.getLocalizedString("verb.cancel") + " " + stock.getName());
            miCancelOrders.setFont(FontFactory.getDefaultFont());
            add(miCancelOrders);
            miCancelOrders.addActionListener(e -> PortfolioController.getInstance().closePosition(stock));
        }
    }

}
