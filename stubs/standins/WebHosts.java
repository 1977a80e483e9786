/*
 * Stand-in for the web hosts the program downloads from (quote, trade and rate servers, data files,
 * sync storage, the support server, the update sites): one local proxy, set as the JVM's
 * http(s).proxyHost, which answers every host from the files of its folder. HTTPS and ws:// come
 * as CONNECT tunnels, ending on a local TLS server whose certificate, made at start, covers the
 * hosts and is the JVM's trust store.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class WebHosts implements AutoCloseable {

    private static final Logger logger = Logger.getLogger(WebHosts.class.getName());

    /** The hosts the program names; the folders of the data folder are added to the certificate. */
    private static final String[] HOSTS = { "quotes.example", "quotes.provider.example", "quotes.vendor.example",
            "quotefeed.abcbourse.com", "query1.finance.yahoo.com", "data.vendor.example", "data.market-hours.example",
            "storage.example", "data.example", "support.vendor.example", "update.northwind.example",
            "commodities.vendor.example", "quotes-relay.example", "www.vendor.example" };
    private static final String PASSWORD = "changeit";

    private final Path folder;
    private final QuoteFiles quotes;
    private final HttpServer server;
    private final SSLContext context;
    private final ServerSocket proxy;
    private final Path trustStore;
    private final Map<String, InetSocketAddress> routes = new ConcurrentHashMap<>();
    private final Map<String, String> savedSettings = new LinkedHashMap<>();
    private final SSLContext savedContext;
    private int reports;

    private WebHosts(Path folder) throws Exception {
        this.folder = folder;
        Files.createDirectories(folder);
        quotes = new QuoteFiles(folder);
        trustStore = Files.createTempFile("standins-web", ".p12");
        trustStore.toFile().deleteOnExit();
        context = makeCertificate();
        InetAddress local = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(local, 0), 0);
        server.createContext("/", this::answer);
        server.start();
        proxy = new ServerSocket(0, 50, local);
        Thread accept = new Thread(this::acceptProxied, "web-hosts proxy");
        accept.setDaemon(true);
        accept.start();

        String port = String.valueOf(proxy.getLocalPort());
        set("http.proxyHost", local.getHostAddress());
        set("http.proxyPort", port);
        set("https.proxyHost", local.getHostAddress());
        set("https.proxyPort", port);
        set("javax.net.ssl.trustStore", trustStore.toString());
        set("javax.net.ssl.trustStorePassword", PASSWORD);
        set("javax.net.ssl.trustStoreType", "PKCS12");
        // the problem report's connectivity checks and lookup stay on this machine
        if (System.getProperty("issue.report.hosts") == null)
            set("issue.report.hosts", local.getHostAddress() + ":" + port);
        if (System.getProperty("issue.report.lookup") == null)
            set("issue.report.lookup", local.getHostAddress());
        // the default SSL context may already exist, made before the trust store was set
        savedContext = SSLContext.getDefault();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Starts the stand-in on the folder (created if missing) and points this JVM at it. */
    public static WebHosts start(Path folder) throws IOException {
        try {
            return new WebHosts(folder);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void set(String key, String value) {
        savedSettings.putIfAbsent(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    /** The settings for another JVM (e.g. a program started as its own process) to reach the stand-in. */
    public List<String> jvmOptions() {
        List<String> options = new ArrayList<>();
        for (String key : savedSettings.keySet())
            options.add("-D" + key + "=" + System.getProperty(key));
        return options;
    }

    /** Sends the tunnels and plain requests for a host to another local server (e.g. a feed's WebSocket). */
    public void route(String host, InetSocketAddress target) {
        routes.put(host.toLowerCase(Locale.ROOT), target);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public Path getFolder() {
        return folder;
    }

    /** A key pair made with the JDK's keytool, whose certificate names the hosts; it is also the trust store. */
    private SSLContext makeCertificate() throws Exception {
        TreeSet<String> hosts = new TreeSet<>(List.of(HOSTS));
        try (var entries = Files.list(folder)) {
            entries.filter(Files::isDirectory).map(p -> p.getFileName().toString()).filter(n -> n.matches("[\\w-]+(\\.[\\w-]+)+")).forEach(hosts::add);
        }
        StringBuilder names = new StringBuilder();
        for (String host : hosts)
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        Files.delete(trustStore);
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "web-hosts",
                "-keyalg", "RSA", "-validity", "30", "-dname", "CN=" + HOSTS[0], "-ext", names.toString())
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trustStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Unlike the JDK's default trust, which holds the usual public certificate authorities,
        // these trust managers hold only the one key pair made above. So the context set as the
        // JVM default trusts just this self-signed certificate, which keytool made valid for
        // thirty days.
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    // ---- the proxy: CONNECT opens a tunnel, a plain request goes on to the HTTP server

    private void acceptProxied() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread thread = new Thread(() -> proxied(client), "web-hosts connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void proxied(Socket client) {
        try {
            Socket socket = client;
            String head = readHead(socket.getInputStream());
            String[] request = head.split("\r\n", 2)[0].split(" ");
            String scheme = "http";
            String authority = null;
            if ("CONNECT".equals(request[0])) {
                authority = request[1].toLowerCase(Locale.ROOT);
                String host = authority.substring(0, authority.lastIndexOf(':'));
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                if (routes.containsKey(host) && !authority.endsWith(":443")) {
                    forward(client, routes.get(host), "");
                    return;
                }
                if (authority.endsWith(":443")) {
                    // the tunnel's TLS ends here, with the certificate of the hosts
                    SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, host, 443, true);
                    tls.setUseClientMode(false);
                    socket = tls;
                    scheme = "https";
                    authority = host;
                    if (routes.containsKey(host)) {
                        forward(tls, routes.get(host), "");
                        return;
                    }
                }
                head = readHead(socket.getInputStream());
                request = head.split("\r\n", 2)[0].split(" ");
            } else if (request.length > 1 && request[1].contains("://")) {
                String host = String.valueOf(URI.create(request[1]).getHost()).toLowerCase(Locale.ROOT);
                if (routes.containsKey(host)) {
                    forward(client, routes.get(host), head);
                    return;
                }
            }
            if (request.length < 3) {
                client.close();
                return;
            }
            // One request a connection, named by its whole URI: the HTTP server then also takes
            // paths starting with // (as the updaters and the library import send them).
            String target = request[1];
            if (!target.contains("://")) {
                if (authority == null)
                    authority = head.replaceAll("(?is).*\r\nHost:\\s*([^\r\n]*).*", "$1");
                target = scheme + "://" + authority + target;
            }
            StringBuilder rewritten = new StringBuilder(request[0] + " " + target + " " + request[2] + "\r\n");
            String[] lines = head.split("\r\n");
            for (int i = 1; i < lines.length; i++)
                if (!lines[i].toLowerCase(Locale.ROOT).matches("(proxy-)?connection:.*|keep-alive:.*|\\s*"))
                    rewritten.append(lines[i]).append("\r\n");
            forward(socket, server.getAddress(), rewritten.append("Connection: close\r\n\r\n").toString());
        } catch (IOException | RuntimeException e) {
            try {
                client.close();
            } catch (IOException closed) {
                // already closed
            }
        }
    }

    /** The head of a request, up to its empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0;) {
            last = last << 8 | c;
            head.write(c);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    /** Sends the head then the rest of the connection to a local server, and its answer back. */
    private static void forward(Socket client, InetSocketAddress target, String head) throws IOException {
        Socket upstream = new Socket(target.getAddress(), target.getPort());
        upstream.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
        pump(client.getInputStream(), upstream.getOutputStream(), upstream);
        pump(upstream.getInputStream(), client.getOutputStream(), client);
    }

    private static void pump(InputStream in, OutputStream out, Socket closing) {
        Thread thread = new Thread(() -> {
            try (Socket socket = closing) {
                in.transferTo(out);
            } catch (IOException e) {
                // the other side closed
            }
        }, "web-hosts tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- the hosts

    private void answer(HttpExchange exchange) throws IOException {
        try {
            // the proxy names every request by its whole URI
            URI uri = exchange.getRequestURI();
            String host = String.valueOf(uri.getHost()).toLowerCase(Locale.ROOT);
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            String method = exchange.getRequestMethod();
            logger.fine(method + " " + uri);
            if (host.equals("quotefeed.abcbourse.com")) {
                send(exchange, abcBourse(path, query));
            } else if (host.startsWith("quotes.") && path.endsWith("/trades")) {
                send(exchange, quotes.trades(query.get("date"), query.get("stockId"), query.get("isin")));
            } else if (host.startsWith("quotes.") && path.endsWith("quotes")) {
                List<QuoteFiles.Bar> bars = quotes.bars(query.get("stockId"), query.get("isin"), query.get("plisin"));
                if (bars != null)
                    bars = QuoteFiles.between(bars, "1".equals(query.get("type")), query.get("start"), query.get("end"));
                // the GarveRel providers ask for format=binary, the tick-file stream does not
                send(exchange, bars == null ? null : query.containsKey("format") ? QuoteFiles.garveRel(bars) : QuoteFiles.tickFile(bars));
            } else if (host.equals("query1.finance.yahoo.com") && path.startsWith("/v8/finance/chart/")) {
                send(exchange, rate(path.substring("/v8/finance/chart/".length()).replace("=X", "")));
            } else if (host.equals("support.vendor.example") && path.equals("/action/issueReport") && "POST".equals(method)) {
                storeReport(exchange);
                send(exchange, new byte[0]);
            } else if (host.equals("storage.example") && "POST".equals(method)) {
                Map<String, byte[]> form = parts(exchange);
                Path file = file(host, path);
                if (file == null || !form.containsKey("syncdata")) {
                    send(exchange, null);
                } else {
                    Files.createDirectories(file.getParent());
                    Files.write(file, form.get("syncdata"));
                    exchange.getResponseHeaders().add("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
                    send(exchange, new byte[0]);
                }
            } else {
                sendFile(exchange, file(host, path));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Requête non servie: " + exchange.getRequestURI(), e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(pair.substring(0, equals), java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** &lt;folder&gt;/&lt;host&gt;/&lt;path&gt;, null outside the folder. */
    private Path file(String host, String path) {
        Path file = folder.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(folder.resolve(host)) && !host.contains("/") && !host.startsWith(".") ? file : null;
    }

    /** A file as it lies in the folder, with the headers the updaters and caches read. */
    private static void sendFile(HttpExchange exchange, Path file) throws Exception {
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body))
            md5.append(String.format("%02x", b));
        exchange.getResponseHeaders().add("Content-MD5-hex", md5.toString());
        exchange.getResponseHeaders().add("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
        if (file.getFileName().toString().endsWith(".json"))
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            send(exchange, body);
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /** ABC Bourse pages: one symbol's days, a market's days, or one symbol's minutes of a session. */
    private byte[] abcBourse(String path, Map<String, String> query) throws IOException {
        QuoteFiles.AbcStream stream = new QuoteFiles.AbcStream();
        if (path.endsWith("/GetMarketQuote2.aspx")) {
            String market = query.getOrDefault("market", "");
            Path list = folder.resolve("markets").resolve(market + ".txt");
            if (!market.matches("\\w+") || !Files.isRegularFile(list))
                return null;
            for (String symbol : Files.readAllLines(list, StandardCharsets.UTF_8)) {
                symbol = symbol.trim();
                List<QuoteFiles.Bar> bars = symbol.isEmpty() ? null : quotes.bars(symbol, symbol.substring(0, symbol.length() - 1));
                if (bars != null)
                    for (QuoteFiles.Bar bar : QuoteFiles.between(bars, false, query.get("from"), query.get("to")))
                        stream.write(symbol, bar);
            }
            return stream.finish();
        }
        String symbol = query.getOrDefault("symbol", "");
        List<QuoteFiles.Bar> bars = symbol.isEmpty() ? null : quotes.bars(symbol, symbol.substring(0, symbol.length() - 1));
        if (bars == null)
            return null;
        if (path.endsWith("/GetSymbolQuote2.aspx")) {
            for (QuoteFiles.Bar bar : QuoteFiles.between(bars, false, query.get("from"), query.get("to")))
                stream.write(null, bar);
        } else if (path.endsWith("/GetIntraday1min2.aspx")) {
            java.time.LocalDate day = QuoteFiles.abcSessionDay(Integer.parseInt(query.getOrDefault("offset", "0")));
            for (QuoteFiles.Bar bar : bars)
                if (QuoteFiles.onParisDay(bar, day))
                    stream.write(null, bar);
        } else {
            return null;
        }
        return stream.finish();
    }

    /** The chart JSON of a currency pair (e.g. EURUSD) from exchange-rates.csv, lines "EURUSD,1.0850". */
    private byte[] rate(String pair) throws IOException {
        Path rates = folder.resolve("exchange-rates.csv");
        if (!Files.isRegularFile(rates))
            return null;
        for (String line : Files.readAllLines(rates, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s*[,;]\\s*");
            if (fields.length == 2 && fields[0].equalsIgnoreCase(pair)) {
                double rate = Double.parseDouble(fields[1]);
                // Unlike Yahoo's chart endpoint, which also answers timestamps and open, high, low
                // and volume series, this answer holds only the pair's symbol and one close. It
                // ignores every query parameter, such as range and interval.
                return ("{\"chart\":{\"result\":[{\"meta\":{\"symbol\":\"" + fields[0] + "=X\"},\"indicators\":{\"quote\":[{\"close\":["
                        + rate + "]}]}}],\"error\":null}}").getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Keeps each problem report in support.vendor.example/reports/&lt;n&gt;/, one file a form field. */
    private void storeReport(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = parts(exchange);
        Path reportsFolder = folder.resolve("support.vendor.example").resolve("reports");
        Path report;
        synchronized (this) {
            do {
                report = reportsFolder.resolve(String.valueOf(++reports));
            } while (Files.exists(report));
            Files.createDirectories(report);
        }
        for (Map.Entry<String, byte[]> part : form.entrySet())
            if (part.getKey().matches("[\\w.-]+") && !part.getKey().startsWith("."))
                Files.write(report.resolve(part.getKey()), part.getValue());
    }

    /** The fields of a multipart/form-data body by name, files included. */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (at < 0)
            return parts;
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0];
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd)
                continue;
            name += "name=\"".length();
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(part.substring(name, part.indexOf('"', name)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    @Override
    public void close() {
        for (Map.Entry<String, String> setting : savedSettings.entrySet()) {
            if (setting.getValue() == null)
                System.clearProperty(setting.getKey());
            else
                System.setProperty(setting.getKey(), setting.getValue());
        }
        SSLContext.setDefault(savedContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedContext.getSocketFactory());
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }
}
