/*
 * Base for services whose runTask runs once on its own new thread. start sets running and a fresh
 * one-count latch before the thread begins. Whatever the outcome, the thread then counts the latch
 * down, clears running and notifies listeners, so awaitCompletion and isRunning follow the end of
 * the run. stop does nothing; the thread ends only when runTask returns.
 */
package com.garverel.commun.b;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

public abstract class ThreadService extends ServiceBase {

    protected volatile boolean running;

    private CountDownLatch doneLatch;

    @Override
    public void register() {
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public void start() {
        if (!running) {
            logger.info("Démarrage du service : " + getName());
            doneLatch = new CountDownLatch(1);
            running = true;
            new Thread("service: " + getName()) {
                @Override
                public void run() {
                    // Qualified call: inside the thread, getName() would be Thread.getName()
                    String name = ThreadService.this.getName();
                    try {
                        ThreadService.this.runTask();
                        logger.info("Fin du service : " + name);
                    } catch (Throwable t) {
                        logger.log(Level.WARNING, "Erreur pendant l'exécution du service: " + name, t);
                    } finally {
                        doneLatch.countDown();
                        // Listeners are notified after running is cleared, so they see isRunning
                        // return false.
                        running = false;
                        notifyListeners();
                    }
                }
            }.start();
        }
    }

    /**
     * For stopping, we just let the thread run down.
     */
    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public abstract void runTask() throws Exception;
    
    public void awaitCompletion() throws InterruptedException {
        // With no latch, start was never called and this returns at once.
        if (doneLatch != null) {
            doneLatch.await();
        }
    }

}
