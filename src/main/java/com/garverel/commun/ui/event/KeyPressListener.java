package com.garverel.commun.ui.event;

import com.garverel.commun.ui.events.KeyActionListener;

import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/** Exécute l'action à l'appui de la touche donnée */
public class KeyPressListener extends KeyActionListener {

    public KeyPressListener(int keyCode, Consumer<KeyEvent> action) {
        // Matches the key whatever the modifiers.
        super(keyCode, action);
    }
}
