/*
 * Builds Swing buttons that never prefer less than 75 by 25 pixels: every factory here ends in
 * applyMinimumSize, directly or through createButton, and the close variant adds a localized label
 * and a CloseWindowAction listener built around the owning window.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;

public class Buttons {

    public static final int MIN_BUTTON_WIDTH = 75;
    public static final int MIN_BUTTON_HEIGHT = 25;

    /**
     * Bouton avec dimensions standards.
     */
    public static JButton createButton(String text) {
        JButton button = new JButton(text);
        applyMinimumSize(button);
        return button;
    }

    /**
     * Goes through createButton so the tooltip button gets the same sizing as a plain one.
     */
    public static JButton createButtonWithTooltip(String text, String tooltip) {
        JButton button = createButton(text);
        button.setToolTipText(tooltip);
        return button;
    }

    public static JButton createIconButton(Icon icon, String tooltip) {
        JButton button = new JButton(icon);
        button.setToolTipText(tooltip);
        applyMinimumSize(button);
        return button;
    }

    /**
     * Bouton fermer, branche automatiquement sur la fermeture de la fenetre.
     */
    public static JButton createCloseButton(Window owner) {
        JButton button = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        button.addActionListener(new CloseWindowAction(owner));
        return button;
    }

    /**
     * Raises each dimension of the preferred size on its own: a preferred 60x20 becomes 75x25,
     * while 120x20 becomes 120x25. The result is stored with setPreferredSize, so the button keeps
     * this size even if its text or icon changes later; call this again after such a change.
     */
    public static void applyMinimumSize(AbstractButton button) {
        button.setOpaque(false);
        button.setMinimumSize(new Dimension(MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT));
        Dimension modifiedSize = button.getPreferredSize();
        if (modifiedSize.getWidth() < MIN_BUTTON_WIDTH) {
            modifiedSize.setSize(MIN_BUTTON_WIDTH, modifiedSize.getHeight());
        }
        if (modifiedSize.getHeight() < MIN_BUTTON_HEIGHT) {
            modifiedSize.setSize(modifiedSize.getWidth(), MIN_BUTTON_HEIGHT);
        }
        button.setPreferredSize(modifiedSize);
    }

}
