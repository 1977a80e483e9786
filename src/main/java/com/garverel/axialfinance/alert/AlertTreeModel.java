/*
 * Holds alerts as a two-level tree for a tree table: a root with no user object, one child per
 * Stock sorted by name, and under each stock one leaf per Alert. reload rebuilds everything from a
 * map keyed by stock id and then by an integer. addItem, updateItem and removeItem patch single
 * nodes and fire the matching events through modelSupport so the view stays in step. Rows given to
 * the view are the nodes themselves, and checkbox edits become toggles on the alert before the
 * alert is passed to AlertManager.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

class AlertTreeModel extends AbstractTreeTableModel {

    /**
     * Stays null until reload runs; addItem, updateItem and removeItem dereference it, so reload
     * must be called before them.
     */
    private DefaultMutableTreeNode root;

    @Override
    public Object getRoot() {
        return root;
    }

    public void reload(Map<Long, Map<Integer, Alert>> alertes) {
        // A fresh root replaces the whole old tree, and fireNewRoot tells listeners that the
        // entire structure changed.
        root = new DefaultMutableTreeNode(null);
        buildNodes(root, alertes);
        modelSupport.fireNewRoot();
    }

    public void addItem(Alert alert) {
        DefaultMutableTreeNode stockNode = null;
        // Stock nodes are matched by id, not by object identity; the loop does not stop early, so
        // the last match is used.
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (((Stock) child.getUserObject()).getId() == alert.getStock().getId()) {
                stockNode = child;
            }
        }
        if (stockNode == null) {
            stockNode = new DefaultMutableTreeNode(alert.getStock());
            List<String> list = new ArrayList<>();
            for (int i = 0; i < root.getChildCount(); i++) {
                list.add(((Stock) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()).getName());
            }
            // The insertion point is decoded from binarySearch. With siblings [A, C] and new name
            // B, the search returns -2, so pos is 1. This only works if the sibling names are
            // sorted. An equal sibling name gives its own index, and the new node goes there.
            int pos = Arrays.binarySearch(list.toArray(), alert.getStock().getName());
            if (pos < 0) {
                pos = -pos - 1;
            }
            root.insert(stockNode, pos);
            modelSupport.fireChildAdded(new TreePath(root.getPath()), pos, stockNode);
        }
        // The alert is always appended as the last leaf of its stock, so the event index is the
        // new child count minus one.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(alert);
        stockNode.add(node);
        modelSupport.fireChildAdded(new TreePath(stockNode.getPath()), stockNode.getChildCount() - 1, node);
    }

    /**
     * Finds the leaf by stock id and bar number and only fires a change event for it; the node
     * keeps the Alert it already holds, and nothing happens if no leaf matches.
     */
    public void updateItem(Alert alert) {
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (((Stock) child.getUserObject()).getId() == alert.getStock().getId()) {
                for (int j = 0; j < child.getChildCount(); j++) {
                    DefaultMutableTreeNode child2 = (DefaultMutableTreeNode) child.getChildAt(j);
                    if (((Alert) child2.getUserObject()).getBarNumber() == alert.getBarNumber()) {
                        modelSupport.fireChildChanged(new TreePath(child.getPath()), j, child2);
                        return;
                    }
                }
            }
        }
    }

    public void removeItem(Alert alert) {
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (((Stock) child.getUserObject()).getId() == alert.getStock().getId()) {
                for (int j = 0; j < child.getChildCount(); j++) {
                    DefaultMutableTreeNode child2 = (DefaultMutableTreeNode) child.getChildAt(j);
                    if (((Alert) child2.getUserObject()).getBarNumber() == alert.getBarNumber()) {
                        // The node is removed first, and the event reports j, which is its index
                        // before the removal.
                        child.remove(child2);
                        modelSupport.fireChildRemoved(new TreePath(child.getPath()), j, child2);
                        // A stock with no alerts left is also dropped from the root and reported
                        // at its former index i.
                        if (child.getChildCount() == 0) {
                            root.remove(child);
                            modelSupport.fireChildRemoved(new TreePath(root.getPath()), i, child);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public String getColumnName(int i) {
        // All column methods index into AlertColumns.getAllColumns(), so i must be within that
        // array.
        return AlertColumns.getAllColumns()[i].getName();
    }

    @Override
    public int getColumnCount() {
        return AlertColumns.getAllColumns().length;
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return AlertColumns.getAllColumns()[i].getType();
    }

    @Override
    public Object getValueAt(Object row, int i) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) row;
        // Stock rows fill only the name column and return an empty string elsewhere; alert rows
        // return the node for every column, which leaves the renderer or editor to pick the field.
        if (node.getUserObject() instanceof Stock) {
            if (i == AlertColumns.nameColumn.getIndex()) {
                return node;
            }
        } else if (node.getUserObject() instanceof Alert) {
            return node;
        }
        return "";
    }

    @Override
    public void setValueAt(Object val, Object row, int i) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) row;
        // Only Boolean edits act, and the new value itself is not read: each column flips the flag
        // now stored on the alert. For example, an edit in the popup column on an alert whose
        // popup is off turns it on.
        if (val instanceof Boolean) {
            Alert alert = (Alert) node.getUserObject();
            // The activate column goes through AlertManager.toggleAlert; the other columns change
            // the alert's feed settings directly.
            if (i == AlertColumns.activateColumn.getIndex()) {
                AlertManager.getInstance().toggleAlert(alert);
            } else if (i == AlertColumns.bipColumn.getIndex()) {
                alert.getFeed().setSound(!alert.getFeed().isSound(), true);
            } else if (i == AlertColumns.popupColumn.getIndex()) {
                alert.getFeed().setPopup(!alert.getFeed().isPopup(), true);
            } else if (i == AlertColumns.aroColumn.getIndex()) {
                alert.getFeed().setArrow(!alert.getFeed().isArrow(), true);
            } else if (i == AlertColumns.recColumn.getIndex()) {
                alert.getFeed().setPaper(!alert.getFeed().isPaper(), true);
            } else if (i == AlertColumns.mailColumn.getIndex()) {
                alert.getFeed().setEmail(!alert.getFeed().isEmail(), true);
            } else if (i == AlertColumns.trayColumn.getIndex()) {
                alert.getFeed().setSystemTray(!alert.getFeed().isSystemTray(), true);
            }
            AlertManager.getInstance().updateAlert(alert);
        }
    }

    @Override
    public boolean isCellEditable(Object row, int i) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) row;
        // Columns 1 and 3 to 8 are editable on alert rows only, which is what lets setValueAt cast
        // the user object to Alert.
        switch (i) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return node.getUserObject() instanceof Alert;
            default:
                return false;
        }
    }

    public Object getChild(Object parent, int index) {
        return ((DefaultMutableTreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object row) {
        return ((DefaultMutableTreeNode) row).getChildCount();
    }

    public int getIndexOfChild(Object row, Object child) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) row;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i) == child) {
                return i;
            }
        }
        return 0;
    }

    public boolean isLeaf(Object row) {
        // Rows are tree nodes; an alert is carried as the node's user object
        return row instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) row).getUserObject() instanceof Alert;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void buildNodes(DefaultMutableTreeNode root, Map<Long, Map<Integer, Alert>> alertes) {
        // A null map leaves the new root with no children.
        if (alertes != null) {
            Map<Stock, Map<Integer, Alert>> map = groupByStock(alertes);
            // Iterating the TreeMap from groupByStock adds stock nodes sorted by name, which the
            // binary search in addItem relies on.
            for (Stock stock : map.keySet()) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(stock);
                root.add(node);
                addLeaves(node, map.get(stock));
            }
        }
    }

    private void addLeaves(DefaultMutableTreeNode node, Map<Integer, Alert> alertes) {
        if (alertes != null) {
            // Leaves follow the iteration order of the inner map's keys.
            for (Integer pos : alertes.keySet()) {
                Alert alert = alertes.get(pos);
                node.add(new DefaultMutableTreeNode(alert));
            }
        }
    }

    private Map<Stock, Map<Integer, Alert>> groupByStock(Map<Long, Map<Integer, Alert>> alertes) {
        // Keys are ordered by Stock.NAME_COMPARATOR rather than by id; ids the StockRepository
        // cannot resolve are skipped, so their alerts are left out of the tree.
        Map<Stock, Map<Integer, Alert>> ret = new TreeMap<>(Stock.NAME_COMPARATOR);
        for (Long id : alertes.keySet()) {
            Stock stock = StockRepository.getInstance().getStockById(id);
            if (stock != null) {
                Map<Integer, Alert> item = alertes.get(stock.getId());
                ret.put(stock, item);
            }
        }
        return ret;
    }

}
