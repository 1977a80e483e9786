/*
 * Wraps a single callback as a full component listener, so a resize, a move, a show and a hide all
 * run the same action. The action can call getID on the event to tell which of the four it
 * received.
 */
package com.garverel.commun.ui.events;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.function.Consumer;

/** Exécute la même action pour tout événement du composant (déplacé, redimensionné, montré, caché) */
public class ComponentEventAdapter implements ComponentListener {

    private final Consumer<ComponentEvent> action;

    public ComponentEventAdapter(Consumer<ComponentEvent> action) {
        this.action = action;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        action.accept(e);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        action.accept(e);
    }

    @Override
    public void componentShown(ComponentEvent e) {
        action.accept(e);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        action.accept(e);
    }
}
