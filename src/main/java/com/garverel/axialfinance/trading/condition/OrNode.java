/*
 * Disjunction node of the condition tree: evaluate returns true as soon as one non-trivial child
 * evaluates true, and records in satisfied whether every child it evaluated reported itself
 * satisfied.
 */
package com.garverel.axialfinance.trading.condition;

public class OrNode extends CompositeConditionNode {

    public OrNode() {
        super();
        code = "OU";
        prefix = "  ";
    }

    @Override
    public boolean evaluate() {

        // A trivial node evaluates false yet counts as satisfied.
        if (isTrivial()) {
            satisfied = true;
            return false;
        }

        boolean has = false;
        satisfied = true;

        // stops evaluating children once one of them is true
        for (ConditionNode child : children) {
            if (!has && !child.isTrivial()) {
                has = child.evaluate();
                satisfied = satisfied && child.isSatisfied();
            }
        }

        return has;
    }

    
    @Override
    public Number getNumber() {
        return children.size() != 1 ? null : children.get(0).getNumber();
    }

    @Override
    public boolean isSatisfied() {
        return satisfied;
    }
}
