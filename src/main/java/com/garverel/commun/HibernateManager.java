/*
 * Keeps named Hibernate session factories in one shared instance and builds the "default" factory
 * lazily on its first lookup. That build reads hibernate.cfg.xml, then replaces the connection
 * url, username and password with the matching system properties when they are set. getSession
 * hands out the factory's current session and throws when no factory exists under the name.
 * destroy closes and removes every factory.
 */
package com.garverel.commun;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateManager {

    private static final HibernateManager INSTANCE = new HibernateManager();
    public static final String DEFAULT = "default";
    private final Map<String, SessionFactory> factories = new HashMap<String, SessionFactory>(1);
    private boolean initialized;
    private final Logger log = Logger.getLogger(getClass().getName());

    private HibernateManager() {
    }

    public static HibernateManager getInstance() {
        return INSTANCE;
    }

    private void init() {
        try {
            // The flag is set before building, so a failed configuration is not retried: after a
            // HibernateException the default factory stays absent, getSessionFactory returns null
            // and getSession throws.
            initialized = true;
            Configuration configuration = new Configuration();
            configuration.configure("hibernate.cfg.xml");
            if (System.getProperty("hibernate.connection.url") != null) {
                configuration.setProperty("hibernate.connection.url", System.getProperty("hibernate.connection.url"));
            }
            if (System.getProperty("hibernate.connection.username") != null) {
                configuration.setProperty("hibernate.connection.username", System.getProperty("hibernate.connection.username"));
            }
            if (System.getProperty("hibernate.connection.password") != null) {
                configuration.setProperty("hibernate.connection.password", System.getProperty("hibernate.connection.password"));
            }
            addFactory(DEFAULT, configuration);
        } catch (HibernateException e) {
            log.log(Level.SEVERE, "Erreur de configuration Hibernate", e);
        }
    }

    public void addFactory(final String name, final Configuration configuration) {
        // A second call with the same name replaces the earlier map entry.
        factories.put(name, configuration.buildSessionFactory());
    }

    public SessionFactory getSessionFactory() {
        return getSessionFactory(DEFAULT);
    }

    public SessionFactory getSessionFactory(final String name) {
        // Lazy init runs only for the default name, at most once, and is skipped when a default
        // factory was already registered through addFactory.
        if (!initialized && DEFAULT.equals(name) && !factories.containsKey(DEFAULT)) {
            init();
        }
        return factories.get(name);
    }

    public Session getSession() {
        return getSession(DEFAULT);
    }

    public Session getSession(final String name) {
        SessionFactory factory = getSessionFactory(name);
        if (factory == null) {
            throw new IllegalArgumentException("Factory Hibernate " + name + " non initialisée");
        }
        return factory.getCurrentSession();
    }

    public void destroy() {
        // Removing through the iterator empties the map without a ConcurrentModificationException;
        // once init has run, later default lookups do not rebuild the factory.
        for (Iterator<SessionFactory> it = factories.values().iterator(); it.hasNext();) {
            SessionFactory factory = it.next();
            factory.close();
            it.remove();
        }
    }
}
