package com.garverel.commun.ui.lookandfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JInternalFrame;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Border of the JInternalFrames: a thin grey line, darker on the selected frame, inside a margin
 * that the mouse uses to resize the frame.
 */
class InternalFrameBorder extends AbstractBorder implements UIResource {
    private static final int MARGIN = 3;
    private static final Color SELECTED = new Color(0x707070);
    private static final Color NOT_SELECTED = new Color(0xb0b0b0);

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Components that are not a JInternalFrame are drawn in the unselected colour.
        boolean selected = c instanceof JInternalFrame && ((JInternalFrame) c).isSelected();
        g.setColor(selected ? SELECTED : NOT_SELECTED);
        // drawRect paints width + 1 pixels, so this line falls on the innermost pixel of each
        // 3-pixel inset. With width 100, it runs from x + 2 to x + 97, and the outer two pixels
        // stay free for resizing.
        g.drawRect(x + MARGIN - 1, y + MARGIN - 1, width - 2 * MARGIN + 1, height - 2 * MARGIN + 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The same inset on every side; the Insets passed in are filled and returned, not newly
        // allocated.
        insets.set(MARGIN, MARGIN, MARGIN, MARGIN);
        return insets;
    }
}
