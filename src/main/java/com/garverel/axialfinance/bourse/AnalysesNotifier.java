/*
 * Broadcasts an "analyses.updated" notice to every registered ActionListener through one shared
 * instance. Listeners are kept in a synchronized list. fireUpdated holds that list's lock for the
 * whole pass, so adds and removes from other threads wait until it ends. Each listener gets its
 * own ActionEvent with id 0. An exception thrown by one listener is printed, and the remaining
 * listeners are still called.
 */
package com.garverel.axialfinance.bourse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* Notifie les listeners de la mise à jour des analyses. */
public class AnalysesNotifier {

    private static AnalysesNotifier INSTANCE = new AnalysesNotifier();

    private final List<ActionListener> listeners = Collections.synchronizedList(new ArrayList<ActionListener>());

    private AnalysesNotifier() {

    }

    public static AnalysesNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public void fireUpdated(Object source) {
        // Looping over a synchronizedList needs a manual lock on the list. Without it, a
        // concurrent add or remove could break the iteration.
        synchronized (listeners) {
            for (ActionListener listener : listeners) {
                try {
                    listener.actionPerformed(new ActionEvent(source, 0, "analyses.updated"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
