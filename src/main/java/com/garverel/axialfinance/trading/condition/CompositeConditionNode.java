/*
 * Base for AND/OR group nodes: it keeps an ordered list of child conditions, links each added
 * child back to this node as its parent, and treats the group as trivial when nothing in it is
 * active to evaluate.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompositeConditionNode extends ConditionNode {
    /**
     * These codes are stored in code by AndCondition and returned by ConditionTreeNode.getKey for
     * group nodes.
     */
    public static final String AND_CODE = "ET", OR_CODE = "OU";

    protected final List<ConditionNode> children;

    public CompositeConditionNode() {
        this.children = new ArrayList<>();
    }
    
    public void addChild(ConditionNode v) {
        this.children.add(v);
        v.setParent(this);
    }
    
    public void removeChild(ConditionNode v) {
        this.children.remove(v);
    }
    
    public int getChildCount() {
        return children.size();
    }
    
    /**
     * Returns the field itself, so ConditionTreeModel can clear and refill the children through
     * this reference.
     */
    public Collection<ConditionNode> getChildren() {
        return children;
    }

    public ConditionNode getChild(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= this.children.size()) {
            return null;
        }

        return this.children.get(index);
    }
    
    public String getTitle() {
        return this instanceof AndCondition ? Messages.getLocalizedString("word.and").toUpperCase() : Messages.getLocalizedString("word.or").toUpperCase();
    }
    
    @Override
    public boolean isTrivial() {
        // Recursive: a child group whose own children are all trivial also counts as trivial, so a
        // tree made only of empty groups is trivial from its root.
        return this.deactivated || this.children.isEmpty() || this.children.stream().allMatch(c -> c.isTrivial());
    }
}
