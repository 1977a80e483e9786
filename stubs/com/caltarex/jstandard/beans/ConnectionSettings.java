/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves.
 * Connection settings of a manager: a '|'-separated host list (each "host" or "host:port"), the
 * account, and the options the project sets.
 */
package com.caltarex.jstandard.beans;

public class ConnectionSettings {

    /** Port of the caltaRex servers when a host gives none. */
    public static final int DEFAULT_PORT = 2189;

    private final String host;
    private final String user;
    private final String password;
    private int connectionTimeout = 30000;
    private int flags;
    private String proxyHost;
    private int proxyPort;

    public ConnectionSettings(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    /** The port of the first host of the list, or the default port. */
    public int getPort() {
        String first = host == null ? "" : host.split("\\|")[0];
        int colon = first.lastIndexOf(':');
        return colon > 0 ? Integer.parseInt(first.substring(colon + 1)) : DEFAULT_PORT;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** SOCKS proxy of the connection. It is kept only: the stand-in's WebSocket transport connects directly. */
    public void setProxyInfo(String host, int port, String user, String password) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }
}
