/*
 * Stand-in for the Teledata MDG servers: the request server (HTTP, the stubs' MDGObject protocol)
 * answers history, times and sales, dividend and notation requests from CSV tables of its folder,
 * and the push server (WebSocket, the stubs' PushSession protocol) logs sessions in and plays the
 * rows of push.csv, paced in time and in a loop, to the subscribers of their notation.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.Channel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MdgServer implements AutoCloseable {

    private static final Logger log = Logger.getLogger(MdgServer.class.getName());

    private final Path folder;
    private final Properties users = new Properties();
    private final HttpServer http;
    private final WebSocketServer push;
    /** Subscribed request paths of each logged-in push client. */
    private final Map<Channel, Set<String>> sessions = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> tradeCounts = new ConcurrentHashMap<>();
    private final Thread player;

    /**
     * Folder: users.properties (user=password; without it any account logs in);
     * notations.csv (ID_NOTATION;ID_INSTRUMENT;ISIN;CODE_MARKET); tables with a header line of
     * attribute names, rows filtered by the request's DATETIME_TZ_START_RANGE/END_RANGE on their
     * first column (yyyy-MM-dd or seconds since the epoch): history_list/<ID_NOTATION>_<CODE_RESOLUTION>.csv,
     * times_and_sales_list/<ID_NOTATION>.csv, dividend_list/<ID_NOTATION>.csv; and push.csv
     * ("pause_ms;ID_NOTATION;price|quote|order_book_list;row;ATTRIBUTE=value;..."). A pushed price
     * row is stamped DATETIME_PRICE now and numbered NUMBER_PRICES.
     */
    public MdgServer(Path folder) throws Exception {
        this.folder = folder;
        Files.createDirectories(folder);
        if (Files.exists(folder.resolve("users.properties"))) {
            try (var in = Files.newBufferedReader(folder.resolve("users.properties"))) {
                users.load(in);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/mdg/", this::request);
        http.start();
        push = new WebSocketServer(this::pushed, sessions::remove);
        List<String[]> lines = new ArrayList<>();
        if (Files.exists(folder.resolve("push.csv"))) {
            for (String line : Files.readAllLines(folder.resolve("push.csv"), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) lines.add(line.split(";"));
            }
        }
        player = new Thread(() -> play(lines), "standins-mdg-push");
        player.setDaemon(true);
        if (!lines.isEmpty()) player.start();
        System.setProperty("mdg.MDG_URL", getRequestUrl());
        System.setProperty("mdg.PUSH_URL", push.getUrl());
        log.info("Serveurs MDG démarrés : requêtes " + getRequestUrl() + ", push " + push.getUrl() + " sur " + folder);
    }

    public String getRequestUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/mdg/";
    }

    /**
     * With no users.properties every account is let in, unlike the real MDG servers, which check
     * the user and password.
     */
    private boolean allowed(String user, String password) {
        return users.isEmpty() || password != null && password.equals(users.getProperty(String.valueOf(user)));
    }

    /** GET /mdg/<name>?<parameters>: the MDG answer, status line, attribute names, rows. */
    private void request(HttpExchange exchange) throws IOException {
        StringBuilder answer = new StringBuilder();
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] account = auth != null && auth.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 3) : new String[0];
            String name = exchange.getRequestURI().getPath().substring("/mdg/".length());
            Map<String, String> params = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String p : query == null ? new String[0] : query.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) params.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
            if (account.length < 3 ? !users.isEmpty() : !allowed(account[1], account[2])) {
                answer.append("401\tAccès refusé\n");
            } else {
                table(name, params, answer);
            }
        } catch (RuntimeException e) {
            log.log(Level.WARNING, "Requête MDG non traitée", e);
            answer.setLength(0);
            answer.append("500\t").append(e).append('\n');
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void table(String name, Map<String, String> params, StringBuilder answer) {
        String notation = params.get("ID_NOTATION");
        if (notation == null && params.containsKey("ISIN")) notation = notation(params.get("ISIN"), params.get("CODE_MARKET"));
        if (notation == null) {
            answer.append("404\tInstrument inconnu\n");
            return;
        }
        if (name.equals("prices/quote") || name.equals("general/notation_list")) {
            // the notation itself: row 0 names it, the list row 1 gives its instrument
            String instrument = "";
            for (String[] row : rows(folder.resolve("notations.csv"))) {
                if (row[0].equals(notation)) instrument = row[1];
            }
            answer.append("0\tOK\nID_NOTATION\tID_INSTRUMENT\n").append(notation).append("\t\n\t").append(instrument).append('\n');
            return;
        }
        String simpleName = name.substring(name.lastIndexOf('/') + 1);
        Path file = folder.resolve(simpleName).resolve(notation + (simpleName.equals("history_list") ? "_" + params.get("CODE_RESOLUTION") : "") + ".csv");
        if (!Files.exists(file)) {
            answer.append("0\tOK\n\n\n");
            return;
        }
        List<String[]> rows = rows(file);
        String start = params.get("DATETIME_TZ_START_RANGE");
        String end = params.get("DATETIME_TZ_END_RANGE");
        answer.append("0\tOK\n").append(String.join("\t", rows.get(0))).append("\n\n");
        for (String[] row : rows.subList(1, rows.size())) {
            String day = row[0].contains("-") ? row[0] : java.time.Instant.ofEpochSecond((long) Double.parseDouble(row[0]))
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
            if (start != null && day.compareTo(start) < 0 || end != null && day.compareTo(end) > 0) continue;
            answer.append(String.join("\t", row)).append('\n');
        }
    }

    /** The notation of an ISIN on one of the markets asked (FR,BE,...), or null. */
    private String notation(String isin, String markets) {
        for (String[] row : rows(folder.resolve("notations.csv"))) {
            if (row.length > 3 && row[2].equals(isin) && (markets == null || List.of(markets.split(",")).contains(row[3]))) return row[0];
        }
        return null;
    }

    private static List<String[]> rows(Path file) {
        List<String[]> rows = new ArrayList<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split(";", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** LOGIN, SUBSCRIBE and UNSUBSCRIBE of a push client. */
    private void pushed(Channel client, Object message) {
        if (!(message instanceof String)) return;
        String[] fields = ((String) message).split("\t");
        if ("LOGIN".equals(fields[0])) {
            Map<String, String> login = new LinkedHashMap<>();
            for (String f : fields) {
                int eq = f.indexOf('=');
                if (eq > 0) login.put(f.substring(0, eq), f.substring(eq + 1));
            }
            if (allowed(login.get("USER"), login.get("PASSWORD"))) {
                sessions.put(client, ConcurrentHashMap.newKeySet());
                WebSocketServer.send(client, "STATE\t2\tOPEN");
            } else {
                WebSocketServer.send(client, "STATE\t9\tIdentifiant ou mot de passe incorrect");
            }
        } else if (sessions.containsKey(client) && fields.length > 1) {
            if ("SUBSCRIBE".equals(fields[0])) sessions.get(client).add(fields[1]);
            else if ("UNSUBSCRIBE".equals(fields[0])) sessions.get(client).remove(fields[1]);
        }
    }

    private void play(List<String[]> lines) {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                for (String[] line : lines) {
                    Thread.sleep(Long.parseLong(line[0].trim()));
                    String notation = line[1].trim();
                    String kind = line[2].trim();
                    StringBuilder row = new StringBuilder("1\t").append(line[3].trim()).append("\tID_NOTATION=").append(notation);
                    for (int i = 4; i < line.length; i++) row.append('\t').append(line[i].trim());
                    if ("price".equals(kind)) {
                        row.append("\tDATETIME_PRICE=").append(String.format(java.util.Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0))
                                .append("\tNUMBER_PRICES=").append(tradeCounts.computeIfAbsent(notation, k -> new AtomicLong()).incrementAndGet());
                    }
                    for (Map.Entry<Channel, Set<String>> session : sessions.entrySet()) {
                        for (String path : session.getValue()) {
                            if (path.startsWith("prices/" + kind + "?") && path.endsWith("&ID_NOTATION=" + notation)) {
                                WebSocketServer.send(session.getKey(), "DATA\t" + path + "\n" + row);
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log.log(Level.WARNING, "Lecture de push.csv interrompue", e);
        }
    }

    @Override
    public void close() {
        player.interrupt();
        push.close();
        http.stop(0);
    }
}
