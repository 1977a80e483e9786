package com.garverel.axialfinance.graphiques.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.downloads.AbstractTradeDownloader;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.session.SessionManager;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;
import com.garverel.webaxial.model.Abonnement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The live feeds through the stand-ins: with the feed subscriptions the subscription service
 * grants, stored by the start-up task, the launcher opens the session of each valid feed (caltaRex,
 * the AMQP feed derived from it, MDG) on the feed servers with the subscription's credentials,
 * leaves out an expired one, and closes every session; the trades of the feed's file then reach the
 * jobs that subscribe a stock (quote board, screener, movers, tape, alerts: 31-35, 53). An MDG
 * subscription of the stock's segment alone brings its trades, daily history and a day's trades
 * from the MDG servers.
 */
class StreamingLauncherTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private StandIns standIns;
    private Stock stock;

    @BeforeEach
    void setUp() throws Exception {
        database = FreshDatabase.open(dataFolder);
        LicenseStore.getInstance().writeKey("C42");
        Path feeds = Files.createDirectories(dataFolder.resolve("standins/feeds"));
        Files.createDirectories(feeds.resolve("caltarex"));
        // These credentials match the "client"/"secret" subscription granted in the tests.
        Files.writeString(feeds.resolve("caltarex/users.properties"), "client=secret\n");
        // a trade and the bid/ask of a Paris share of the shipped referential, every 200 ms
        new ReferentialLoader().loadReferentials();
        stock = StockRepository.getInstance().findStocksByExchange(ExchangeRepository.getInstance().getExchange(1)).get(0);
        // The 20.5 and 20.1 in this row are the last trade and previous close checked in the first
        // test.
        Files.writeString(feeds.resolve("caltarex/ticks.csv"), "200;" + CaltaRexSymbols.getSymbol(stock) + ";20.5;10;20.4;100;20.6;200;20.1\n");
        Files.createDirectories(feeds.resolve("mdg"));
        Files.writeString(feeds.resolve("mdg/users.properties"), "user=secret\n");
        // the same stock on the MDG servers: its notation, a pushed trade, two days and a day's trades
        Files.writeString(feeds.resolve("mdg/notations.csv"), "77;;" + stock.getIsin() + ";FR\n");
        Files.writeString(feeds.resolve("mdg/push.csv"), "200;77;price;0;PRICE=30.5;VOLUME=7\n");
        Files.createDirectories(feeds.resolve("mdg/history_list"));
        // The MDG test reads the LAST values of these two days, 31 and 32.
        Files.writeString(feeds.resolve("mdg/history_list/77_1D.csv"), "DATE_FIRST;FIRST;HIGH;LOW;LAST;TOTAL_VOLUME\n2024-03-04;30;32;29;31;100\n2024-03-05;31;33;30;32;200\n");
        Files.createDirectories(feeds.resolve("mdg/times_and_sales_list"));
        // 1709546400 s is 2024-03-04 10:00:00 UTC, one trade at 30.75 for 12.
        Files.writeString(feeds.resolve("mdg/times_and_sales_list/77.csv"), "DATETIME_PRICE;PRICE;VOLUME\n1709546400;30.75;12\n");
        standIns = StandIns.start(dataFolder.resolve("standins"));
    }

    @AfterEach
    void tearDown() {
        // The factory set by FeedSessions.grant is reset before the servers stop.
        CaltaRexAPI.setResourceManagerFactory(null);
        standIns.close();
        database.shutdown();
    }

    @Test
    void theFeedsTradesReachTheJobsOfTheStock() throws Exception {
        // The subscription expires one day from now, so it counts as valid.
        FeedSessions.grant(standIns, new Abonnement("IDT_RT_EURONEXT_SM_L1", "client", "secret", new Date(System.currentTimeMillis() + 86_400_000L)));
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        // The listener is added before the sessions open so that no event is lost.
        StreamingDispatcher.getInstance().addEventListener(events::add);
        FeedSessions.open();

        // as the quote board, screener, movers, tape and alerts subscribe their stocks
        StreamingController.getInstance().subscribeRecapAndTick(stock);
        Set<String> topics = new HashSet<>();
        // Events of other stocks are skipped. Each poll waits up to 10 s, and on a timeout the
        // failure lists the topics already seen.
        while (!topics.containsAll(List.of("LastTick!", "PreviousClosePrice"))) {
            StreamingEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no trade and previous close of the stand-in's file: " + topics);
            if (event.getStock().getId() == stock.getId()) topics.add(event.getTopic());
        }
        // the stock's recap, read by those jobs, holds the day's prices
        Recap recap = RecapRepository.getInstance().getRecap(stock);
        assertEquals(20.5, recap.getLastTrade().getCours());
        assertEquals(20.1, recap.getPreviousClose());
        StreamingController.getInstance().closeStreaming();
    }

    @Test
    void anMdgSubscriptionServesTheQuotesTradesAndHistoryOfItsSegment() throws Exception {
        FeedSessions.grant(standIns, new Abonnement("MDG_RT_EURONEXT_SM_L1", "ARIANE:user", "secret", new Date(System.currentTimeMillis() + 86_400_000L)));
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        StreamingDispatcher.getInstance().addEventListener(events::add);
        FeedSessions.open();

        // the quote board's row follows the MDG push
        StreamingController.getInstance().subscribeRecapAndTick(stock);
        StreamingEvent event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no trade of the MDG push file");
        } while (event.getStock().getId() != stock.getId() || !event.isTopic("LastTick!"));
        assertEquals(30.5, event.getTrade().getCours());
        // the chart's daily history and the day's trades come from the MDG request server
        ComponentManager components = new ComponentManager("conf.properties");
        // 19786 days after the epoch is 2024-03-04 00:00 UTC, the first day of the history file.
        Date day = new Date(19786 * 86_400_000L);
        List<Tick> ticks = ((AbstractTickDownloader) components.getComponent("histo.daily")).getTicks(stock, day, new Date(day.getTime() + 86_400_000L));
        // These are the LAST values of the two rows of 77_1D.csv.
        assertEquals(List.of(31.0, 32.0), ticks.stream().map(Tick::getClose).collect(Collectors.toList()));
        List<Trade> trades = ((AbstractTradeDownloader) components.getComponent("histo.trade")).getTradesByDates(stock, List.of(day), 10);
        assertEquals(30.75, trades.get(0).getCours());
        StreamingController.getInstance().closeStreaming();
    }

    @Test
    void opensTheSessionsOfValidSubscriptionsWithTheirCredentials() throws Exception {
        Date end = new Date(System.currentTimeMillis() + 86_400_000L);
        FeedSessions.grant(standIns, new Abonnement("IDT_RT_EURONEXT_SM_L1", "client", "secret", end),
                new Abonnement("MDG_RT_XETRA", "ARIANE:user", "secret", end),
                new Abonnement("MDG_RT_DIFF_NYSE", "ARIANE:user", "secret", new Date(System.currentTimeMillis() - 86_400_000L)));

        StreamingLauncher launcher = new StreamingLauncher(new WorkspaceManager());
        List<SessionManager> sessions = launcher.createSessions(new SubscriptionDao().findAll());

        // the expired MDG_RT_DIFF is left out; the derived AMQP_RT_INDICES logs in as guest
        assertEquals(List.of("AMQP", "CALTAREX", "MDG"), sessions.stream().map(this::name).sorted().collect(Collectors.toList()));
        assertTrue(sessions.stream().allMatch(SessionManager::isOpen));

        launcher.closeSessions();
        assertFalse(launcher.anyOpen(sessions));
    }

    /**
     * The registry is looked up by identity. An unknown manager gives null, which fails the list
     * comparison.
     */
    private String name(SessionManager manager) {
        for (String name : List.of("AMQP", "CALTAREX", "MDG")) {
            if (SessionManagerRegistry.getInstance().get(name) == manager) return name;
        }
        return null;
    }
}
