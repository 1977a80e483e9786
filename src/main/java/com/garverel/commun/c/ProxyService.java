/*
 * Service that opens a TlsTunnel from a local port to a fixed remote proxy and, while the tunnel
 * exists, routes matching socket connections through it as SOCKS. start creates and starts the
 * tunnel, then adds the selector to ProxyRouter; stop stops the tunnel and removes the selector.
 * The service counts as running exactly when a tunnel object exists.
 */
package com.garverel.commun.c;

import com.garverel.commun.b.ServiceBase;
import com.garverel.commun.b.ServiceRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class ProxyService extends ServiceBase {

    private static final String PROXY_HOST = "proxy.vendor.example";
    private static final int PROXY_PORT = 443;
    private static final int LOCAL_PORT = 10091;

    private TlsTunnel tunnel;
    private ProxySelector proxySelector = new ProxySelector() {

        @Override
        public List<Proxy> select(URI uri) {
            // Only socket URIs containing "caltarex" are routed, and only while the tunnel exists.
            if (isRunning() && uri.toString().contains("caltarex") && "socket".equals(uri.getScheme())) {
                // The port is read from the tunnel because it may have bound a higher port than
                // LOCAL_PORT, for example 10092 when 10091 is taken. The SOCKS bytes pass through
                // the tunnel unchanged to the remote proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", tunnel.getLocalPort())));
            }
            // null lets ProxyRouter try its next selector or the JVM default.
            return null;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException ex) {
        }
    };

    public ProxyService() {
        // Registering in the constructor lets ServiceRegistry stop this service at shutdown even
        // when only start is called.
        register();
    }

    @Override
    public String getName() {
        return "Proxy SOCKS sécurisé";
    }

    @Override
    public void register() {
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    public synchronized void start() {
        if (!isRunning()) {
            logger.info("Démarrage du service : " + getName());
            tunnel = new TlsTunnel(PROXY_HOST, PROXY_PORT, LOCAL_PORT);
            try {
                tunnel.start();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            ProxyRouter.getInstance().addSelector(proxySelector);
        }
    }

    @Override
    public synchronized void stop() {
        if (isRunning()) {
            logger.info("Arrêt du service : " + getName());
            try {
                tunnel.stop();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            tunnel = null;
            ProxyRouter.getInstance().removeSelector(proxySelector);
        }
    }

    @Override
    public boolean isRunning() {
        return tunnel != null;
    }

}
