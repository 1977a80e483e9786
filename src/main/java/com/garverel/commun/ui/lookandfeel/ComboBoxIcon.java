/*
 * Paints a 10x5 filled triangle pointing down, in the component's foreground color. A selected
 * JMenu uses the menu selection foreground instead, so the arrow stays visible on the highlight.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.UIManager;

/**
 * Down-pointing arrow icon, drawn in the component's foreground color.
 */
public class ComboBoxIcon implements Icon, Serializable {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Shifts the origin to the icon position so the path can use coordinates relative to the
        // icon; the reverse shift at the end restores it.
        g.translate(x, y);
        g.setColor(c.getForeground());
        if (c instanceof JMenu && ((JMenu) c).isSelected()) {
            g.setColor(UIManager.getColor("Menu.selectionForeground"));
        }
        GeneralPath p = new GeneralPath();
        // The vertices sit half a pixel outside the box, at (-0.5, 0), (5, 5.5) and (10.5, 0), so
        // the filled edges reach the border pixels.
        p.moveTo(-0.5, 0.0);
        p.lineTo(getIconWidth() / 2f, getIconHeight() + 0.5);
        p.lineTo(getIconWidth() + 0.5, 0.0);
        ((Graphics2D) g).fill(p);
        g.translate(-x, -y);
    }

    @Override
    public int getIconWidth() {
        return 10;
    }

    @Override
    public int getIconHeight() {
        return 5;
    }
}
