package com.garverel.commun.b;

/**
 * Interface que doit implémenter l'application pour contrôler les services d'une application.
 */
public interface Service {

    /**
     * Used in log messages and thread names.
     */
    String getName();

    /**
     * Adds the service to ServiceRegistry so shutdownAll stops it.
     */
    void register();
    void start();

    /**
     * Arrête le service.
     */
    void stop();

    boolean isRunning();

}
