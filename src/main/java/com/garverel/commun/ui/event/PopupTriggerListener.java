package com.garverel.commun.ui.event;

import com.garverel.commun.ui.listeners.ContextMenuMouseListener;

import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/** Exécute l'action sur le geste d'ouverture d'un menu contextuel */
public class PopupTriggerListener extends ContextMenuMouseListener {

    public PopupTriggerListener(Consumer<MouseEvent> action) {
        super(action);
    }
}
