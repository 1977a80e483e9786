package com.garverel.commun.ui.event;

import com.garverel.commun.ui.listener.ClickListener;

import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/** Exécute l'action sur le nombre de clics gauches donné */
public class MultiClickListener extends ClickListener {

    public MultiClickListener(int clickCount, Consumer<MouseEvent> action) {
        // Left button only, and only an exact click count.
        super(clickCount, action);
    }
}
