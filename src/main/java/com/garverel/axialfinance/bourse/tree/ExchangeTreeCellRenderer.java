/*
 * Draws each node of an exchange tree. The standard tree-cell look is set up first; segment nodes
 * then show their name with no icon, and exchange nodes show their name in the current locale's
 * language next to their country's small flag.
 */
package com.garverel.axialfinance.bourse.tree;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A renderer for the exchange tree
 */
class ExchangeTreeCellRenderer extends DefaultTreeCellRenderer {

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The superclass call applies selection colours and the default folder or leaf icon, so nodes
    // holding any other object keep that look and their default text.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // Every node passed in must be a DefaultMutableTreeNode, or this cast throws.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    Object userObject = node.getUserObject();

    if (userObject instanceof Segment) {
      Segment segment = (Segment) userObject;
      setIcon(null);
      setText(segment.getNom());
    } else if (userObject instanceof Exchange) {
      Exchange exchange = (Exchange) userObject;
      String lang = ContexteBourse.getLocale().getLanguage();
      setText(exchange.getNom(lang));
      // An exchange without a country keeps the default icon set by the superclass call.
      if (exchange.getPays() != null) {
        setIcon(FlagIcons.getSmallFlagIcon(exchange.getPays().getCode()));
      }
    }

    return this;
  }
}
