/*
 * While a mouse button is held on the installed component, a repeating Swing timer resends the
 * last press or drag event to every hold listener every 50 ms. install registers the binder as
 * both mouse and motion listener. Press starts the timer, and release or uninstall stops it and
 * clears the event.
 */
package com.garverel.axialfinance.graphiques.timecursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Liaison des &#233;couteurs du curseur temporel : tant qu'un bouton de la
 * souris reste enfonc&#233; sur le composant, r&#233;p&#232;te le dernier
 * &#233;v&#232;nement souris aux {@link MouseHoldListener}.
 */
public class TimeCursorBinder extends MouseAdapter implements ActionListener {

    /** Intervalle de r&#233;p&#233;tition, en millisecondes. */
    private static final int HOLD_DELAY = 50;

    /**
     * A copy-on-write list lets a listener add or remove listeners during a dispatch without
     * breaking the loop.
     */
    private final List<MouseHoldListener> holdListeners = new CopyOnWriteArrayList<>();

    private final Timer holdTimer;

    /** Dernier appui ou glissement, null quand aucun bouton n'est enfonc&#233;. */
    private MouseEvent lastEvent;

    public TimeCursorBinder() {
        // A Swing timer repeats by default and fires on the event thread, the same thread as the
        // mouse callbacks.
        holdTimer = new Timer(HOLD_DELAY, this);
    }

    public void install(JComponent c) {
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }

    public void uninstall(JComponent c) {
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
        holdTimer.stop();
        lastEvent = null;
    }

    public void addMouseHoldListener(MouseHoldListener listener) {
        holdListeners.add(listener);
    }

    public void removeMouseHoldListener(MouseHoldListener listener) {
        holdListeners.remove(listener);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        lastEvent = e;
        // restart resets the delay, so the first repeat comes 50 ms after the press even if the
        // timer was already running.
        holdTimer.restart();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag only replaces the event after a press was seen here, so a drag with no recorded
        // press never starts repeats.
        if (lastEvent != null) {
            lastEvent = e;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        holdTimer.stop();
        lastEvent = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The local copy keeps one event for the whole loop even if a listener's work triggers a
        // release that clears the field.
        MouseEvent event = lastEvent;
        if (event != null) {
            for (MouseHoldListener listener : holdListeners) {
                listener.mouseHold(event);
            }
        }
    }
}
