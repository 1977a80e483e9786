package com.garverel.commun.ui.tree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Keeps a tree as it is once built (fully expanded by its panel): every expand or collapse is
 * vetoed, so a click on a handle changes nothing.
 */
public class TreeExpandGuard implements TreeWillExpandListener {

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // Both directions are vetoed, and that includes programmatic expandPath calls. The tree
        // must therefore be fully expanded before this listener is added.
        throw new ExpandVetoException(event);
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        throw new ExpandVetoException(event);
    }
}
