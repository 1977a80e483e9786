package com.garverel.commun.ui.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est en cours de fermeture */
public class WindowClosingListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowClosingListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        action.accept(e);
    }
}
