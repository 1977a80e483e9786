/*
 * Checks ComponentManager.isAssignable, which decides whether an argument class fits a constructor
 * parameter: a subclass fits its supertype and Integer fits int, but Integer does not widen to
 * long and a supertype never fits a subtype.
 */
package com.garverel.axialfinance.bourse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ComponentManagerTest {

    @Test
    void constructorArgumentsMatchBySubtypeOrExactWrapperWithoutWidening() {
        assertTrue(ComponentManager.isAssignable(java.awt.Component.class, javax.swing.JPanel.class));
        assertTrue(ComponentManager.isAssignable(int.class, Integer.class));
        assertFalse(ComponentManager.isAssignable(long.class, Integer.class));
        assertFalse(ComponentManager.isAssignable(javax.swing.JPanel.class, java.awt.Component.class));
    }
}
