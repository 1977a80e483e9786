package com.garverel.axialfinance.commons;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Tâche qui peut être lancée de façon asynchrone et qui peut remonter un avancement
 */
public abstract class ListenableTask implements Runnable {

    /**
     * Not synchronized; listeners should be added or removed before run, since events fire from
     * the worker thread.
     */
    protected final Collection<Listener> listeners = new ArrayList<>();

    @Override
    public final void run() {
        onStart();
        new Thread(this::execute).start();
    }

    /**
     * Méthode appelée pour signaler le début de la tâche
     */
    protected void onStart() {
        // On ne fait rien
    }

    /**
     * Méthode qui effectue les traitements de la tâche
     */
    protected abstract void execute();

    /**
     * Signale un évènement de progression de la tâche
     */
    protected void fireEvent(ProgressEvent event) {
        for (Listener l : listeners) {
            l.onData(event);
        }
    }

    /**
     * Signale une progression de la tâche
     *
     * @param current valeur courante
     * @param total   valeur totale
     */
    protected void fireProgress(int current, int total) {
        ProgressEvent evt = new ProgressEvent();
        evt.setCurrent(current);
        evt.setTotal(total);
        fireEvent(evt);
    }

    /**
     * Ajoute un listener qui réagit quand la tâche progresse
     */
    public void addListener(Listener l) {
        listeners.add(l);
    }

    /**
     * Supprime le listener
     */
    public void removeListener(Listener l) {
        listeners.remove(l);
    }
}
