package com.garverel.axialfinance.persistence;

import com.caucho.hessian.server.HessianSkeleton;
import com.garverel.webdata.service.ServiceFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The vendor's Hessian web services as the tests answer them, served on this machine, with the
 * program's ServiceFactory pointed at them.
 */
final class LocalServices implements AutoCloseable {

    private final HttpServer server;
    private final String previousRoot;

    LocalServices() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        previousRoot = ServiceFactory.getInstance().getRemotingRoot();
        ServiceFactory.getInstance().setRemotingRoot("http://localhost:" + server.getAddress().getPort() + "/services");
    }

    /** Answers the service's calls at its endpoint, &lt;root&gt;/&lt;interface name&gt;. */
    <T> void serve(Class<T> api, T implementation) {
        HessianSkeleton skeleton = new HessianSkeleton(implementation, api);
        server.createContext("/services/" + api.getSimpleName(), exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                skeleton.invoke(exchange.getRequestBody(), body);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
    }

    @Override
    public void close() {
        ServiceFactory.getInstance().setRemotingRoot(previousRoot);
        server.stop(0);
    }
}
