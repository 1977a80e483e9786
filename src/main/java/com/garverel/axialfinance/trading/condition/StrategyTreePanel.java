/*
 * Swing panel that shows the condition tree of one Strategy2 in a JTree and edits it. Every edit
 * changes treeModel and then calls refresh, which copies the model's condition back into the
 * strategy root, rebuilds the JTree from it and notifies the owner window with onClosed then
 * onOpened. The selected node's condition is marked hidden while it is selected, and the Delete
 * key runs removeSelected. setStrategy with a non-null strategy must come before the edit methods,
 * which use tree, treeModel and strategy.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.rules.RuleFileStore;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.tree.TreeExpandGuard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class StrategyTreePanel extends JPanel {

    private AbstractWindow owner;
    private Strategy2 strategy;

    /**
     * This is the root of the actual signal tree.
     */
    private ConditionTreeNode rootNode;

    /**
     * This is the tree model for the tree in the central panel.
     */
    private ConditionTreeModel treeModel;

    private JTree tree;
    /**
     * The node whose condition this panel has marked hidden; both buildTree and the selection
     * listener clear that flag before changing it, so at most one condition is hidden at a time.
     */
    private ConditionTreeNode selectedNode;
    private ConditionTreePanel scrollPane;
    /**
     * Record of the bindings made through bindKey and bindAction, copied to a root pane by
     * copyKeyBindings and copyActionBindings.
     */
    private InputMap inputMap = new InputMap();
    private ActionMap actionMap = new ActionMap();

    public StrategyTreePanel(AbstractWindow owner) {
        super();

        this.owner = owner;

        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(250, 200));

        scrollPane = new ConditionTreePanel(this);
        scrollPane.setContext(owner);
        this.add(scrollPane, BorderLayout.CENTER);

        copyKeyBindings(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap, this.getRootPane());
        copyActionBindings(actionMap, this.getRootPane());

        // Delete with no modifier, while focus is anywhere inside this panel, removes the selected
        // node.
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSignal");

        bindAction("deleteSignal", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelected();
            }
        });

    }

    /**
     * With clear set an empty placeholder tree is shown and the previous tree and model fields
     * stay as they were; a null strategy without clear empties the view.
     */
    public void setStrategy(Strategy2 strategy, boolean clear) {

        this.strategy = strategy;
        if (clear) {
            JTree tree = new JTree(new DefaultMutableTreeNode());
            scrollPane.getViewport().setView(tree);
            scrollPane.installTree(tree);
        } else if (strategy != null) {
            buildTree(strategy.getRoot());
        } else {
            scrollPane.clearView();
        }
    }

    public void setVariators(Map<String, IndicatorSequence> itemsByCode) {
        scrollPane.setStocksByName(itemsByCode);
    }

    /**
     * Triggers a complete rebuild of the tree.
     */
    public void reloadTree() {
        // Requires a strategy to be set; discards the current selection.
        buildTree(strategy.getRoot());
    }

    private void buildTree(CompositeConditionNode rootSignal) {
        // The new tree starts with no selection, so the old selection's hidden flag must be
        // cleared first or its condition would stay hidden.
        if (selectedNode != null) {
            selectedNode.getCondition().setHidden(false);
        }
        selectedNode = null;
        treeModel = new ConditionTreeModel(rootSignal);
        rootNode = (ConditionTreeNode) treeModel.getRoot();
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new ConditionTreeCellRenderer());
        tree.setEditable(false);

        // getRowCount is re-read each pass and grows as rows open, so rows revealed by an
        // expansion are expanded too and the whole tree ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }

        tree.addTreeWillExpandListener(new TreeExpandGuard());
        // Selection moves unhide the previous condition and hide the new one; a cleared selection
        // gives null and hides nothing.
        tree.addTreeSelectionListener((TreeSelectionEvent e) -> {
            if (selectedNode != null) {
                selectedNode.getCondition().setHidden(false);
            }
            selectedNode = (ConditionTreeNode) tree.getLastSelectedPathComponent();

            if (selectedNode == null) {
                return;
            }
            selectedNode.getCondition().setHidden(true);
        });
        // With a null root the new model and tree are built but not installed, so the view keeps
        // its earlier contents.
        if (rootSignal != null) {
            scrollPane.installTree(tree);
        }
    }

    public boolean hasSelectedItem() {

        // Only signal leaves count; a selected AND or OR node does not.
        return selectedNode != null
                && selectedNode.getCondition() instanceof Signal2;
    }

    public AbstractWindow getOwner() {
        return owner;
    }

    /**
     * Changes only the displayed model; the strategy root keeps its conditions until refresh
     * copies the model back.
     */
    public void clearTree() {
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /**
     * Removes the selected node and selects its parent; if that leaves the parent with no
     * children, the call repeats on it, so deleting the only signal under an OR node also removes
     * the OR node. The root has no parent, which stops the cascade, and each level calls refresh.
     */
    public void removeSelected() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) {
            return;
        }
        TreePath parent = treePath.getParentPath();
        if (treePath != null) {
            ConditionTreeNode selected = (ConditionTreeNode) treePath.getLastPathComponent();
            MutableTreeNode parentNode = (MutableTreeNode) selected.getParent();
            if (parentNode != null) {
                treeModel.removeNodeFromParent(selected);
                tree.setSelectionPath(parent);
                if (parentNode.getChildCount() == 0) {
                    removeSelected();
                }
            }
            refresh();
        }
    }

    /**
     * A selected leaf below the root is turned into a composite that takes its old condition as
     * first child: selecting signal A with "OU" gives an OrNode holding A. With any other
     * selection, or none, an empty signal is appended under the selected node or the root.
     */
    public void addNode(String string) {
        ConditionTreeNode node = null;
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) {
            node = rootNode;
        } else {
            node = (ConditionTreeNode) treePath.getLastPathComponent();
        }
        ConditionTreeNode newNode = null;

        // With no selection, node is the root, which always gets a new empty child.
        if (node.isLeaf() && treePath != null && treePath.getPathCount() > 1) {

            newNode = new ConditionTreeNode(node.getCondition());

            // Strings other than "ET" and "OU" leave the leaf's condition unchanged but still add
            // the copied child.
            if (string.equals("ET")) {
                node.setCondition(new AndCondition());
            } else if (string.equals("OU")) {
                node.setCondition(new OrNode());
            }

        } else {
            newNode = new ConditionTreeNode(new Signal2(new EmptySignal()));
        }

        treeModel.insertNodeInto(newNode, node, node.getChildCount());
        tree.scrollPathToVisible(new TreePath(newNode.getPath()));
        refresh();
    }

    /**
     * Swaps between AndCondition and OrNode; a selected signal is left as it is but the tree is
     * still refreshed.
     */
    public void toggleSelectedType() {

        if (selectedNode == null) {
            return;
        }

        if (selectedNode.getCondition() instanceof AndCondition) {
            selectedNode.setCondition(new OrNode());
        } else if (selectedNode.getCondition() instanceof OrNode) {
            selectedNode.setCondition(new AndCondition());
        }
        refresh();
    }

    /**
     * Parameters come from the indicator's definitions; a composite parent gets the signal as a
     * new last child, while a leaf parent has its own condition replaced.
     */
    public void addItem(ConditionTreeNode parent, Signal3 indicator) {

        if (indicator == null) {
            return;
        }
        Parametres itemParams = IndicatorParams.paramsFromDefinitions(indicator.getDefinitions());
        Signal2 item = new Signal2(indicator, itemParams);
        if (parent.getCondition() instanceof CompositeConditionNode) {

            ConditionTreeNode newNode = new ConditionTreeNode(item);

            treeModel.insertNodeInto(newNode, parent, parent.getChildCount());
            tree.scrollPathToVisible(new TreePath(newNode.getPath()));
        } else {
            parent.setCondition(item);
        }

        refresh();
    }

    public void appendItem(Signal3 indicator) {
        if (strategy == null) {
            return;
        }
        if (indicator == null) {
            return;
        }
        // With no selection the signal goes under the root.
        TreePath treePath = tree.getSelectionPath();

        ConditionTreeNode node = null;

        if (treePath == null) {
            node = rootNode;
        } else {
            node = (ConditionTreeNode) treePath.getLastPathComponent();
        }

        Parametres itemParams = IndicatorParams.paramsFromDefinitions(indicator.getDefinitions());
        Signal2 item = new Signal2(indicator, itemParams);

        ConditionTreeNode newNode = new ConditionTreeNode(item);

        treeModel.insertNodeInto(newNode, node, node.getChildCount());
        tree.scrollPathToVisible(new TreePath(newNode.getPath()));

        refresh();
    }

    /**
     * Replaces the condition of a selected signal in place; with nothing or a composite selected
     * it appends instead.
     */
    public void setItem(Signal3 indicator) {

        if (selectedNode == null || !(selectedNode.getCondition() instanceof Signal2)) {
            appendItem(indicator);
            return;
        }

        Parametres itemParams = IndicatorParams.paramsFromDefinitions(indicator.getDefinitions());

        Signal2 item = new Signal2(indicator, itemParams);

        selectedNode.setCondition(item);

        refresh();
    }

    /**
     * Rebuilding discards the selection, so after any edit no node is selected.
     */
    public void refresh() {

        CompositeConditionNode condition = treeModel.getCondition();

        strategy.setRoot(condition);

        buildTree(strategy.getRoot());
        owner.onClosed();
        owner.onOpened();
    }

    /**
     * After confirmation, replaces the edited strategy with a copy of the given one.
     *
     * @param copiedStrategy strategy to copy
     */
    public void copyStrategy(Strategy2 copiedStrategy) {

        // After confirmation the copy made by RuleFileStore keeps the current strategy's kind,
        // order type and action, so a strategy must already be set; a failed copy changes nothing.
        if (copiedStrategy == null) {
            return;
        }
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(findWindow(this),
                Messages.getLocalizedString("lib.change.rule.ok"),
                Messages.getLocalizedString("word.confirm"),
                JOptionPane.OK_CANCEL_OPTION)) {
            Strategy2 newStrategy = new RuleFileStore().copyRule(copiedStrategy);
            if (newStrategy == null) {
                return;
            }
            newStrategy.setKind(strategy.getKind());
            newStrategy.getParams().setOrderType(strategy.getParams().getOrderType());
            newStrategy.getParams().setAction(strategy.getParams().getAction());
            setStrategy(newStrategy, false);
            owner.onEvent(newStrategy);
            owner.onClosed();
            owner.onOpened();
        }
    }
    
    // -------------------- private utility methods --------------------       
    
    /**
     * Returns the first ancestor of the component that is a window
     * (can be <code>null</code> if the component isn't owned by a window).
     *
     * @param c component to scan.
     * @return parent window or <code>null</code>.
     */
    private Window findWindow(JComponent c) {
        // Starts from the parent, so a component that is itself a window is not returned.
        Container p = c.getParent();
        while (p != null) {
            if (p instanceof Window) {
                return (Window) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Copy the keyboard bindings in the given InputMap into the InputMap of the
     * RootPane for the given condition.
     *
     * @param inputType The condition of the target InputMap
     * @param inputMap The InputMap to copy
     * @param rootPane The RootPane target of the InputMap
     */
    private void copyKeyBindings(int inputType, InputMap inputMap, JRootPane rootPane) {

        // Only bindings recorded in the given map are copied; entries already in the root pane for
        // other keys are kept.
        KeyStroke[] keys = inputMap.allKeys();

        if (keys != null) {
            for (KeyStroke key : keys) {
                rootPane.getInputMap(inputType).put(key, inputMap.get(key));
            }
        }
    }

    /**
     * Copy the actions mapped in the given ActionMap into the ActionMap of the
     * RootPane.
     *
     * @param actionMap The ActionMap to copy
     * @param rootPane The RootPane target of the ActionMap
     */
    private void copyActionBindings(ActionMap actionMap, JRootPane rootPane) {
        Object[] keys = actionMap.keys();

        if (keys != null) {
            for (Object key : keys) {
                rootPane.getActionMap().put(key, actionMap.get(key));
            }
        }
    }

    /**
     * Associates a keyboard shortcut with an action key.
     */
    private void bindKey(KeyStroke keystroke, Object actionkey) {
        // Registered both in the local record and in this panel's ancestor map, so the key works
        // while focus is in any child.
        this.inputMap.put(keystroke, actionkey);
        this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keystroke, actionkey);
    }

    /**
     * Associates an action with an action key.
     */
    private void bindAction(Object actionkey, Action action) {
        this.actionMap.put(actionkey, action);
        this.getActionMap().put(actionkey, action);
    }

}
