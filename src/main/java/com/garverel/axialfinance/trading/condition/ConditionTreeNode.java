/*
 * Swing tree node carrying one condition. Signals show their display text, other nodes show an
 * empty string that the renderer replaces, and getKey classifies the node as a signal, an AND or
 * an OR.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.axialfinance.trading.signal.Signal2;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConditionTreeNode extends DefaultMutableTreeNode {
    protected ConditionNode condition;

    public ConditionTreeNode(ConditionNode node) {
        // The prefix passed to the superclass here is replaced at once by setCondition.
        super(node.getPrefix(), true);
        setCondition(node);
    }

    public void setCondition(ConditionNode node) {
        this.condition = node;
        if (node instanceof Signal2) setUserObject(((Signal2) node).getDisplayText());
        else setUserObject("");
    }
    
    public ConditionNode getCondition() {
        return condition;
    }
    
    public String getKey() {
    	if (condition instanceof Signal2) return condition.getCode();
    	else if(condition instanceof AndCondition) return AndCondition.AND_CODE;
    	else if(condition instanceof OrNode) return CompositeConditionNode.OR_CODE;
    	// Null marks a node of none of these types; the panel then rejects signal drops onto it
    	// and gives it an empty context menu.
    	return null;
    }
}
