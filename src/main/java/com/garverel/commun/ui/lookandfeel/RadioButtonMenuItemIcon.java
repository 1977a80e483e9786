/*
 * Wraps another Icon and changes only how it paints: the delegate draws on a copy of the Graphics
 * with antialiasing on, while its width and height are reported unchanged.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * The Metal radio-button menu item icon, painted with antialiasing so the round mark is smooth.
 */
class RadioButtonMenuItemIcon implements Icon, UIResource {
    private final Icon delegate;

    RadioButtonMenuItemIcon(Icon delegate) {
        this.delegate = delegate;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Painting on a copy keeps the antialiasing hint off the caller's Graphics, and the
        // finally block disposes of the copy even when the delegate throws.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            delegate.paintIcon(c, g2d, x, y);
        } finally {
            g2d.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return delegate.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return delegate.getIconHeight();
    }
}
