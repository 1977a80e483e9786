/*
 * Wraps a callback as a component listener that runs it only when the component becomes visible.
 * Moves, resizes and hiding are ignored.
 */
package com.garverel.commun.ui.listener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

/** Exécute l'action quand le composant est montré */
public class ComponentShowListener extends ComponentAdapter {

    private final Consumer<ComponentEvent> action;

    public ComponentShowListener(Consumer<ComponentEvent> action) {
        this.action = action;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        action.accept(e);
    }
}
