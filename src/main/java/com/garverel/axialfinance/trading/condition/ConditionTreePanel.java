/*
 * Scroll pane hosting the condition tree editor: it wires mouse, drag and drop handlers onto a
 * tree supplied by installTree and passes each user action on to the StrategyTreePanel editor. A
 * double-click opens a signal's parameter dialog or toggles a group's type, a right-click builds a
 * context menu for the clicked node, and dragging the selected node starts a move. Drops accept
 * three kinds of payload: a Signal3 added under a node or appended, a Strategy2 copied in whole,
 * or a tree node moved under a group. installTree must run before any handler or drop helper,
 * since they all use the tree field.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.dialogs.ParametersDialog;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.TreePath;

public class ConditionTreePanel extends JScrollPane implements DropTargetListener {
	/**
	 * Receives every edit; the only change this panel makes to the Swing tree directly is moving a
	 * node.
	 */
	private StrategyTreePanel editor;
	private JTree tree;
    /**
     * Window whose frame is set as the parameters dialog's owner, so setContext must be called
     * before a dialog opens.
     */
    private AbstractWindow context;

    /**
     * Passed unchanged to the parameters dialog; it stays null until setStocksByName is called.
     */
    private Map<String, IndicatorSequence> stocksByName;
    
    public ConditionTreePanel(StrategyTreePanel editor) {
        this.editor = editor;
    }
    
    public void setContext(AbstractWindow v) {
        this.context = v;
    }
    
    public void installTree(JTree tree) {
        this.tree = tree;
        
        getViewport().setView(tree);
        // Registers this panel as the drop listener of the tree itself.
        new DropTarget(tree, this);
        tree.addMouseListener(new DoubleClickListener(2, event -> {
            TreePath path = tree.getPathForLocation(event.getX(), event.getY());
            
            // Opening the condition's dialog
            if (path == null) return;
            
            ConditionTreeNode node = (ConditionTreeNode) path.getLastPathComponent();
            // Signal leaves open their parameters; for groups the editor switches between AND and
            // OR, acting on its current selection.
            if (node.getCondition() instanceof Signal2) openParameters((Signal2) node.getCondition());
            else if (node.getCondition() instanceof CompositeConditionNode) editor.toggleSelectedType();
		}));
        tree.addMouseListener(new ContextMenuMouseListener(event -> {
            // Selecting the clicked row first makes it the editor's selection, which the menu
            // actions rely on; a click on empty space clears the selection.
            tree.setSelectionPath(tree.getPathForLocation(event.getX(), event.getY()));
            
            // A new menu is built for each click, so its items match the node's type and state at
            // that moment.
            TreeNodePopupMenu menu = new TreeNodePopupMenu(event);
            menu.show(event.getComponent(), event.getX(), event.getY());
                
        }));
        
        // Only move drags are recognised; the last selected node is wrapped as the payload under
        // the ConditionTreeNode flavour.
        new DragSource().createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_MOVE, event -> {
        	// Obtaining the selected node and wrapping it in a Transferable
        	ConditionTreeNode node = (ConditionTreeNode) tree.getLastSelectedPathComponent();
	            
        	// Starting the dragging process        	
        	event.startDrag(DragSource.DefaultMoveDrop, new ObjectTransferable(ConditionTreeNode.class, node));
        });
    }
    
    public void setStocksByName(Map<String, IndicatorSequence> v) {
        this.stocksByName = v;
    }
    
    /**
     * Empties the viewport, removing the installed tree from view; installTree puts a tree back.
     */
    public void clearView() {
        JViewport vp = getViewport();
        vp.removeAll();
        vp.repaint();
    }
    
    @Override
    public void dragEnter(DropTargetDragEvent event) {
        // Every drag that enters the tree is accepted as a move; the payload type is checked only
        // on drop.
        event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        Transferable transferable = event.getTransferable();
        
        try {
            // Payloads are tried in order: a Signal3, then a Strategy2, then a moved tree node;
            // any other payload falls through with no action.
            if (transferable != null && transferable.isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Signal3.class))) {
                dropSignal((Signal3) transferable.getTransferData(ObjectTransferable.localObjectFlavor(Signal3.class)), event);
            } else if (transferable != null && transferable.isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Strategy2.class))) {
                dropTemplate((Strategy2) transferable.getTransferData(ObjectTransferable.localObjectFlavor(Strategy2.class)), event);
            
            } else if (transferable != null && transferable.isDataFlavorSupported(ObjectTransferable.localObjectFlavor(ConditionTreeNode.class))) {
                ConditionTreeNode dragedNode = (ConditionTreeNode) transferable.getTransferData(ObjectTransferable.localObjectFlavor(ConditionTreeNode.class));
                
                // The moved node goes under the row at the drop point; a drop on empty space or on
                // a non-group row does nothing.
                TreePath newParentPath = tree.getPathForLocation(event.getLocation().x, event.getLocation().y);
                if (newParentPath != null) {
                    ConditionTreeNode parentNode = (ConditionTreeNode) newParentPath.getLastPathComponent();
                    if (parentNode.getCondition() instanceof CompositeConditionNode) {
                        // DefaultMutableTreeNode.add first detaches the node from its old parent
                        // and then appends it last under the new one;
                        // ConditionTreeModel.getCondition later turns this order into the
                        // condition's children.
                        parentNode.add(dragedNode);
                        editor.refresh();
                        
                        ((ConditionTreeModel) tree.getModel()).reload();
                        for (int i=0; i<tree.getRowCount(); i++) tree.expandRow(i);
                    }
                }
            }
        } catch (UnsupportedFlavorException | IOException ufe) {
            // A flavour that is no longer available when read, or an I/O failure, rejects the
            // drop.
            ufe.printStackTrace();
            event.rejectDrop();
        }
    }
    
    private void dropSignal(Signal3 signal, DropTargetDropEvent event) {
        Point dropTargetPoint = event.getLocation();
        
        // Over empty space the signal is appended through appendItem; over a row it goes to
        // addItem with that row as the target.
        TreePath newParentPath = tree.getPathForLocation((int) dropTargetPoint.getX(), (int) dropTargetPoint.getY());
        if (newParentPath == null) {
            // acceptDrop must come before dropComplete in the drag-and-drop protocol.
            event.acceptDrop(DnDConstants.ACTION_MOVE);
            editor.appendItem(signal);
            
            event.getDropTargetContext().dropComplete(true);
            
        } else {
            ConditionTreeNode parentNode = (ConditionTreeNode) newParentPath.getLastPathComponent();
            // Only rows with a key (signal, AND or OR) accept a signal; the others reject it.
            if (parentNode.getKey() != null) {
                event.acceptDrop(DnDConstants.ACTION_MOVE);
                editor.addItem(parentNode, signal);
                
                event.getDropTargetContext().dropComplete(true);
                
            } else {
                event.rejectDrop();
            }
        }
    }
    
    private void dropTemplate(Strategy2 strategy, DropTargetDropEvent event) {
        // A strategy template is accepted wherever it is dropped and the editor copies it in
        // whole.
        event.acceptDrop(DnDConstants.ACTION_MOVE);
        editor.copyStrategy(strategy);
        
        event.getDropTargetContext().dropComplete(true);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
    }
    
    private void openParameters(Signal2 signal) {
        // No dialog opens for a node whose signal is an EmptySignal.
        if (!(signal.getSignal() instanceof EmptySignal)) {
            // The dialog is fetched from the component manager under the key frm.parameters, with
            // the editor owner's frame and the localized verb.close text.
            ParametersDialog dialog = (ParametersDialog) ContexteBourse.getComponentManager().getComponent("frm.parameters", editor.getOwner().getFrame(), Messages.getLocalizedString("verb.close"));
            dialog.load(signal, stocksByName, true);
            // The owner frame is then set to the context window's frame, so context must be set by
            // now.
            dialog.setOwnerFrame(context.getFrame());
            // On close, the owner gets onClosed and then onOpened, and the editor reloads its
            // tree.
            dialog.setCloseListener(event -> {
                editor.getOwner().onClosed();
                editor.getOwner().onOpened();
                editor.reloadTree();
            });
            dialog.show();
        }
    }

    /**
     * Context menu for one row, built from the node under the click: items that add nodes, an
     * AND/OR toggle for groups, activation, parameter and edit items for signals, and delete.
     */
    private class TreeNodePopupMenu extends JPopupMenu {
        private ConditionTreeNode node;
        
        public TreeNodePopupMenu(MouseEvent event) {
            TreePath treePath = tree.getPathForLocation(event.getX(), event.getY());
            if (treePath != null) {
                node = (ConditionTreeNode) treePath.getLastPathComponent();
                // Rows without a key get an empty menu.
                if (node.getKey() == null) return;
                
                if(node.getCondition() instanceof CompositeConditionNode) {
                    JMenuItem addNodeItem = new JMenuItem(Messages.getLocalizedString("lib.addsignal"));
                    add(addNodeItem);
                    // On a group the editor is asked to add a node with the code "X"; on any other
                    // keyed row, addNode receives the AND or OR code instead.
                    addNodeItem.addActionListener(event1 -> editor.addNode("X"));
                } else {
                    JMenuItem andNodeItem = new JMenuItem(Messages.getLocalizedString("lib.replaceET"));
                    add(andNodeItem);
                    andNodeItem.addActionListener(event1 -> editor.addNode(AndCondition.AND_CODE));

                    JMenuItem orNodeItem = new JMenuItem(Messages.getLocalizedString("lib.replaceOU"));
                    add(orNodeItem);
                    orNodeItem.addActionListener(event1 -> editor.addNode(CompositeConditionNode.OR_CODE));
                }
                
                // Toggling
                if (node.getCondition() instanceof AndCondition) {
                    JMenuItem toggleItem = new JMenuItem(Messages.getLocalizedString("lib.replaceETOU"));
                    add(toggleItem);
                    toggleItem.addActionListener(event1 -> editor.toggleSelectedType());
                
                } else if (node.getCondition() instanceof OrNode) {
                    JMenuItem toggleItem = new JMenuItem(Messages.getLocalizedString("lib.replaceOUET"));
                    add(toggleItem);
                    toggleItem.addActionListener(event1 -> editor.toggleSelectedType());
                }
                
                ConditionTreeNode parentNode = (ConditionTreeNode) node.getParent();
                // The activation item is offered on the root and on nodes whose parent branch is
                // still active; under a deactivated group it is left out.
                if (parentNode == null || !parentNode.getCondition().isEffectivelyDeactivated()) {
                    // Its label follows the node's own flag: activate when the node is
                    // deactivated, deactivate otherwise.
                    JMenuItem deacItem = new JMenuItem(Messages.getLocalizedString(node.getCondition().isDeactivated() ? "verb.activate" : "verb.deactive"));
                    deacItem.addActionListener(event1 -> {
                        // Flips only this node's flag; the repaint lets the renderer disable or
                        // re-enable the whole subtree, and then the owner gets onClosed followed
                        // by onOpened.
                        node.getCondition().setDeactivated(!node.getCondition().isDeactivated());
                        tree.repaint();
                        
                        editor.getOwner().onClosed();
                        editor.getOwner().onOpened();
                    });
                    add(deacItem);
                }

                if(node.getCondition() instanceof Signal2) {
                    addSeparator();
                    JMenuItem editItem = new JMenuItem(Messages.getLocalizedString("word.params"));
                    add(editItem);
                    editItem.addActionListener(event1 -> openParameters((Signal2) node.getCondition()));

                    // The signal edit item is added only when PlatformInfo.isPremier() is false.
                    if(!PlatformInfo.isPremier()) {
                        JMenuItem editSignalItem = new JMenuItem(Messages.getLocalizedString("verb.edit"));
                        add(editSignalItem);
                        editSignalItem.addActionListener(event1 -> editor.getOwner().onSignal(((Signal2) node.getCondition()).getSignal()));
                    }
                }
                
                addSeparator();
                JMenuItem removeItem = new JMenuItem(Messages.getLocalizedString("verb.delete"));
                add(removeItem);
                // Deletion acts on the editor's selection, which the context-menu listener set to
                // this row.
                removeItem.addActionListener(event1 -> editor.removeSelected());
            }
        }
    }
}
