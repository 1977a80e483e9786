/*
 * Base for services that run runTask repeatedly on a private one-thread daemon executor. Each
 * instance registers itself with ServiceRegistry in its constructor, so register does nothing.
 * start and stop are synchronized and guarded by running, so a repeated call is ignored.
 */
package com.garverel.commun.b;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public abstract class ScheduledService extends ServiceBase {

    protected volatile boolean running;

    private ScheduledExecutorService executor;

    protected ScheduledService() {
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public void register() {
        // Already registered
    }

    @Override
    public synchronized void start() {
        if (!running) {
            logger.info("Démarrage du service : " + getName());
            running = true;
            // Threads get names like "Service Deadlock Hunter - pool-1-thread-1" and are daemons,
            // so they never keep the JVM alive.
            executor = Executors.newScheduledThreadPool(1, r -> {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                if (getName() != null) {
                    t.setName("Service " + getName() + " - " + t.getName());
                }
                t.setDaemon(true);
                return t;
            });
            Runnable runnable = () -> {
                // Every Throwable is caught because an exception escaping a scheduleWithFixedDelay
                // task would cancel all later runs.
                try {
                    runTask();
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, "Une erreur est survenue pendant l'exécution du service " + getName(), ex);
                }
            };
            // The delay counts from the end of one run to the start of the next, so with the
            // defaults the first run starts 1 s after start and each later one 5 s after the
            // previous ends; runs never overlap.
            executor.scheduleWithFixedDelay(runnable, getInitialDelayMillis(), getPeriodMillis(), TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            logger.info("Arrêt du service : " + getName());
            running = false;
            // shutdown lets a run in progress finish but starts no further runs.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    protected abstract void runTask() throws Exception;
    
    public int getInitialDelayMillis() {
        return 1000;
    }
    
    public int getPeriodMillis() {
        // 5 seconds
        return 5000;
    }

}
