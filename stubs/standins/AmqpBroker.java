/*
 * Stand-in for the vendor's AMQP 0-10 streaming server: runs Apache Qpid Broker-J in-process
 * (virtual host "test", PLAIN over plain TCP on localhost), with the vendor's side beside it: a
 * publisher that plays the program's own quote and trade messages from messages.csv on amq.topic
 * under <stockId>.<topic>, and the recap service that answers on the reply-to exchange with the
 * day's recap of the stock, computed from what was played.
 */
package standins;

import com.garverel.streaming.qpid.QuoteMessage;
import com.garverel.streaming.qpid.RecapMessage;
import com.garverel.streaming.qpid.StreamingMessage;
import com.garverel.streaming.qpid.TradeMessage;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.qpid.server.SystemLauncher;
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
import org.apache.qpid.transport.Struct;

public class AmqpBroker implements AutoCloseable {

    private static final Logger log = Logger.getLogger(AmqpBroker.class.getName());

    private final SystemLauncher broker = new SystemLauncher();
    private final Map<Long, RecapMessage> recaps = new ConcurrentHashMap<>();
    private final Connection connection = new Connection();
    private final Session session;
    private final Thread player;
    private final int port;
    private final Path work;

    /**
     * Folder: users.properties (user=password, default guest=guest) and messages.csv, one message a
     * line, played in a loop: "pause_ms;stockId;TRADE;price;volume",
     * "pause_ms;stockId;QUOTE;bid;bidVolume;ask;askVolume" or "pause_ms;stockId;CLOSE;previousClose"
     * (the previous close, given to the recap only).
     */
    public AmqpBroker(Path folder) throws Exception {
        Files.createDirectories(folder);
        Properties users = new Properties();
        if (Files.exists(folder.resolve("users.properties"))) {
            try (var in = Files.newBufferedReader(folder.resolve("users.properties"))) {
                users.load(in);
            }
        }
        if (users.isEmpty()) users.setProperty("guest", "guest");
        StringBuilder userList = new StringBuilder();
        for (String user : users.stringPropertyNames()) {
            userList.append(userList.length() > 0 ? "," : "").append("{\"name\":\"").append(user)
                    .append("\",\"type\":\"managed\",\"password\":\"").append(users.getProperty(user)).append("\"}");
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        work = Files.createTempDirectory("standins-amqp");
        Path config = work.resolve("config.json");
        Files.writeString(config, "{\"name\":\"standins\",\"modelVersion\":\"8.0\","
                + "\"authenticationproviders\":[{\"name\":\"plain\",\"type\":\"Plain\",\"secureOnlyMechanisms\":[],\"users\":[" + userList + "]}],"
                + "\"ports\":[{\"name\":\"AMQP\",\"port\":" + port + ",\"bindingAddress\":\"127.0.0.1\",\"protocols\":[\"AMQP_0_10\"],"
                + "\"authenticationProvider\":\"plain\",\"virtualhostaliases\":[{\"name\":\"nameAlias\",\"type\":\"nameAlias\"}]}],"
                + "\"virtualhostnodes\":[{\"name\":\"test\",\"type\":\"Memory\",\"virtualHostInitialConfiguration\":\"{\\\"type\\\":\\\"Memory\\\"}\"}]}",
                StandardCharsets.UTF_8);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("type", "Memory");
        attributes.put("initialConfigurationLocation", config.toString());
        attributes.put("startupLoggedToSystemOut", false);
        attributes.put("context", Map.of("qpid.work_dir", work.toString(), "QPID_WORK", work.toString()));
        broker.startup(attributes);
        System.setProperty("amqp.host", "localhost");
        System.setProperty("amqp.port", String.valueOf(port));

        // the vendor's side: one session that publishes and answers the recap requests
        String user = users.stringPropertyNames().iterator().next();
        connection.connect("localhost", port, "test", user, users.getProperty(user), false);
        session = connection.createSession(0);
        session.setSessionListener(new RecapService());
        session.queueDeclare("recap-service", null, null, Option.AUTO_DELETE);
        session.exchangeBind("recap-service", "amq.direct", "recap-service", null);
        session.messageSubscribe("recap-service", "recap-service", MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED, null, 0, null);
        session.messageFlow("recap-service", MessageCreditUnit.BYTE, -1L);
        session.messageFlow("recap-service", MessageCreditUnit.MESSAGE, -1L);
        session.sync();

        List<String> lines = new ArrayList<>();
        if (Files.exists(folder.resolve("messages.csv"))) {
            for (String line : Files.readAllLines(folder.resolve("messages.csv"), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) lines.add(line.trim());
            }
        }
        player = new Thread(() -> play(lines), "standins-amqp-publisher");
        player.setDaemon(true);
        if (!lines.isEmpty()) player.start();
        log.info("Serveur AMQP 0-10 (Qpid Broker-J) démarré sur localhost:" + port + ", hôte virtuel test, " + lines.size() + " messages à diffuser");
    }

    private void play(List<String> lines) {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                for (String line : lines) {
                    String[] f = line.split(";");
                    Thread.sleep(Long.parseLong(f[0].trim()));
                    RecapMessage recap = recap(Long.parseLong(f[1].trim()));
                    // the recap and the stream stay in step: a recap never counts a message not yet sent
                    synchronized (recap) {
                        StreamingMessage message = toMessage(recap, f[2].trim(), f);
                        if (message != null) {
                            synchronized (session) {
                                message.send(session);
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log.log(Level.WARNING, "Diffusion AMQP interrompue", e);
        }
    }

    private RecapMessage recap(long stockId) {
        return recaps.computeIfAbsent(stockId, id -> {
            RecapMessage r = new RecapMessage();
            r.setStockId(id);
            r.setCumulativeVolume(0);
            r.setTodayMoney(0);
            return r;
        });
    }

    /** The message of one line, stamped now; the stock's recap takes it in. */
    private static StreamingMessage toMessage(RecapMessage recap, String type, String[] f) {
        Date now = new Date();
        long stockId = recap.getStockId();
        if ("CLOSE".equals(type)) {
            recap.setPreviousClose(Double.parseDouble(f[3]));
            return null;
        }
        if ("TRADE".equals(type)) {
            TradeMessage trade = new TradeMessage();
            trade.setStockId(stockId);
            trade.setDate(now);
            trade.setPrice(Double.parseDouble(f[3]));
            trade.setVolume(Long.parseLong(f[4].trim()));
            traded(recap, trade.getPrice(), trade.getVolume(), now);
            return trade;
        }
        QuoteMessage quote = new QuoteMessage();
        quote.setStockId(stockId);
        quote.setBidPrice(Double.parseDouble(f[3]));
        quote.setBidVolume(Long.parseLong(f[4].trim()));
        quote.setAskPrice(Double.parseDouble(f[5]));
        quote.setAskVolume(Long.parseLong(f[6].trim()));
        quote.setBidTime(now);
        quote.setAskTime(now);
        recap.setBid(quote.getBidPrice());
        recap.setAsk(quote.getAskPrice());
        // the program takes a quote's bid for a trade of one unit
        traded(recap, quote.getBidPrice(), 1, now);
        return quote;
    }

    private static void traded(RecapMessage recap, double price, long volume, Date time) {
        if (Double.isNaN(recap.getOpen())) recap.setOpen(price);
        recap.setHigh(Double.isNaN(recap.getHigh()) ? price : Math.max(recap.getHigh(), price));
        recap.setLow(Double.isNaN(recap.getLow()) ? price : Math.min(recap.getLow(), price));
        recap.setLast(price);
        recap.setLastTime(time);
        recap.setLastVolume(volume);
        recap.setCumulativeVolume(recap.getCumulativeVolume() + volume);
        recap.setTodayMoney(recap.getTodayMoney() + price * volume);
    }

    /** Answers a request (body: the stock id) on its reply-to exchange, under <stockId>.RECAP. */
    private class RecapService implements SessionListener {

        public void message(Session ssn, MessageTransfer xfr) {
            try {
                long stockId = Long.parseLong(new String(xfr.getBodyBytes(), StandardCharsets.UTF_8).trim());
                MessageProperties props = xfr.getHeader().get(MessageProperties.class);
                ReplyTo replyTo = props == null ? null : props.getReplyTo();
                RecapMessage recap = recaps.get(stockId);
                if (replyTo == null || recap == null) return;
                DeliveryProperties delivery = new DeliveryProperties();
                delivery.setDiscardUnroutable(true);
                delivery.setRoutingKey(stockId + ".RECAP");
                synchronized (recap) {
                    byte[] body = serialize(recap);
                    synchronized (session) {
                        session.messageTransfer(replyTo.getExchange(), MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED,
                                new Header(new Struct[] {delivery}), body);
                    }
                }
            } catch (RuntimeException | IOException e) {
                log.log(Level.WARNING, "Demande de récapitulatif illisible", e);
            } finally {
                ssn.processed(xfr);
            }
        }

        public void opened(Session s) {
        }

        public void resumed(Session s) {
        }

        public void exception(Session s, SessionException e) {
            log.log(Level.WARNING, "Session AMQP du service de récapitulatif", e);
        }

        public void closed(Session s) {
        }
    }

    private static byte[] serialize(Object message) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(message);
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        player.interrupt();
        try {
            connection.close();
        } catch (RuntimeException e) {
            log.log(Level.FINE, "Fermeture de la connexion AMQP", e);
        }
        broker.shutdown();
        try (var files = Files.walk(work)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            log.log(Level.FINE, "Dossier de travail du serveur AMQP", e);
        }
    }
}
