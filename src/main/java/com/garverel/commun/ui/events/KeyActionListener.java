package com.garverel.commun.ui.events;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/**
 * Exécute l'action à l'appui d'une touche : toute touche, une touche donnée quels que soient les
 * modificateurs, ou une touche avec exactement les modificateurs donnés (masques de
 * InputEvent, par exemple CTRL_MASK | SHIFT_MASK).
 */
public class KeyActionListener extends KeyAdapter {

    /**
     * Sentinel meaning "any" for both the key code and the modifiers.
     */
    private static final int ANY = -1;

    private final int modifiers;
    private final int keyCode;
    private final Consumer<KeyEvent> action;

    public KeyActionListener(Consumer<KeyEvent> action) {
        this(ANY, ANY, action);
    }

    public KeyActionListener(int keyCode, Consumer<KeyEvent> action) {
        this(ANY, keyCode, action);
    }

    public KeyActionListener(int modifiers, int keyCode, Consumer<KeyEvent> action) {
        this.modifiers = modifiers;
        this.keyCode = keyCode;
        this.action = action;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void keyPressed(KeyEvent e) {
        // Modifiers must match exactly: a listener for CTRL_MASK does not fire on Ctrl+Shift, and
        // a mask of 0 means no modifier at all.
        if ((keyCode == ANY || e.getKeyCode() == keyCode) && (modifiers == ANY || e.getModifiers() == modifiers)) {
            action.accept(e);
        }
    }
}
