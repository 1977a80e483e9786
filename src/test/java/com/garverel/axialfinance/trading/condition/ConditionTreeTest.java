/*
 * Checks the AND and OR groups of the condition tree using counting leaves. Each group stops at
 * the first child that settles its result and skips deactivated children. A group returns false
 * when it is empty or deactivated, and passes a number up only when it has a single child.
 * Deactivating a group also marks its children as effectively deactivated.
 */
package com.garverel.axialfinance.trading.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The AND/OR trees of the rules and strategies: evaluation order, short cuts,
 * deactivated and empty branches.
 */
class ConditionTreeTest {

    /** A leaf with a fixed answer that counts its evaluations. */
    private static class Leaf extends ConditionNode {
        /**
         * The fixed answer that evaluate returns, and that getNumber returns as 1 or 0.
         */
        private final boolean value;
        /**
         * Read by the tests to prove short-circuiting: a child the group never reaches keeps 0.
         */
        int calls;

        Leaf(boolean value) {
            this.value = value;
        }

        @Override
        public boolean isTrivial() {
            // The leaf is trivial exactly when its own deactivated flag, inherited from
            // ConditionNode, is set.
            return deactivated;
        }

        @Override
        public boolean evaluate() {
            calls++;
            return value;
        }

        @Override
        public Number getNumber() {
            return value ? 1 : 0;
        }

        @Override
        public boolean isSatisfied() {
            return true;
        }
    }

    @Test
    void andStopsAtFirstFalseAndOrStopsAtFirstTrue() {
        Leaf no = new Leaf(false);
        Leaf after = new Leaf(true);
        AndCondition and = new AndCondition();
        and.addChild(no);
        and.addChild(after);
        assertFalse(and.evaluate());
        assertEquals(0, after.calls, "AND must not evaluate after a false child");

        Leaf yes = new Leaf(true);
        Leaf later = new Leaf(false);
        OrNode or = new OrNode();
        or.addChild(yes);
        or.addChild(later);
        assertTrue(or.evaluate());
        assertEquals(0, later.calls, "OR must not evaluate after a true child");
    }

    @Test
    void deactivatedChildrenAreSkipped() {
        Leaf off = new Leaf(false);
        off.setDeactivated(true);
        AndCondition and = new AndCondition();
        and.addChild(off);
        and.addChild(new Leaf(true));
        // With the false child skipped, the AND rests on its single true child.
        assertTrue(and.evaluate(), "a deactivated false child must not block the AND");
        assertEquals(0, off.calls);
    }

    @Test
    void emptyOrFullyDeactivatedGroupNeverFires() {
        // An empty group is false for AND as well as for OR, so a group with no conditions never
        // fires.
        assertFalse(new AndCondition().evaluate());
        assertFalse(new OrNode().evaluate());

        OrNode or = new OrNode();
        Leaf yes = new Leaf(true);
        or.addChild(yes);
        or.setDeactivated(true);
        assertTrue(or.isTrivial());
        // While deactivated, the group evaluates to false even though its only child would return
        // true.
        assertFalse(or.evaluate());
        assertTrue(yes.isEffectivelyDeactivated(), "deactivating a group disables its subtree");
    }

    @Test
    void numberPassesThroughASingleChildOnly() {
        AndCondition and = new AndCondition();
        and.addChild(new Leaf(true));
        // With one child the group hands on that child's 1. With two children it gives null, even
        // though both give 1.
        assertEquals(1, and.getNumber());
        and.addChild(new Leaf(true));
        assertNull(and.getNumber());
    }
}
