/*
 * Holds the state shared by every condition tree node: display prefix, label and code, the hidden,
 * satisfied and deactivated flags, and a link to the parent group. Subclasses supply the four
 * abstract operations used to evaluate the tree.
 */
package com.garverel.axialfinance.trading.condition;

import java.util.logging.Logger;

public abstract class ConditionNode {
    protected String prefix, label, code;
    protected boolean hidden, satisfied;
    protected ConditionNode parent;
    protected boolean deactivated;
    
    /**
     * The logger is named after the runtime subclass, because getClass() is resolved for each
     * instance.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public ConditionNode getParent() {
        return parent;
    }

    public void setParent(ConditionNode parent) {
        this.parent = parent;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public boolean isEffectivelyDeactivated() {
        // Walks up the parent chain, so deactivating a group also deactivates every node beneath
        // it; a node with no parent depends only on its own flag.
        return this.deactivated || (this.parent != null && this.parent.isEffectivelyDeactivated());
    }
    
    /**
     * AndCondition skips trivial children during evaluation.
     */
    public abstract boolean isTrivial();

    public abstract boolean evaluate();
    
    public abstract Number getNumber();
    
    public abstract boolean isSatisfied();
}
