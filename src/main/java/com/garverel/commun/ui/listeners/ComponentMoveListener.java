/*
 * Turns a Consumer into a ComponentListener for the move event alone: the other ComponentAdapter
 * callbacks stay empty, so resizing, showing or hiding runs nothing.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/** Exécute l'action quand le composant est déplacé */
public class ComponentMoveListener extends ComponentAdapter {

    private final Consumer<ComponentEvent> action;

    public ComponentMoveListener(Consumer<ComponentEvent> action) {
        this.action = action;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        action.accept(e);
    }
}
