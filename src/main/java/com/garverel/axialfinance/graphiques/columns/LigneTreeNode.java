/*
 * Holds one value, an optional icon and a mutable, untyped child list; getChildren returns the
 * live list, so callers add or remove children through it.
 */
package com.garverel.axialfinance.graphiques.columns;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class LigneTreeNode<T> {
    private T value;
    private List children = new ArrayList();
    private Icon icon;

    public LigneTreeNode(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public List getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "LigneTreeNode: " + value;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
