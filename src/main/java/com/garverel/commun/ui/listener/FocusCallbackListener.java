/*
 * Wraps a callback as a focus listener that runs it only when the component gains focus. Focus
 * loss is ignored.
 */
package com.garverel.commun.ui.listener;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Consumer;

/** Exécute l'action quand le composant prend le focus */
public class FocusCallbackListener extends FocusAdapter {

    private final Consumer<FocusEvent> action;

    public FocusCallbackListener(Consumer<FocusEvent> action) {
        this.action = action;
    }

    @Override
    public void focusGained(FocusEvent e) {
        action.accept(e);
    }
}
