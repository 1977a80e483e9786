/*
 * A ProxySelector that chains others. Creating the single instance installs it as the JVM default
 * and keeps the previous default as the fallback. select asks the added selectors in the order
 * they were added and returns the first non-null list; connection failures are ignored.
 */
package com.garverel.commun.c;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProxyRouter extends ProxySelector {

    private static final ProxyRouter INSTANCE = new ProxyRouter();

    private Set<ProxySelector> selectors = new LinkedHashSet<>();
    private ProxySelector defaultSelector;

    public static ProxyRouter getInstance() {
        return INSTANCE;
    }

    private ProxyRouter() {
        // The old default is read before the replacement, so the fallback is never this router
        // itself.
        defaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(this);
    }

    public void addSelector(ProxySelector selector) {
        selectors.add(selector);
    }

    public void removeSelector(ProxySelector selector) {
        selectors.remove(selector);
    }

    @Override
    public List<Proxy> select(URI uri) {
        for (ProxySelector selector: selectors) {
            List<Proxy> proxies = selector.select(uri);
            if (proxies != null) {
                return proxies;
            }
        }
        return defaultSelector.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
