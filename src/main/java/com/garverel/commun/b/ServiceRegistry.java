package com.garverel.commun.b;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe "singleton" qui garde les services enregistrés afin que l'application puisse les
 * arrêter à sa fermeture. Un service enregistré après l'arrêt général est arrêté immédiatement.
 */
public class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Insertion and the stopped flag are changed under the set's own lock, so register and
     * shutdownAll cannot interleave.
     */
    private final Set<Service> services = Collections.synchronizedSet(new HashSet<Service>());
    private volatile boolean stopped = false;

    private ServiceRegistry() {
        // private constructor - singleton
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Service service) {
        synchronized (services) {
            // After shutdownAll, new services are stopped right away instead of being kept.
            if (!stopped) {
                services.add(service);
            } else {
                // Do not add services after a call to shutdown
                stopService(service);
            }
        }
    }

    public void shutdownAll() {
        synchronized (services) {
            // Iteration is safe here because the synchronized set's lock is held for the whole
            // loop.
            for (Service service : services) {
                stopService(service);
            }
            // Set after stopping, inside the lock, so no register call slips between.
            stopped = true;
        }
    }

    private void stopService(Service service) {
        try {
            // Errors from one service are logged so the others still get stopped.
            service.stop();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Une erreur est survenue lors de l'arrêt du service " + service.getName(), t);
        }
    }

}
