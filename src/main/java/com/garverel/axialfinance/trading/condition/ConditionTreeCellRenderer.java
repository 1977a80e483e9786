/*
 * Draws each condition tree row. Group nodes get a larger bold font, no icon and their localized
 * AND/OR title as text. Leaf conditions get the tree font and an icon. Any node inside a
 * deactivated branch is drawn disabled.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ConditionTreeCellRenderer extends DefaultTreeCellRenderer {
    private Font boldFont;

    @Override 
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean isSel, final boolean landEntete, final boolean isLeaf, final int row, final boolean focus) {
        // The superclass call sets the default text, colours and icon first; the lines below
        // override them.
        super.getTreeCellRendererComponent(tree, value, isSel, landEntete, isLeaf, row, focus);
        // Every node in the tree must be a ConditionTreeNode, or this cast fails.
        ConditionTreeNode node = (ConditionTreeNode) value;
        if(node.getCondition() instanceof CompositeConditionNode) {
	        // The bold font is built once from the tree font at 1.2 times its size, so a 12pt tree
	        // font gives 14.4pt, and it is reused for later rows.
	        if (boldFont == null) {
                boldFont = new Font(Font.DIALOG, Font.BOLD,  tree.getFont().getSize());
                boldFont = boldFont.deriveFont(tree.getFont().getSize2D()*1.2f);
            }
            setIcon(null);
	        setFont(boldFont);
	        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
	        // Unselected group titles take a darker shade of the border selection colour, or a
	        // plain JLabel's default colour when PlatformInfo.isPlatform() is true; selected group
	        // titles are black.
	        if(!isSel) {
                if(getBorderSelectionColor() != null) {
                    if(!PlatformInfo.isPlatform()) setForeground(getBorderSelectionColor().darker());
                    else setForeground(new JLabel().getForeground());
                }
            } else setForeground(Color.BLACK);
	        
	        if(node.getCondition() instanceof CompositeConditionNode) setText(((CompositeConditionNode)node.getCondition()).getTitle());
        } else {
            setFont(tree.getFont());
            setIcon(Icons.spinnerIcon.getIcon());
        }
        // Uses the effective state, so the children of a deactivated group are also drawn
        // disabled.
        setEnabled(!node.getCondition().isEffectivelyDeactivated());
        
        
        return this;
    }
    

}
