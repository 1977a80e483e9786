/*
 * Runs the Consumer only on windowIconified, once it is registered through addWindowListener;
 * deiconify, close and focus changes fall to the empty WindowAdapter callbacks.
 */
package com.garverel.commun.ui.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

/** Exécute l'action quand la fenêtre est iconifiée */
public class WindowIconifyListener extends WindowAdapter {

    private final Consumer<WindowEvent> action;

    public WindowIconifyListener(Consumer<WindowEvent> action) {
        this.action = action;
    }

    @Override
    public void windowIconified(WindowEvent e) {
        action.accept(e);
    }
}
