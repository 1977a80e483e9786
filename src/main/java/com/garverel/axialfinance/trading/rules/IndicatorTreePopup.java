/*
 * Shows a Strategy2's condition tree as a read-only popup: single selection, angled lines, drag
 * enabled and every row expanded, inside a dark-bordered white panel. The constructor builds the
 * tree right away from the indicator's root. The caller then calls updatePosition to size the
 * window and place it relative to the owner's top-level window and the triggering mouse event.
 * When the indicator's mode is 2, an empty placeholder tree is shown instead.
 */
package com.garverel.axialfinance.trading.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionTreeCellRenderer;
import com.garverel.axialfinance.trading.condition.ConditionTreeModel;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.ui.tree.TreeExpandGuard;

public class IndicatorTreePopup extends JWindow
{/** parent rule control */
    private Strategy2 indicator;
    
    private JPanel panel;
    
    /**
     * Only its x coordinate is used, to shift the popup horizontally.
     */
    private MouseEvent triggerEvent;
    
    public IndicatorTreePopup(Strategy2 indicator, MouseEvent previewEvent)
    {
        super();
        this.indicator = indicator;
        this.triggerEvent = previewEvent;
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        
        panel = new JPanel();
        panel.setBorder(new LineBorder(Color.DARK_GRAY));
        
        populateTree(indicator.getRoot());
        container.add(panel, BorderLayout.CENTER);
    }
    
    public void updatePosition(TableauPanel owner)
    {
        // For example, with the top-level window at x 100 and an event x of 40, the popup goes to
        // 290; y ignores the event.
        int x = 150 + (int)owner.getTopLevelAncestor().getLocation().getX() + triggerEvent.getX();
        int y = 205 + (int)owner.getTopLevelAncestor().getLocation().getY();
        // pack sizes the window to the tree's preferred size before it is placed.
        pack();
        setSize(getWidth(), getHeight());
        setLocation(x,y);
    }
    
    public void populateTree(CompositeConditionNode root)
    {
        if (indicator.getMode()!=2)
        {
            JTree tree = new JTree( new ConditionTreeModel(root));
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.setShowsRootHandles(true);
            tree.putClientProperty("JTree.lineStyle", "Angled");
            tree.setCellRenderer(new ConditionTreeCellRenderer());
            
            tree.setDragEnabled(true);
            tree.setEditable(false);
            // getRowCount is re-read on each pass and grows as rows expand, so nested levels are
            // expanded too.
            for (int i=0; i<tree.getRowCount(); i++)
            {
                tree.expandRow(i);
            }
            // The listener is registered after the expansion loop, so the loop's expansions happen
            // before it is attached.
            tree.addTreeWillExpandListener(new TreeExpandGuard());
            // With a null root the tree is built but not added, which leaves the panel empty.
            if (root!=null)
            {
                panel.add(tree);
            }
        }
        else
        {
            JTree tree = new JTree( new DefaultMutableTreeNode());
            panel.add(tree);
        }
    }

}
