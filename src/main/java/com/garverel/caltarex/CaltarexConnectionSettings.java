package com.garverel.caltarex;

import com.caltarex.jstandard.beans.ConnectionSettings;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Initializes the SOCKS proxy information of caltaRex connection settings.
 */
public class CaltarexConnectionSettings {

    /**
     * Initialize the proxy information of a ConnectionSettings.
     *
     * @param cs The connection settings to initialize.
     */
    public static void initProxyInfo(ConnectionSettings cs) {
        // Without a default selector there is no way to learn a proxy, so the settings are left
        // unchanged.
        ProxySelector defSelector = ProxySelector.getDefault();
        if (defSelector == null) {
            return;
        }
        // Only the first host of the list is checked; later hosts are assumed to use the same
        // proxy.
        String hostname = getFirstHost(cs);
        Proxy proxy = getProxy(hostname);
        // Only SOCKS proxies are copied into the settings; an HTTP or DIRECT entry leaves them
        // untouched.
        if (proxy != null && proxy.type() == java.net.Proxy.Type.SOCKS) {
            // For a SOCKS proxy the address is expected to be an InetSocketAddress; another
            // address type throws ClassCastException.
            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
            PasswordAuthentication pw = Authenticator.requestPasswordAuthentication(
                    proxyAddress.getHostString(),
                    null,
                    proxyAddress.getPort(),
                    "SOCKS5",
                    "SOCKS Authentication",
                    "socket");
            // A missing answer from the authenticator gives empty credentials rather than null.
            String username = (pw != null && pw.getUserName() != null) ? pw.getUserName() : "";
            String password = (pw != null && pw.getPassword() != null) ? new String(pw.getPassword()) : "";
            cs.setProxyInfo(proxyAddress.getHostString(), proxyAddress.getPort(), username, password);
        }
    }

    /**
     * Retrieve the first hostname from the '|'-separated host list of a
     * ConnectionSettings.
     *
     * @param cs Settings of connection
     * @return the first hostname of the list.
     */
    private static String getFirstHost(ConnectionSettings cs) {
        String hostname = cs.getHost();
        // With "a|b|c" the result is "a"; a host with no '|' is returned whole.
        if (hostname.contains("|")) {
            hostname = hostname.substring(0, hostname.indexOf('|'));
        }
        return hostname;
    }

    /**
     * Retrieve a Proxy for a hostname.
     *
     * @param hostname hostname to test
     * @return Proxy, or null if none
     */
    private static Proxy getProxy(String hostname) {
        List<Proxy> proxy;
        try {
            // The "socket" scheme is the one ProxySelector uses to return SOCKS entries for raw
            // sockets.
            proxy = ProxySelector.getDefault().select(new URI("socket://" + hostname));
        } catch (URISyntaxException ex) {
            // A hostname that cannot form a URI turns into an unchecked exception.
            throw new RuntimeException(ex);
        }
        // Only the first proposed proxy is used.
        if (proxy != null && !proxy.isEmpty()) {
            return proxy.get(0);
        }
        return null;
    }

}
