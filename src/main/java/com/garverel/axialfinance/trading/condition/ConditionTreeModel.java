/*
 * Mirrors a condition tree into Swing tree nodes. On request it rebuilds the condition tree from
 * the Swing tree, so nodes moved in the view end up in that order among the condition's children.
 */
package com.garverel.axialfinance.trading.condition;

import java.util.Collection;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class ConditionTreeModel extends DefaultTreeModel {
    
    public ConditionTreeModel(CompositeConditionNode root) {
        super(new ConditionTreeNode(root));
        
        // Children are added through insertNodeInto, which fires model events, and the recursion
        // descends into every group.
        addChildren(root.getChildren(), (MutableTreeNode) getRoot());
    }

    private void addChildren(Collection<ConditionNode> children, MutableTreeNode parent) {
        for (ConditionNode child : children) {
            ConditionTreeNode newNode = new ConditionTreeNode(child);
            insertNodeInto(newNode, parent, parent.getChildCount());
            if(child instanceof CompositeConditionNode) addChildren(((CompositeConditionNode)child).getChildren(), newNode);
        }
    }
    
    /**
     * The root's condition must be a group, as the constructor requires.
     */
    public CompositeConditionNode getCondition() {
        return (CompositeConditionNode) buildCondition((ConditionTreeNode) getRoot());
    }
    
    private ConditionNode buildCondition(ConditionTreeNode node) {
        ConditionNode condition = node.getCondition();
        
        if(condition instanceof CompositeConditionNode) {
        	//clear children before rebuilding them from the tree
        	((CompositeConditionNode)condition).getChildren().clear();
        	
            // Children are added back in Swing tree order, reusing the same condition objects, so
            // the result follows drags made in the view; leaves are returned unchanged.
            for(int i= 0; i< node.getChildCount(); i++) {
                ConditionTreeNode child = (ConditionTreeNode) node.getChildAt(i);
                ConditionNode childCondition = buildCondition(child);
                childCondition.setParent(condition);
                ((CompositeConditionNode)condition).addChild(childCondition);
            }
        }
        
        return condition;
    }
}
