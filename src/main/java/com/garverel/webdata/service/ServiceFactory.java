/*
 * Builds Hessian client proxies for the remote service interfaces, one shared factory instance.
 * Each proxy targets the remoting root followed by the interface's simple name. The root comes
 * from the "remoting.root" system property if set, else from a default. setRemotingRoot only
 * affects proxies created afterwards.
 */
package com.garverel.webdata.service;

import com.caucho.hessian.client.HessianProxyFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceFactory {

    private static ServiceFactory instance = new ServiceFactory();

    private static final String DEFAULT_REMOTING_ROOT = "http://data.webservices.example/services/";
    public static final String REMOTING_PROPERTY_KEY = "remoting.root";

    /**
     * Evaluated once, when the static instance is built at class initialisation, so a system
     * property set later has no effect; use setRemotingRoot then.
     */
    private String remotingRoot = getDefaultRemotingRoot();
    private Logger log = Logger.getLogger(getClass().getName());

    public static synchronized ServiceFactory getInstance() {
        return instance;
    }

    public <T> T create(Class<T> cls) {
        HessianProxyFactory factory = new HessianProxyFactory();
        // Timeouts are in milliseconds: 120 s to read a reply, 15 s to connect.
        factory.setReadTimeout(120000);
        factory.setConnectTimeout(15000);
        try {
            return (T) factory.create(cls, getEndpoint(cls));
        }
        catch (Exception e) {
            // Failures are logged and turned into a null return, so callers must check for null.
            log.log(Level.SEVERE, "Impossible de créer le proxy du service " + cls, e);
            return null;
        }
    }

    public String getRemotingRoot() {
        return remotingRoot;
    }

    public void setRemotingRoot(String remotingRoot) {
        this.remotingRoot = remotingRoot;
    }

    private String getDefaultRemotingRoot() {
        if (System.getProperties().containsKey(REMOTING_PROPERTY_KEY))
            return System.getProperty(REMOTING_PROPERTY_KEY);
        return DEFAULT_REMOTING_ROOT;
    }

    private String getEndpoint(Class cls) {
        String root = getRemotingRoot();
        if (!root.endsWith("/"))
            root += "/";
        return root + cls.getSimpleName();
    }
}
