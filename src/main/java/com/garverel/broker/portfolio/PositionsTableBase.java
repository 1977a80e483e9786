/*
 * Base panel that wraps a single-selection JXTreeTable in a scroll pane and leaves the model,
 * column models, config key, click handling and refresh to subclasses. The constructor builds the
 * table first, then wires selection, mouse and header listeners, so all of them act on that table.
 * Column additions, removals and moves are saved to the preferences store as the visible columns'
 * model indices. Rows can be dragged out as StockTransferable items carrying the stock of a
 * StockLine or OrderLine node.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.render.PortfolioTreeCellRenderer;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Composant table pour l'affichage d'une liste de position (modèle ligne : StockLine).
 * La structure et les données sont réalisées à partir d'un modèle PortfolioTreeTableModel.
 *
 */
public abstract class PositionsTableBase extends JPanel implements TableColumnModelListener {

    protected JXTreeTable table;

    protected PortfolioTreeTableModel model;

    /**
     * This class never assigns this field, yet saveColumnConfig reads it. A subclass must set it
     * before any column event reaches the TableColumnModelListener methods.
     */
    protected DefaultTableColumnModelExt columnModel;

    /**
     * Updated only when a selection exists, so it keeps the last selected row after the selection
     * is cleared.
     */
    protected int selectedRow;

    protected Portfolio2 portfolio;

    /**
     * Starts false, so the first header double-click expands every node and the next one collapses
     * them.
     */
    protected boolean collapsed;

    protected Color sensPlusColor = ColorConfig.getColor("table.sensPlus");

    protected Color sensMinusColor = ColorConfig.getColor("table.sensMinus");

    protected Logger logger = Logger.getLogger(getClass().getName());

    protected PositionsTableBase () {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
        setOpaque(false);

        table = createTable();

        addSelectionListener();
        addMouseListeners();
        addHeaderListener();

        JScrollPane sc = new JScrollPane(table);
        add(sc, BorderLayout.CENTER);
    }

    public abstract void refresh (Portfolio2 portfolio);

    protected abstract String getConfigKey ();

    /**
     * Does nothing until a subclass has set model.
     */
    public void updateStockPrices (Recap recapEvent) {
        if (model != null) {
            model.updateStockPrices(recapEvent);
            table.repaint();
        }
    }

    public void columnAdded (TableColumnModelEvent e) {
        saveColumnConfig();
    }

    public void columnRemoved (TableColumnModelEvent e) {
        saveColumnConfig();
    }

    public void columnMoved (TableColumnModelEvent e) {
        saveColumnConfig();
    }

    public void columnMarginChanged (ChangeEvent e) {
    }

    public void columnSelectionChanged (ListSelectionEvent e) {
    }

    /**
     * getColumns(false) returns only visible columns in view order. Visible columns with model
     * indices 0, 2 and 5 are saved as "0;2;5", with no separator after the last. The key prefix is
     * "global." or "tab." depending on PlatformInfo.isGlobal, so the two modes keep separate
     * layouts.
     */
    private void saveColumnConfig () {
        StringBuilder sb = new StringBuilder();
        List<?> columns = columnModel.getColumns(false);
        for (int i = 0; i < columns.size(); i++) {
            sb.append(((TableColumnExt) columns.get(i)).getModelIndex());
            if (i < columns.size() - 1) {
                sb.append(";");
            }
        }
        if (PlatformInfo.isGlobal()) {
            PreferencesStore.getInstance().getDataConfiguration().setProperty("global." +
                getConfigKey() + ".config", sb.toString());
        } else {
            PreferencesStore.getInstance().getDataConfiguration().setProperty("tab." + getConfigKey() +
                ".config", sb.toString());
        }

    }

    protected abstract void handleMouseClick (MouseEvent e);

    protected void showContextMenu (MouseEvent e) {
    }

    protected abstract DefaultTableColumnModelExt createColumnModel ();

    protected abstract DefaultTableColumnModelExt createDefaultColumnModel ();

    protected void onTreeExpanded (TreeExpansionEvent e) {
    }

    /**
     * Builds a closing order for the template's position: same stock, exchange and portfolio type,
     * opposite action, market type, day validity. The limit price is the absolute stop price, so a
     * stop of -12.5 gives a limit of 12.5. Other fields keep Order2's defaults.
     */
    protected Order2 copyOrder (Order2 orderTemplate) {
        Order2 order = new Order2();
        order.setStock(orderTemplate.getStock());
        order.setLimitPrice(Math.abs(orderTemplate.getStopPrice()));
        order.setAction(orderTemplate.getAction().opposite());
        order.setExchange(orderTemplate.getExchange());
        order.setOrderType(OrderType2.MKT);
        order.setPortfolioType(orderTemplate.getPortfolioType());
        order.setTimeInForce(TimeInForce.DAY);

        return order;
    }

    protected JXTreeTable createTable () {
        JXTreeTable table = new JXTreeTable();
        table.setRootVisible(false);
        table.setRowHeight(16);
        table.setIntercellSpacing(new Dimension(1, 0));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowsRootHandles(true);
        table.setShowGrid(false);
        table.setTreeCellRenderer(new PortfolioTreeCellRenderer());
        table.putClientProperty("JTree.lineStyle", "Angled");

        // Replaces the SwingX column control with ColumnVisibilityButton. Hiding or showing a
        // column there reaches columnAdded or columnRemoved and so saves the layout.
        table.setColumnControl(new ColumnVisibilityButton(table));
        table.setColumnControlVisible(true);
        table.getColumnControl().setToolTipText(Messages.getString("tip.frmgraphe11"));
        table.getColumnControl().setForeground(table.getTableHeader().getForeground());
        table.getColumnControl().setBackground(table.getTableHeader().getBackground());

        // Disable the color memory hack of SwingX's DefaultTableCellRenderer
        table.putClientProperty("useDTCRColorMemoryHack", false);
        // Only expansion is forwarded, to onTreeExpanded. Collapse is ignored.
        table.addTreeExpansionListener(new TreeExpansionListener() {

            public void treeExpanded (TreeExpansionEvent event) {
                onTreeExpanded(event);
            }

            public void treeCollapsed (TreeExpansionEvent event) {
            }
        });
        DragSource dragSource = new DragSource();
        // Uses the selected row, not the row under the gesture, and does nothing without a
        // selection. It walks the path from the root down, casting each element to PortfolioNode,
        // so the model must be built from PortfolioNode objects.
        DragGestureListener dragGestureListener = event -> {
            if (table.getSelectedRow() >= 0) {
                TreePath path = table.getPathForRow(table.getSelectedRow());
                for (int i = 0; i < path.getPath().length; i++) {
                    PortfolioNode node = (PortfolioNode) path.getPath()[i];
                    if (node.getUserObject() instanceof StockLine) {
                        Stock selectedStock = ((StockLine) node.getUserObject()).getStock();
                        StockTransferable item = new StockTransferable(selectedStock);
                        event.startDrag(DragSource.DefaultMoveDrop, item);
                    } else if (node.getUserObject() instanceof OrderLine) {
                        Stock selectedStock = ((OrderLine) node.getUserObject()).getStock();
                        StockTransferable item = new StockTransferable(selectedStock);
                        event.startDrag(DragSource.DefaultMoveDrop, item);
                    }
                }
            }
        };

        dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, dragGestureListener);

        return table;
    }

    private void addSelectionListener () {
        table.getSelectionModel().addListSelectionListener(e -> {
            ListSelectionModel slm = (ListSelectionModel) e.getSource();
            if (!slm.isSelectionEmpty()) {
                selectedRow = slm.getMinSelectionIndex();
            }
        });
    }

    private void addMouseListeners () {
        // Double-clicks go to handleMouseClick, and context-menu clicks go to showContextMenu,
        // which does nothing unless overridden.
        table.addMouseListener(new DoubleClickListener(this::handleMouseClick));

        table.addMouseListener(new ContextMenuMouseListener(this::showContextMenu));
    }

    protected void addHeaderListener () {
        // Gestion de l'expand/collapse du treetable par l'en-tête de la première colonne
        table.getTableHeader().addMouseListener(new DoubleClickListener(event -> {
            TableColumnModel columnModel = table.getColumnModel();
            int columnIndex = columnModel.getColumnIndexAtX(event.getX());
            // Checks the model index rather than the view position, so the toggle stays on the
            // tree column after the user moves it.
            if (columnModel.getColumn(columnIndex).getModelIndex() == 0) {
                if (!collapsed) {
                    table.expandAll();
                } else {
                    table.collapseAll();
                }
                collapsed = !collapsed;
            }
        }));
    }

}
