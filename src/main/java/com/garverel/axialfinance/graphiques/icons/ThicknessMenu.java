/*
 * Popup menu with one item per thickness value given, each previewing that thickness in the
 * style's color. Choosing an item sets the thickness on the shared LineStyle, refreshes the button
 * and notifies the listener when one is given. createIcon builds the arrowed preview of the
 * current thickness.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ThicknessMenu extends JPopupMenu {
    private LineStyle style;
    private StyleListener listener;
    private LineStyleLabel button;

    public ThicknessMenu(float[] thicknesses, LineStyle style, StyleListener listener, LineStyleLabel button) {
        this.style = style;
        this.listener = listener;
        this.button = button;

        for (float thickness : thicknesses) {
            // Item icons are 4 pixels narrower than the button's width at the moment the menu is
            // built, and 18 pixels tall, with no arrow.
            JMenuItem menuItem = new JMenuItem(new ThicknessIcon(thickness, style.getColorMono(), false, button.getWidth() - 4, 18));
            menuItem.setIconTextGap(-2);
            menuItem.addActionListener(new ThicknessAction(thickness));
            add(menuItem);
        }
    }

    /**
     * Captures the float value itself, not an index, and stores it on the style as it is.
     */
    private class ThicknessAction implements ActionListener {
        private float thickness;

        private ThicknessAction(float thickness) { this.thickness = thickness; }

        @Override
        public void actionPerformed(ActionEvent event) {
            style.setThickness(thickness);
            button.setStyle(style);
            if (listener != null) {
                listener.styleChanged(style, button);
            }
        }
    }

    public static Icon createIcon(LineStyle style, int width, int height) {
        return new ThicknessIcon(style.getThickness(), style.getColorMono(), true, width, height);
    }
}
