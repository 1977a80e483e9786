/*
 * Bound to windowLostFocus, so it must be registered with addWindowFocusListener, since a listener
 * added through addWindowListener receives no focus callbacks.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre perd le focus */
public class WindowFocusLostListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowFocusLostListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        action.accept(e);
    }
}
