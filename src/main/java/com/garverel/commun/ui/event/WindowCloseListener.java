/*
 * Wraps a callback as a window listener that runs it only when the window has been closed, which
 * comes after disposal, not on the close request.
 */
package com.garverel.commun.ui.event;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est fermée */
public class WindowCloseListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowCloseListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        action.accept(e);
    }
}
