/*
 * Stand-in for the caltaRex feed server in WebSocket mode: speaks the protocol of the stubs' client
 * (com.caltarex.jstandard.managers.dbc: DbcService calls from the client, listener calls back, each
 * a Hessian call raw-deflated as HessianCodec writes it). It logs clients in, plays quote updates
 * and order book changes from its folder to the subscribers of their symbol, paced in time and in a
 * loop, and answers daily history from files and tick history from the trades played so far.
 */
package standins;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBarRequest;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.managers.dbc.DbcConnectionEvent;
import com.caltarex.jstandard.managers.dbc.DbcQuote;
import com.caltarex.jstandard.managers.dbc.DbcService;
import com.garverel.hessian.websocket.HessianCodec;
import com.garverel.streaming.caltarex.LRTType;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CaltaRexServer implements AutoCloseable {

    private static final Logger log = Logger.getLogger(CaltaRexServer.class.getName());

    private final Path folder;
    private final Properties users = new Properties();
    private final WebSocketServer server;
    private final Map<Channel, Side> sides = new ConcurrentHashMap<>();
    private final Map<String, Set<Side>> quoteSubscribers = new ConcurrentHashMap<>();
    private final Map<String, Set<Side>> depthSubscribers = new ConcurrentHashMap<>();
    /** The trades played, by symbol: the day's tick history. */
    private final Map<String, List<HistoricalTickRecord>> trades = new ConcurrentHashMap<>();
    private final Map<String, double[]> days = new ConcurrentHashMap<>();
    private final List<Thread> players = new ArrayList<>();

    /**
     * Folder: users.properties (user=password; without it any account logs in), ticks.csv
     * ("pause_ms;symbol;last;size;bid;bid_size;ask;ask_size;previous_close", empty cells left out),
     * depth.csv ("pause_ms;symbol;ADD|UPDATE|DELETE;level;A|B;price;volume", level 1, 2, ...) and
     * history/<symbol>.csv ("yyyy-MM-dd;open;high;low;close;volume").
     */
    public CaltaRexServer(Path folder) throws Exception {
        this.folder = folder;
        Files.createDirectories(folder);
        if (Files.exists(folder.resolve("users.properties"))) {
            try (var in = Files.newBufferedReader(folder.resolve("users.properties"))) {
                users.load(in);
            }
        }
        server = new WebSocketServer(this::received, channel -> {
            Side side = sides.remove(channel);
            quoteSubscribers.values().forEach(s -> s.remove(side));
            depthSubscribers.values().forEach(s -> s.remove(side));
        });
        play("ticks.csv", this::tick);
        play("depth.csv", this::depth);
        System.setProperty("caltarex.websocket.url", getUrl());
        log.info("Serveur caltaRex (WebSocket) démarré : " + getUrl() + " sur " + folder);
    }

    public String getUrl() {
        return server.getUrl();
    }

    private void received(Channel channel, Object message) {
        if (!(message instanceof byte[])) return;
        Side side = sides.computeIfAbsent(channel, Side::new);
        try {
            side.codec.createResponseBody((byte[]) message, DbcService.class, side);
        } catch (Exception e) {
            log.log(Level.WARNING, "Appel caltaRex illisible", e);
        }
    }

    /** Plays the lines of a file in a loop, each after its pause. */
    private void play(String file, Consumer<String[]> action) throws IOException {
        List<String[]> lines = new ArrayList<>();
        if (Files.exists(folder.resolve(file))) {
            for (String line : Files.readAllLines(folder.resolve(file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) lines.add(line.split(";", -1));
            }
        }
        if (lines.isEmpty()) return;
        Thread player = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    for (String[] line : lines) {
                        Thread.sleep(Long.parseLong(line[0].trim()));
                        action.accept(line);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                log.log(Level.WARNING, "Lecture de " + file + " interrompue", e);
            }
        }, "standins-caltarex-" + file);
        player.setDaemon(true);
        player.start();
        players.add(player);
    }

    /** One quote update: a trade (with the day's open, high, low and volume), bid, ask, previous close. */
    private void tick(String[] f) {
        String symbol = f[1].trim();
        int now = (int) (System.currentTimeMillis() / 1000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (!cell(f, 2).isEmpty()) {
                double price = Double.parseDouble(cell(f, 2));
                long size = size(f, 3);
                double[] day = days.compute(symbol, (k, d) -> d == null ? new double[] {price, price, price, size}
                        : new double[] {d[0], Math.max(d[1], price), Math.min(d[2], price), d[3] + size});
                out.writeShort(LRTType.STATUS.id);
                out.writeByte('A');
                out.writeShort(6);
                for (int i = 0; i < 6; i++) out.writeChar(i == 5 ? 1 : 0);
                cid(out, LRTType.LAST, price, size, now);
                number(out, LRTType.OPEN, day[0]);
                number(out, LRTType.HIGH, day[1]);
                number(out, LRTType.LOW, day[2]);
                number(out, LRTType.ACCVOL, day[3]);
                trades.computeIfAbsent(symbol, k -> new CopyOnWriteArrayList<>())
                        .add(new HistoricalTickRecord(new Date(now * 1000L), new TradeTickRecord(price, size)));
            }
            if (!cell(f, 4).isEmpty()) cid(out, LRTType.BID, Double.parseDouble(cell(f, 4)), size(f, 5), now);
            if (!cell(f, 6).isEmpty()) cid(out, LRTType.ASK, Double.parseDouble(cell(f, 6)), size(f, 7), now);
            if (!cell(f, 8).isEmpty()) number(out, LRTType.PREV, Double.parseDouble(cell(f, 8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DbcQuote quote = new DbcQuote(symbol);
        quote.setMessage(bytes.toByteArray(), bytes.size());
        QuoteEvent event = new QuoteEvent(symbol, quote);
        for (Side side : quoteSubscribers.getOrDefault(symbol, Set.of())) {
            side.answer(QuoteListener.class, l -> l.onUpdate(event));
        }
    }

    private static String cell(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    /** A size cell; an empty one is a size of 0. */
    private static long size(String[] f, int i) {
        return cell(f, i).isEmpty() ? 0 : Long.parseLong(cell(f, i));
    }

    private static void cid(DataOutputStream out, LRTType field, double price, long size, int time) throws IOException {
        out.writeShort(field.id);
        out.writeByte('C');
        out.writeDouble(price);
        out.writeLong(size);
        out.writeInt(time);
    }

    private static void number(DataOutputStream out, LRTType field, double value) throws IOException {
        out.writeShort(field.id);
        out.writeByte('D');
        out.writeDouble(value);
    }

    /** One order book change, by level (the level number in the market maker field, as the program reads it). */
    private void depth(String[] f) {
        String symbol = f[1].trim();
        boolean ask = "A".equals(cell(f, 4));
        double price = Double.parseDouble(cell(f, 5));
        int volume = Integer.parseInt(cell(f, 6));
        MarketDepth change = new MarketDepth(MarketDepth.OPERATION.valueOf(cell(f, 2)), cell(f, 3),
                ask ? new MarketDepth.Ask(price, volume) : null, ask ? null : new MarketDepth.Bid(price, volume));
        MarketDepthEvent event = new MarketDepthEvent(symbol, "OK", new ArrayList<>(List.of(change)), MarketDepth.TYPE.BOOK_BY_LEVEL);
        for (Side side : depthSubscribers.getOrDefault(symbol, Set.of())) {
            side.answer(MarketDepthListener.class, l -> l.onUpdate(event));
        }
    }

    /** The server's side of one connection. */
    private class Side implements DbcService {

        private final Channel client;
        private final HessianCodec codec = new HessianCodec();
        private volatile boolean loggedIn;

        Side(Channel client) {
            this.client = client;
        }

        <T> void answer(Class<T> api, Consumer<T> call) {
            WebSocketServer.send(client, codec.createRequestBody(api, call));
        }

        public void login(String user, String password, String program) {
            loggedIn = users.isEmpty() || password != null && password.equals(users.getProperty(user));
            if (loggedIn) {
                answer(ConnectionListener.class, l -> l.onConnected(new DbcConnectionEvent(null, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, "localhost")));
            } else {
                int code = DbcCodes.DBCAPI_ERROR.NOT_ENTITLED.getCode();
                answer(ConnectionListener.class, l -> l.onError(new ConnectionEvent(null, StatusEnum.TYPE.ERROR, code,
                        "Compte refusé : " + user, null, new ConnectionException(code, "Compte refusé : " + user))));
            }
        }

        public void subscribe(String symbol) {
            if (loggedIn) quoteSubscribers.computeIfAbsent(symbol, k -> ConcurrentHashMap.newKeySet()).add(this);
        }

        public void unsubscribe(String symbol) {
            quoteSubscribers.getOrDefault(symbol, Set.of()).remove(this);
        }

        public void subscribeMarketDepth(String symbol, long turnAround, int source, int type) {
            if (loggedIn) depthSubscribers.computeIfAbsent(symbol, k -> ConcurrentHashMap.newKeySet()).add(this);
        }

        public void unsubscribeMarketDepth(String symbol, long turnAround) {
            depthSubscribers.getOrDefault(symbol, Set.of()).remove(this);
        }

        public void subscribeNetOrderImbalance(String symbol) {
        }

        public void unsubscribeNetOrderImbalance(String symbol) {
        }

        public void getDepthInfo(String symbol) {
        }

        /** The daily bars of history/<symbol>.csv between the request's dates. */
        public void requestHistory(String symbol, HistoricalBarRequest request) {
            Long turnAround = request.getTurnAround();
            List<HistoricalBar> bars = new ArrayList<>();
            Date begin = null;
            Date end = null;
            if (request instanceof DefaultHistoricalBarRequest) {
                begin = ((DefaultHistoricalBarRequest) request).getBeginDate();
                end = ((DefaultHistoricalBarRequest) request).getEndDate();
            }
            try {
                Path file = folder.resolve("history").resolve(symbol + ".csv");
                if (loggedIn && Files.exists(file)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                        if (line.isBlank() || line.startsWith("#")) continue;
                        String[] f = line.split(";");
                        Date date = format.parse(f[0].trim());
                        if (begin != null && date.before(begin) || end != null && date.after(end)) continue;
                        bars.add(new HistoricalBar(date, Double.valueOf(f[1]), Double.valueOf(f[2]), Double.valueOf(f[3]),
                                Double.valueOf(f[4]), null, Long.valueOf(f[5].trim())));
                    }
                }
            } catch (Exception e) {
                answer(HistoricalBarListener.class, l -> l.onError(new SymbolEvent(symbol, StatusEnum.TYPE.ERROR, e.toString(), turnAround)));
                return;
            }
            answer(HistoricalBarListener.class, l -> l.onResponse(new HistoricalBarEvent(turnAround, bars)));
            answer(HistoricalBarListener.class, l -> l.onComplete(new SymbolEvent(symbol, StatusEnum.TYPE.SUCCESS, "OK", turnAround)));
        }

        /** The trades played so far between the request's dates, or their bars for an intraday request. */
        public void requestTickHistory(String symbol, HistoricalTickRequest request) {
            Long turnAround = request.getTurnAround();
            DefaultHistoricalTickRequest dates = request instanceof DefaultHistoricalTickRequest ? (DefaultHistoricalTickRequest) request : null;
            List<HistoricalTickRecord> records = new ArrayList<>();
            for (HistoricalTickRecord r : loggedIn ? trades.getOrDefault(symbol, List.of()) : List.<HistoricalTickRecord>of()) {
                if (dates != null && (dates.getBeginDate() != null && r.getTime().before(dates.getBeginDate())
                        || dates.getEndDate() != null && r.getTime().after(dates.getEndDate()))) continue;
                records.add(r);
            }
            if (request instanceof IntradayHistoricalTickRequest) {
                long interval = Math.max(1, ((IntradayHistoricalTickRequest) request).getInterval()) * 60_000L;
                TreeMap<Long, HistoricalBar> bars = new TreeMap<>();
                for (HistoricalTickRecord r : records) {
                    TradeTickRecord t = (TradeTickRecord) r.getValue();
                    long start = r.getTime().getTime() / interval * interval;
                    HistoricalBar b = bars.get(start);
                    bars.put(start, b == null ? new HistoricalBar(new Date(start), t.getPrice(), t.getPrice(), t.getPrice(), t.getPrice(), null, t.getVolume())
                            : new HistoricalBar(b.getDate(), b.getOpen(), Math.max(b.getHigh(), t.getPrice()), Math.min(b.getLow(), t.getPrice()),
                                    t.getPrice(), null, b.getVolume() + t.getVolume()));
                }
                List<HistoricalBar> list = new ArrayList<>(bars.values());
                answer(HistoricalTickListener.class, l -> l.onIntradayResponse(new HistoricalTickEvent<>(turnAround, list)));
            } else {
                answer(HistoricalTickListener.class, l -> l.onTickRecordResponse(new HistoricalTickEvent<>(turnAround, records)));
            }
            answer(HistoricalTickListener.class, l -> l.onComplete(new SymbolEvent(symbol, StatusEnum.TYPE.SUCCESS, "OK", turnAround)));
        }
    }

    @Override
    public void close() {
        players.forEach(Thread::interrupt);
        server.close();
    }
}
