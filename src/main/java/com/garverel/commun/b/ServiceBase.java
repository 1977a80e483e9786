package com.garverel.commun.b;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServiceBase implements Service {

    protected Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Not synchronized; listeners should be added before the service can notify from another
     * thread.
     */
    private Set<ServiceListener> listeners = new LinkedHashSet<>();

    public void addListener(ServiceListener listener) {
        listeners.add(listener);
    }    
    
    protected void notifyListeners() {
        for (ServiceListener listener: listeners) {
            // A failing listener is logged so the remaining listeners are still called.
            try {
                listener.onServiceEvent();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Une erreur est survenue lors de la notification d'un listener de service", t);
            }
        }
    }

    /**
     * Nom du service, pour les journaux et les noms de threads. Chaque service le donne sous l'un
     * des noms suivants ; à défaut, c'est le nom de sa classe.
     */
    @Override
    public String getName() {
        return getTaskName();
    }

    public String getTaskName() {
        return getTitle();
    }

    public String getTitle() {
        return getLabel();
    }

    public String getLabel() {
        return getDefaultName();
    }

    public String getDefaultName() {
        return getClass().getSimpleName();
    }

    /**
     * Enregistre le service, pour qu'il soit arrêté avec les autres à la fin du programme, et le
     * démarre.
     */
    public void startService() {
        register();
        start();
    }
}
