package com.garverel.commun.ui.event;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est ouverte la première fois */
public class WindowOpenedListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowOpenedListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // Called only the first time the window becomes visible.
        action.accept(e);
    }
}
