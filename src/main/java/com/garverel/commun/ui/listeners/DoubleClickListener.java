package com.garverel.commun.ui.listeners;

import com.garverel.commun.ui.listener.ClickListener;

import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/** Exécute l'action sur un double clic gauche, ou sur le nombre de clics donné */
public class DoubleClickListener extends ClickListener {

    public DoubleClickListener(Consumer<MouseEvent> action) {
        super(2, action);
    }

    public DoubleClickListener(int clickCount, Consumer<MouseEvent> action) {
        super(clickCount, action);
    }
}
