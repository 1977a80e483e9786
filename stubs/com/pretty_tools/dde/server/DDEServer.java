/*
 * Stand-in for JavaDDE (com.pretty_tools.dde), a Windows-only JNI library that no registry serves.
 * A plain stand-in of the DDE host: a service that can be started and stopped. No DDE client can
 * reach it outside Windows, so no conversation is ever opened and the callbacks below are never
 * called; notifying the clients of a running server reaches none.
 */
package com.pretty_tools.dde.server;

import com.pretty_tools.dde.DDEException;

public abstract class DDEServer {

    private final String service;
    private boolean running;

    protected DDEServer(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public synchronized void start() throws DDEException {
        if (running) throw new DDEException("Le service DDE " + service + " est déjà démarré");
        running = true;
    }

    public synchronized void stop() throws DDEException {
        if (!running) throw new DDEException("Le service DDE " + service + " n'est pas démarré");
        running = false;
    }

    public synchronized void notifyClients(String topic, String item) throws DDEException {
        if (!running) throw new DDEException("Le service DDE " + service + " n'est pas démarré");
    }

    protected abstract boolean isTopicSupported(String topic);

    protected abstract boolean isItemSupported(String topic, String item, int format);

    protected abstract void onConnected(String service, long conversation);

    protected abstract void onDisconnected(long conversation);

    protected abstract boolean onAdvise(String topic, String item, int format, long conversation);

    protected abstract void onStopAdvise(String topic, String item, int format, long conversation);

    protected abstract byte[] onRequest(String topic, String item, int format, long conversation);
}
