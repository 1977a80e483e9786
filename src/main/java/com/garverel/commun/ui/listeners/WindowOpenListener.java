/*
 * Runs the Consumer only on windowDeiconified, so it does not fire when the window is first shown;
 * windowOpened keeps the empty WindowAdapter callback.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est rouverte après iconification */
public class WindowOpenListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowOpenListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
        action.accept(e);
    }
}
