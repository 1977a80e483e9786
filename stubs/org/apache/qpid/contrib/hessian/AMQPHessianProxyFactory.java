/*
 * Stand-in for qpid-hessian (org.apache.qpid.contrib.hessian), Hessian over AMQP, which no registry
 * serves. Built on the served qpid-common 0.12 transport and Hessian 4.
 * create(api, url) gives a proxy whose calls go to an AMQP 0-10 broker. The url reads
 * amqp://[user:password@]host[:port]/virtualhost/service (port 5672 and guest/guest by default).
 * Each call is a Hessian 2 call sent to exchange amq.direct with the service name as routing key,
 * a reply-to (amq.direct, private queue of the factory) and a correlation id; the reply is the
 * Hessian 2 reply carried by the message with the same correlation id.
 */
package org.apache.qpid.contrib.hessian;

import com.caucho.hessian.client.HessianRuntimeException;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import org.apache.qpid.transport.Connection;
import org.apache.qpid.transport.DeliveryProperties;
import org.apache.qpid.transport.Header;
import org.apache.qpid.transport.MessageAcceptMode;
import org.apache.qpid.transport.MessageAcquireMode;
import org.apache.qpid.transport.MessageCreditUnit;
import org.apache.qpid.transport.MessageProperties;
import org.apache.qpid.transport.MessageTransfer;
import org.apache.qpid.transport.Option;
import org.apache.qpid.transport.ReplyTo;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.SessionException;
import org.apache.qpid.transport.SessionListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AMQPHessianProxyFactory {

    private final SerializerFactory serializerFactory = new SerializerFactory();
    private long readTimeout = -1;

    /** Time to wait for each reply in ms; -1 waits without limit. */
    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public SerializerFactory getSerializerFactory() {
        return serializerFactory;
    }

    public Object create(Class<?> api, String url) throws MalformedURLException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        String[] path = uri.getPath() == null ? new String[0] : uri.getPath().replaceFirst("^/", "").split("/");
        if (!"amqp".equals(uri.getScheme()) || uri.getHost() == null || path.length != 2) {
            throw new MalformedURLException("URL AMQP attendue : amqp://[user:password@]host[:port]/virtualhost/service, pas " + url);
        }
        String[] user = uri.getUserInfo() == null ? new String[] {"guest", "guest"} : uri.getUserInfo().split(":", 2);
        Channel channel = new Channel(uri.getHost(), uri.getPort() < 0 ? 5672 : uri.getPort(), path[0],
                user[0], user.length > 1 ? user[1] : "", path[1]);
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, channel);
    }

    /** The connection of one proxy; it is opened on the first call. */
    private class Channel implements InvocationHandler, SessionListener {

        private final String host;
        private final int port;
        private final String virtualHost;
        private final String user;
        private final String password;
        private final String service;
        private final Map<String, CompletableFuture<byte[]>> pending = new ConcurrentHashMap<String, CompletableFuture<byte[]>>();
        private Connection connection;
        private Session session;
        private String replyQueue;

        Channel(String host, int port, String virtualHost, String user, String password, String service) {
            this.host = host;
            this.port = port;
            this.virtualHost = virtualHost;
            this.user = user;
            this.password = password;
            this.service = service;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "[AMQPHessianProxy " + service + "@" + host + "]";
                }
            }
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            Hessian2Output out = new Hessian2Output(request);
            out.setSerializerFactory(serializerFactory);
            out.call(method.getName(), args);
            out.flush();

            String correlationId = UUID.randomUUID().toString();
            CompletableFuture<byte[]> reply = new CompletableFuture<byte[]>();
            pending.put(correlationId, reply);
            try {
                send(request.toByteArray(), correlationId);
                byte[] body = readTimeout < 0 ? reply.get() : reply.get(readTimeout, TimeUnit.MILLISECONDS);
                Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(body));
                in.setSerializerFactory(serializerFactory);
                return in.readReply(method.getReturnType());
            } catch (ExecutionException e) {
                throw new HessianRuntimeException("Echec de l'appel AMQP à " + service, e.getCause());
            } catch (TimeoutException e) {
                throw new HessianRuntimeException("Pas de réponse de " + service + " en " + readTimeout + " ms", e);
            } finally {
                pending.remove(correlationId);
            }
        }

        private synchronized void send(byte[] body, String correlationId) {
            if (session == null) {
                connection = new Connection();
                connection.connect(host, port, virtualHost, user, password, false);
                session = connection.createSession(0);
                session.setSessionListener(this);
                replyQueue = "hessian-" + UUID.randomUUID();
                session.queueDeclare(replyQueue, null, null, Option.EXCLUSIVE, Option.AUTO_DELETE);
                session.exchangeBind(replyQueue, "amq.direct", replyQueue, null);
                session.messageSubscribe(replyQueue, replyQueue, MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED, null, 0, null);
                session.messageFlow(replyQueue, MessageCreditUnit.BYTE, -1L);
                session.messageFlow(replyQueue, MessageCreditUnit.MESSAGE, -1L);
                session.sync();
            }
            DeliveryProperties delivery = new DeliveryProperties();
            delivery.setRoutingKey(service);
            MessageProperties properties = new MessageProperties();
            properties.setReplyTo(new ReplyTo("amq.direct", replyQueue));
            properties.setCorrelationId(correlationId.getBytes(StandardCharsets.UTF_8));
            properties.setContentType("x-application/hessian");
            session.messageTransfer("amq.direct", MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED,
                    new Header(delivery, properties), body);
        }

        public void message(Session ssn, MessageTransfer xfr) {
            MessageProperties properties = xfr.getHeader() == null ? null : xfr.getHeader().get(MessageProperties.class);
            if (properties != null && properties.getCorrelationId() != null) {
                CompletableFuture<byte[]> reply = pending.get(new String(properties.getCorrelationId(), StandardCharsets.UTF_8));
                if (reply != null) {
                    ByteBuffer buffer = xfr.getBody();
                    byte[] body = new byte[buffer.remaining()];
                    buffer.get(body);
                    reply.complete(body);
                }
            }
            ssn.processed(xfr);
        }

        public void exception(Session ssn, SessionException e) {
            for (CompletableFuture<byte[]> reply : pending.values()) reply.completeExceptionally(e);
        }

        public void closed(Session ssn) {
            synchronized (this) {
                session = null;
            }
            for (CompletableFuture<byte[]> reply : pending.values()) reply.completeExceptionally(new HessianRuntimeException("Session AMQP fermée"));
        }

        public void opened(Session ssn) {
        }

        public void resumed(Session ssn) {
        }
    }
}
