/*
 * Popup menu holding a single item that embeds a color chooser preset to the style's mono color.
 * Each change in the chooser's selection model writes the color into the shared LineStyle,
 * refreshes the owning button, and then notifies the listener when one is given.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.ui.SimpleColorChooser;

import java.awt.BorderLayout;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ColorMenu extends JPopupMenu {
    private JColorChooser chooser = new SimpleColorChooser();

    public ColorMenu(LineStyle style, StyleListener listener, LineStyleLabel button) {
        super();

        chooser.setColor(style.getColorMono());
        add(createChooserItem());

        chooser.getSelectionModel().addChangeListener(e -> {
            style.setColorMono(chooser.getColor());

            button.setStyle(style);
            if (listener != null) {
                listener.styleChanged(style, button);
            }
        });
    }

    private JMenuItem createChooserItem() {
        JMenuItem menuItem = new JMenuItem();
        menuItem.setLayout(new BorderLayout());
        menuItem.setFocusable(false);
        menuItem.setBorderPainted(false);
        // Disabled so the item itself never fires an action, while the embedded chooser still
        // takes input.
        menuItem.setEnabled(false);
        menuItem.setPreferredSize(chooser.getPreferredSize());
        menuItem.add(chooser);

        return menuItem;
    }
}
