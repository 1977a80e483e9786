package com.garverel.commun.ui.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Exécute l'action sur le geste d'ouverture d'un menu contextuel, qui selon le système arrive à
 * l'appui ou au relâchement du bouton.
 */
public class ContextMenuMouseListener extends MouseAdapter {

    private final Consumer<MouseEvent> action;

    public ContextMenuMouseListener(Consumer<MouseEvent> action) {
        this.action = action;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Tested on both press and release because the platform decides which of the two carries
        // the gesture.
        if (e.isPopupTrigger()) {
            action.accept(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            action.accept(e);
        }
    }
}
