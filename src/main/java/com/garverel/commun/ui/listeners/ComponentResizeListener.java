/*
 * Turns a Consumer into a ComponentListener for the resize event alone; the event is passed on
 * unchanged, and moves, shows and hides fall to the empty ComponentAdapter callbacks.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/** Exécute l'action quand le composant est redimensionné */
public class ComponentResizeListener extends ComponentAdapter {

    private final Consumer<ComponentEvent> action;

    public ComponentResizeListener(Consumer<ComponentEvent> action) {
        this.action = action;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        action.accept(e);
    }
}
