/*
 * Wraps a callback as a window listener that runs it each time the window becomes the active
 * window, not only the first time.
 */
package com.garverel.commun.ui.events;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est activée */
public class WindowActivateListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowActivateListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        action.accept(e);
    }
}
