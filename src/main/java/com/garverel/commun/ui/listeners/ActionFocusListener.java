package com.garverel.commun.ui.listeners;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Consumer;

/** Exécute l'action quand le composant perd le focus (validation d'un champ saisi) */
public class ActionFocusListener extends FocusAdapter {

    private final Consumer<FocusEvent> action;

    public ActionFocusListener(Consumer<FocusEvent> action) {
        this.action = action;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Also called on a temporary loss of focus, such as when another window is activated.
        action.accept(e);
    }
}
