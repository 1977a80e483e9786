/*
 * Wraps a callback as a mouse listener that runs it on a left click whose click count equals the
 * configured one. Other buttons are ignored.
 */
package com.garverel.commun.ui.listener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/** Exécute l'action sur un clic gauche du nombre de clics donné (un par défaut) */
public class ClickListener extends MouseAdapter {

    private final int clickCount;
    private final Consumer<MouseEvent> action;

    public ClickListener(Consumer<MouseEvent> action) {
        this(1, action);
    }

    public ClickListener(int clickCount, Consumer<MouseEvent> action) {
        this.clickCount = clickCount;
        this.action = action;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Swing reports a double click as two events with counts 1 and 2. A listener set for 2
        // therefore runs once, and one set for 1 also fires on the first click.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == clickCount) {
            action.accept(e);
        }
    }
}
