/*
 * Tree node wrapping any user object, with a mutable child list and an optional icon; the
 * positions table's drag code expects StockLine or OrderLine user objects.
 */
package com.garverel.broker.portfolio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * noeud pour l'arbre de position.
 * 
 */
public class PortfolioNode {

    private Object userObject;

    private List<PortfolioNode> children = new ArrayList<PortfolioNode>();

    private Icon icon;

    public PortfolioNode (Object userObject) {
        this.userObject = userObject;
    }

    public Object getUserObject () {
        return userObject;
    }

    /**
     * Returns the live list, so children are added by modifying it directly.
     */
    public List<PortfolioNode> getChildren () {
        return children;
    }

    @Override
    public String toString () {
        return "LigneTreeNode: " + userObject;
    }

    public Icon getIcon () {
        return icon;
    }

    public void setIcon (Icon icon) {
        this.icon = icon;
    }
}
