/*
 * Runs the Consumer only on windowGainedFocus, which reaches it when it is added to a Window with
 * addWindowFocusListener; every other WindowAdapter callback stays empty.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre prend le focus */
public class WindowFocusListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowFocusListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        action.accept(e);
    }
}
