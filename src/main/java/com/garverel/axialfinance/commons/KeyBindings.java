package com.garverel.axialfinance.commons;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Conteneur d'un écran qui accepte des raccourcis clavier : une touche est liée à une commande,
 * et la commande à l'action qui l'exécute.
 */
public interface KeyBindings {

    /**
     * The command links the two bindings: a key reaches an action only when both name the same
     * command.
     */
    void bindKey(KeyStroke keyStroke, Object command);

    void bindAction(Object command, Action action);

    /** Same as bindKey, under the name some screens use */
    default void putKey(KeyStroke keyStroke, String command) {
        bindKey(keyStroke, command);
    }

    /** Same as bindAction, under the name some screens use */
    default void putAction(String command, Action action) {
        bindAction(command, action);
    }
}
