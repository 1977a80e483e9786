/*
 * Popup menu with one item per entry of LineStyle.DASH_STYLES, each showing that pattern in the
 * style's color. Choosing an item stores its index as the style's dash, refreshes the button and
 * notifies the listener when one is given. createIcon builds the arrowed preview that DashButton
 * shows.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DashMenu extends JPopupMenu {
    private LineStyle style;
    private StyleListener listener;
    private LineStyleLabel button;

    public DashMenu(LineStyle style, StyleListener listener, LineStyleLabel button) {
        this.style = style;
        this.listener = listener;
        this.button = button;

        for (int i = 0; i < LineStyle.DASH_STYLES.length; i++) {
            float[] dashes = LineStyle.DASH_STYLES[i];

            // Item icons are 4 pixels narrower than the button's width at the moment the menu is
            // built, and 18 pixels tall.
            JMenuItem item = new JMenuItem(new DashIcon(dashes, style.getColorMono(), false, button.getWidth() - 4, 18));
            item.setIconTextGap(-2);
            item.addActionListener(new DashAction(i));
            add(item);
        }
    }

    /**
     * Holds the position in DASH_STYLES, so each item writes back the index it was built from.
     */
    private class DashAction implements ActionListener {
        private int index;

        private DashAction(int index) {
            this.index = index;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            style.setDashStyle(index);
            button.setStyle(style);
            if (listener != null) {
                listener.styleChanged(style, button);
            }
        }
    }

    public static Icon createIcon(LineStyle style, int width, int height) {
        return new DashIcon(style.getDash(), style.getColorMono(), true, width, height);
    }
}
