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

/**
 * Tree table of open positions. The column layout is restored from preferences under the key built
 * from getConfigKey.
 */
public class OpenPositionsTable extends PositionsTableBase {

    @Override
    protected String getConfigKey() {
        return "ptf.open.positions";
    }

    /**
     * The listener is detached before the model and columns are swapped, so events fired during
     * the rebuild don't reach this table. It is attached again only after ready is set.
     */
    @Override
    public void setPortfolio(Portfolio2 portfolio) {
        this.portfolio = portfolio;

        if (tableColumnModel != null) {
            tableColumnModel.removeColumnModelListener(this);
        }

        this.treeModel = new StockPortfolioTree();
        this.treeModel.initRoot(portfolio);

        table.setTreeTableModel(treeModel);

        tableColumnModel = createColumnModel();

        table.setColumnModel(tableColumnModel);
        table.setColumnMargin(0);
        table.expandAll();

        ready = true;
        tableColumnModel.addColumnModelListener(this);
    }

    /**
     * Shows an empty Portfolio. Unlike setPortfolio, it leaves the listener detached and does not
     * set ready or expand rows.
     */
    public void resetModel() {
        if (tableColumnModel != null) {
            tableColumnModel.removeColumnModelListener(this);
        }

        this.treeModel = new StockPortfolioTree();
        this.treeModel.initRoot(new Portfolio());

        table.setTreeTableModel(treeModel);

        tableColumnModel = createColumnModel();

        table.setColumnModel(tableColumnModel);
    }

    @Override
    protected DefaultTableColumnModelExt createColumnModel() {

        // The saved value is a ';'-separated list of model indexes in display order. For example,
        // "3;0;5" shows columns 3, 0 and 5 in that order and adds every other column hidden.
        String config = PreferencesStore.getInstance().getDataConfiguration().getString("tab." + getConfigKey() + ".config");
        if (config == null) {
            return createDefaultColumnModel();
        } else {
            try {
                DefaultTableColumnModelExt model = new DefaultTableColumnModelExt();
                Map<Integer, ColumnData> columnMap = ColumnKey.columnMap();
                String[] split = config.split(";");
                for (String modelIndex : split) {
                    // Indexes that columnFor does not know are skipped.
                    ColumnData columnData = ColumnKey.columnFor(Integer.parseInt(modelIndex));
                    if (columnData != null) {
                        // Removing listed columns leaves columnMap holding only the columns to add
                        // hidden afterwards.
                        columnMap.remove(columnData.getIndex());
                        configureColumn(model, columnData, true);
                    }
                }

                Collection<ColumnData> values = columnMap.values();
                for (ColumnData columnData : values) {
                    configureColumn(model, columnData, false);
                }

                return model;
            } catch (NumberFormatException e) {
                return createDefaultColumnModel();
            }
        }
    }

    /**
     * The cell renderer is chosen by model index. Columns without a specific renderer get
     * BaseTableCellRenderer.
     */
    protected void configureColumn(DefaultTableColumnModelExt model, ColumnData columnData, boolean visible) {
        TableColumnExt column = new TableColumnExt(columnData.getIndex());
        column.setTitle(columnData.getName());
        column.setPreferredWidth(columnData.getWidth());
        column.setVisible(visible);

        if (column.getModelIndex() == ColumnKey.RECAP_AMOUNT.getIndex()) {
            // Both recap amount and recap total render with one decimal and are tied to the
            // PERCENT column index.
            RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.PERCENT.getIndex());
            renderer.setContext(rendererOptions, settings);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.RECAP_TOTAL.getIndex()) {
            RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.PERCENT.getIndex());
            renderer.setContext(rendererOptions, settings);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.PORTFOLIO_TYPE.getIndex()) {
            column.setCellRenderer(new PortfolioTypeRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.SIGN.getIndex()) {
            column.setCellRenderer(new SignIconRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.PERCENT.getIndex()) {
            FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
            renderer.setContext(rendererOptions, settings);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.ORDER_STATUS.getIndex()) {
            column.setCellRenderer(new OrderStatusIconRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.RECAP_STOCK.getIndex()) {
            RecapRenderer renderer = new RecapRenderer(null, ColumnKey.RECAP_STOCK.getIndex());
            renderer.setContext(rendererOptions, settings);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.ORDER_ICON.getIndex()) {
            column.setCellRenderer(new IconTableCellRenderer(columnData.getDescriptorIndex()));
        } else if (column.getModelIndex() == ColumnKey.GAIN_RATIO.getIndex()) {
            FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
            renderer.setContext(rendererOptions, settings);
            column.setCellRenderer(renderer);
        } else if (column.getModelIndex() == ColumnKey.NUMBER.getIndex()) {
            column.setCellRenderer(new NumberTableCellRenderer(columnData.getDescriptorIndex()));
        } else {
            column.setCellRenderer(new BaseTableCellRenderer(columnData.getDescriptorIndex()));
        }
        model.addColumn(column);
    }

    @Override
    protected DefaultTableColumnModelExt createDefaultColumnModel() {
        DefaultTableColumnModelExt model = new DefaultTableColumnModelExt();

        // In the default layout every column from allColumns is visible. The hidden columns are
        // appended after them, not shown.
        for (ColumnData columnData : ColumnKey.allColumns()) {
            TableColumnExt column = new TableColumnExt(columnData.getIndex());
            column.setTitle(columnData.getName());
            column.setPreferredWidth(columnData.getWidth());

            if (column.getModelIndex() == ColumnKey.NUMBER.getIndex()) {
                column.setCellRenderer(new NumberTableCellRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.PORTFOLIO_TYPE.getIndex()) {
                column.setCellRenderer(new PortfolioTypeRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.SIGN.getIndex()) {
                column.setCellRenderer(new SignIconRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.RECAP_STOCK.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(null, ColumnKey.RECAP_STOCK.getIndex());
                renderer.setContext(rendererOptions, settings);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.ORDER_ICON.getIndex()) {
                column.setCellRenderer(new IconTableCellRenderer(columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ColumnKey.GAIN_RATIO.getIndex()) {
                FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
                renderer.setContext(rendererOptions, settings);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.RECAP_AMOUNT.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.PERCENT.getIndex());
                renderer.setContext(rendererOptions, settings);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.RECAP_TOTAL.getIndex()) {
                RecapRenderer renderer = new RecapRenderer(PriceFormats.getPercentOneDecimal(), ColumnKey.PERCENT.getIndex());
                renderer.setContext(rendererOptions, settings);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.PERCENT.getIndex()) {
                FormattedNumberRenderer renderer = new FormattedNumberRenderer(PriceFormats.getPercentTwoDecimals());
                renderer.setContext(rendererOptions, settings);
                column.setCellRenderer(renderer);
            } else if (column.getModelIndex() == ColumnKey.ORDER_STATUS.getIndex()) {
                column.setCellRenderer(new OrderStatusIconRenderer(columnData.getDescriptorIndex()));
            } else {
                column.setCellRenderer(new BaseTableCellRenderer(columnData.getDescriptorIndex()));
            }
            model.addColumn(column);
        }

        for (ColumnData columnData : ColumnKey.hiddenColumns()) {
            configureColumn(model, columnData, false);
        }

        return model;
    }

    @Override
    protected void handleMouseClick(MouseEvent e) {
        TableColumnModel columnModel = table.getColumnModel();
        int columnIndex = columnModel.getColumnIndexAtX(e.getX());
        // check if status clicked
        if (columnModel.getColumn(columnIndex).getModelIndex() == ColumnKey.ORDER_STATUS.getIndex()) {
            Object value = table.getValueAt(selectedRow, columnIndex);
            if (value instanceof Position3) {
                Position3 position = (Position3) value;
                // SRD_1 positions never open a prepared order.
                if (position.getPortfolio() != PositionType.SRD_1) {
                    Order2 order = buildPreparedOrder(position);
                    new OrderEntryDialog(getTopLevelAncestor(), order, true).showDialog();
                    table.clearSelection();
                }
            } else if (value instanceof StockLine) {
                // A stock line opens the dialog only when it has a position.
                Position3 position = ((StockLine) value).getPosition();
                if (position != null) {
                    Order2 order = buildPreparedOrder(position);
                    new OrderEntryDialog(getTopLevelAncestor(), order, true).showDialog();
                    table.clearSelection();
                }
            }
        }
    }

    @Override
    protected void showContextMenu(MouseEvent evt) {
        // The menu appears only while the broker status is 0.
        if (BrokerRepository.getInstance().getBroker().getStatus() != 0)
            return;

        Stock selectedStock = null;
        TreePath selectedTreePath = table.getPathForRow(table.getSelectedRow());
        if (selectedTreePath != null) {
            // The whole path is walked, so the deepest node holding a stock line or position sets
            // the stock.
            for (int i = 0; i < selectedTreePath.getPath().length; i++) {
                PortfolioNode node = (PortfolioNode) selectedTreePath.getPath()[i];

                if (node.getValue() instanceof StockLine) {
                    selectedStock = ((StockLine) node.getValue()).getStock();
                } else if (node.getValue() instanceof Position3) {
                    selectedStock = ((Position3) node.getValue()).getStock();
                }
            }
        }

        if (selectedStock != null) {
            final JPopupMenu menu = new StockContextMenu(selectedStock);
            menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Builds a PREPARED market day order for the position, dated on the nearest trading day to now
     * for that stock.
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

    private OrderAction toOrderSide(double quantity) {
        // A quantity of zero counts as non-negative and gives CLOSE_LONG.
        return quantity >= 0 ? OrderAction.CLOSE_LONG : OrderAction.OPEN_LONG;
    }

    private static class StockContextMenu extends JPopupMenu {
        public StockContextMenu(final Stock stock) {
            JMenuItem miCancelOrders = new JMenuItem(Messages.getLocalizedString("verb.cancel") + " " + stock.getName());
            miCancelOrders.setFont(FontFactory.getDefaultFont());
            add(miCancelOrders);
            // The item runs closePosition for the stock it was built with.
            miCancelOrders.addActionListener(e -> PortfolioController.getInstance().closePosition(stock));
        }
    }

}
