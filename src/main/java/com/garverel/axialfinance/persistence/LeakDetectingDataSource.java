/*
 * Wraps another DataSource and refuses a thread a second connection while its previous one is
 * still open. getConnection records a Throwable per thread in openConnectionTraces and returns a
 * dynamic proxy whose close removes that record. A second request from the same thread fails with
 * an SQLException whose cause carries the stack trace of the earlier opening. Log-writer and
 * login-timeout calls pass straight to the wrapped source.
 */
package com.garverel.axialfinance.persistence;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Une source qui détecte si une  connexion n'a été fermée (et libérée) avant d'être re-demandée sur le même thread. Attention cela  suppose que la
 * transaction est close proprement en fermant les connexions. Pas question de garder une connexion ouverte en attendant la prochaine transaction.
 *
 */
public class LeakDetectingDataSource implements DataSource {

    /**
     * One entry per thread that holds an open connection; synchronized because threads add and
     * remove their own entries concurrently.
     */
    private Map<Thread, Throwable> openConnectionTraces = Collections.synchronizedMap(new HashMap<Thread, Throwable>());
    private DataSource dataSource;

    public LeakDetectingDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Marked before the connection is obtained; the mark is cleared if the underlying
        // getConnection fails.
        markConnectionOpen();
        try {
            return wrapConnection(dataSource.getConnection());
        } catch (SQLException | RuntimeException e) {
            openConnectionTraces.remove(Thread.currentThread());
            throw e;
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        markConnectionOpen();
        try {
            return wrapConnection(dataSource.getConnection(username, password));
        } catch (SQLException | RuntimeException e) {
            openConnectionTraces.remove(Thread.currentThread());
            throw e;
        }
    }

    private Connection wrapConnection(final Connection connection) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // close removes the entry of the calling thread, not of the thread that opened the
                // connection, so a connection must be closed on its own thread to clear the mark.
                // Every call, close included, is then forwarded.
                if (method.getName().equals("close")) {
                    openConnectionTraces.remove(Thread.currentThread());
                }
                try {
                    return method.invoke(connection, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping the reflective exception lets callers see the original
                    // SQLException or runtime exception.
                    throw e.getCause();
                }
            }
        });
    }

    private void markConnectionOpen() throws SQLException {
        Thread currentThread = Thread.currentThread();
        // The stored Throwable was created at the first opening, so its stack trace shows where
        // the unclosed connection came from.
        if (openConnectionTraces.containsKey(currentThread)) {
            String msg = "Le thread '" + currentThread.getName() + "' a tenté d'ouvrir une nouvelle connexion avant d'avoir refermé la précédente";
            throw new SQLException(msg, openConnectionTraces.get(currentThread));
        } else {
            Throwable stackTrace = new Throwable("Trace de la première ouverture de la connexion par le thread '" + currentThread.getName() + "'");
            openConnectionTraces.put(currentThread, stackTrace);
        }
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    @Override
    public Object unwrap(Class iface) {
        // Returns the wrapped source whatever interface is asked for, and isWrapperFor below
        // answers true for any interface.
        return dataSource;
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        return true;
    }

    @Override
    public Logger getParentLogger() {
        return null;
    }
}
