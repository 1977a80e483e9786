/*
 * AND node of a condition tree: evaluate returns true only while every non-trivial child it visits
 * returns true, and it separately records whether all of those visited children are satisfied.
 */
package com.garverel.axialfinance.trading.condition;

import java.util.Iterator;

public class AndCondition extends CompositeConditionNode {
    public AndCondition() {
        super();
        
        this.code = AND_CODE;
        this.prefix = "  ";
    }

    @Override
	public boolean evaluate() {
		// A trivial AND (deactivated, empty, or with only trivial children) is marked satisfied,
		// yet evaluate returns false for it.
		if (isTrivial()) {
			satisfied = true;
			return false;
		}
		boolean allFlagsOn = true;
		satisfied = true;

		// The loop stops at the first child that returns false, so satisfied covers only the
		// children visited up to that point.
		for (Iterator<ConditionNode> iterator = children.iterator(); iterator.hasNext() && allFlagsOn;) {
			ConditionNode node = iterator.next();
			if (!node.isTrivial()) {
				allFlagsOn = node.evaluate();
				satisfied = satisfied && node.isSatisfied();
			}
		}
		return allFlagsOn;
	}

    @Override
    public Number getNumber() {
        // A number is reported only when the group has exactly one child; it is that child's
        // number.
        if (children.size() != 1) return null;
        else return children.get(0).getNumber();
    }

	@Override
	public boolean isSatisfied() {
		return satisfied;
	}
}
