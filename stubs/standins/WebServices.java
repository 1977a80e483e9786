/*
 * Stand-in of the vendor's Hessian web services (com.garverel.webdata.service), served on localhost
 * at <root>/<interface simple name>. Billing answers unpaid unless a test grants subscriptions, the
 * trial service refuses every code, the data services answer from Hessian list files of the data
 * folder (as referentiel/*.hessian), filtered by the call's arguments, and messages go to outbox/.
 */
package standins;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.server.HessianSkeleton;
import com.garverel.stocksmanager.model.DerivativeProduct;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.MarketHolidays;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;
import com.garverel.webdata.daybyday.AnalyseDayByDay;
import com.garverel.webdata.service.AbonnementService;
import com.garverel.webdata.service.AnalyseFondamentaleService;
import com.garverel.webdata.service.DayByDayService;
import com.garverel.webdata.service.DividendService;
import com.garverel.webdata.service.LicenceException;
import com.garverel.webdata.service.MessagingService;
import com.garverel.webdata.service.PresenceService;
import com.garverel.webdata.service.ReferentielService;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;
import com.garverel.webdata.service.TrialService;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class WebServices implements AutoCloseable {

    private static final Logger logger = Logger.getLogger(WebServices.class.getName());

    private final Path folder;
    private final HttpServer server;
    private final String root;
    private final String previousRoot;
    private final String previousFactoryRoot;
    private final AtomicInteger messages = new AtomicInteger();
    private volatile Abonnement[] granted = new Abonnement[0];

    /** Serves every service on a free port of localhost and points the program's settings at it. */
    public WebServices(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve(AbonnementService.class, new Billing());
        serve(TrialService.class, login -> {
            throw new LicenceException("Code inconnu : " + login);
        });
        serve(TimeService.class, Date::new);
        serve(PresenceService.class, (service, user, terminal) -> logger.info("Présence de " + user + " (" + service + ") : " + terminal));
        serve(ReferentielService.class, new Referentiel());
        serve(DividendService.class, (login, stockId) -> select("dividend", (Dividend d) -> stockId == 0 || d.getStockId() == stockId));
        serve(AnalyseFondamentaleService.class, new AnalyseFondamentaleService() {
            @Override
            public List getSocietes(String login, Date date) {
                return select("societe", (Societe societe) -> modifiedAfter(societe.getDateModif(), date));
            }

            @Override
            public List getSecteurs(String login) {
                return read("secteur");
            }
        });
        serve(DayByDayService.class, new DayByDayService() {
            @Override
            public List<AnalyseDayByDay> getAnalysesSince(String login, Date date) {
                return select("daybyday", (AnalyseDayByDay analyse) -> modifiedAfter(analyse.getDate(), date));
            }

            @Override
            public List<AnalyseDayByDay> getAnalyses(String login, long lastId) {
                return select("daybyday", (AnalyseDayByDay analyse) -> analyse.getId() > lastId);
            }
        });
        serve(MessagingService.class, new Outbox());
        server.start();
        root = "http://localhost:" + server.getAddress().getPort() + "/services/";
        previousRoot = System.getProperty(ServiceFactory.REMOTING_PROPERTY_KEY);
        previousFactoryRoot = ServiceFactory.getInstance().getRemotingRoot();
        System.setProperty(ServiceFactory.REMOTING_PROPERTY_KEY, root);
        // In a JVM where the factory already exists, the property alone is not read again.
        ServiceFactory.getInstance().setRemotingRoot(root);
        logger.info("Services web de remplacement sur " + root + ", données dans " + folder);
    }

    /** What the subscription service answers from now on (a test's own call; nothing else grants). */
    public void grant(Abonnement... subscriptions) {
        granted = subscriptions.clone();
    }

    @Override
    public void close() {
        server.stop(0);
        ServiceFactory.getInstance().setRemotingRoot(previousFactoryRoot);
        if (previousRoot == null) {
            System.clearProperty(ServiceFactory.REMOTING_PROPERTY_KEY);
        } else {
            System.setProperty(ServiceFactory.REMOTING_PROPERTY_KEY, previousRoot);
        }
    }

    private <T> void serve(Class<T> api, T implementation) {
        HessianSkeleton skeleton = new HessianSkeleton(implementation, api);
        server.createContext("/services/" + api.getSimpleName(), exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                skeleton.invoke(in, body);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
    }

    /** Writes &lt;name&gt;.hessian of the data folder, the Hessian list that the services answer from. */
    public void put(String name, List<?> items) throws IOException {
        Files.createDirectories(folder);
        try (OutputStream out = Files.newOutputStream(folder.resolve(name + ".hessian"))) {
            Hessian2Output output = new Hessian2Output(out);
            output.writeObject(new ArrayList<>(items));
            output.close();
        }
    }

    /** The Hessian list of &lt;name&gt;.hessian in the data folder; no file, an empty list. */
    @SuppressWarnings("unchecked")
    private <T> List<T> read(String name) {
        Path file = folder.resolve(name + ".hessian");
        if (!Files.isRegularFile(file)) {
            return new ArrayList<>();
        }
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
            return new ArrayList<>((List<T>) new Hessian2Input(in).readObject());
        } catch (IOException e) {
            throw new UncheckedIOException("Lecture de " + file + " impossible", e);
        }
    }

    private <T> List<T> select(String name, Predicate<T> filter) {
        return this.<T>read(name).stream().filter(filter).collect(Collectors.toList());
    }

    /** Changed since the date: without a date everything is; without its own date only then. */
    private static boolean modifiedAfter(Date modified, Date since) {
        return since == null || modified != null && modified.after(since);
    }

    private final class Billing implements AbonnementService {
        @Override
        public Abonnement[] getAbonnements(String login) {
            return granted.clone();
        }

        @Override
        public Abonnement getAbonnement(String login, String produit) {
            return Arrays.stream(granted).filter(abonnement -> abonnement.getType().equals(produit)).findFirst().orElse(null);
        }
    }

    private final class Referentiel implements ReferentielService {
        @Override
        public List<Exchange> getExchanges(String login) {
            return read("exchange");
        }

        @Override
        public List<Segment> getSegments(String login) {
            return read("segment");
        }

        @Override
        public List<Secteur> getSecteurs(String login) {
            return read("secteur");
        }

        @Override
        public int getUpdatedStocksCount(String login, Date date) {
            return updatedStocks(date).size();
        }

        @Override
        public Iterator<Stock> getUpdatedStocks(String login, Date date) {
            return updatedStocks(date).iterator();
        }

        private List<Stock> updatedStocks(Date date) {
            return select("stock", (Stock stock) -> modifiedAfter(stock.getDateModif(), date));
        }

        @Override
        public Collection<Index> getUpdatedIndices(String login, Date date) {
            return select("indice", (Index index) -> modifiedAfter(index.getDateModif(), date));
        }

        @Override
        public List<EchelleCotation> getEchelles(String login) {
            return read("echelle_cotation");
        }

        @Override
        public List<DerivativeProduct> getDerivativeProducts(String login) {
            return read("derivative_product");
        }

        @Override
        public List<MarketSchedule> getMarketSchedules(String login) {
            return read("market_schedule");
        }

        @Override
        public List<MarketHolidays> getMarketHolidays(String login) {
            return read("market_holidays");
        }
    }

    /** Each message as a text file of outbox/, an image beside it; arguments in the callers' order. */
    private final class Outbox implements MessagingService {
        @Override
        public void sendAlert(String login, String messageType, String contact, String subject, String text) {
            write(messageType, contact, subject, text, null, null);
        }

        @Override
        public void sendImage(String login, String uniqueId, String contact, String subject, String text, String imageName, byte[] imageData) {
            write(TYPE_EMAIL, contact, subject, text, imageName, imageData);
        }

        private void write(String type, String contact, String subject, String text, String imageName, byte[] imageData) {
            try {
                Path outbox = Files.createDirectories(folder.resolve("outbox"));
                String name = System.currentTimeMillis() + "-" + messages.incrementAndGet();
                StringBuilder message = new StringBuilder().append("Type: ").append(type).append("\nTo: ").append(contact)
                        .append("\nSubject: ").append(subject).append('\n');
                if (imageName != null) {
                    Files.write(outbox.resolve(name + "-" + Path.of(imageName).getFileName()), imageData);
                    message.append("Attachment: ").append(name).append('-').append(Path.of(imageName).getFileName()).append('\n');
                }
                Files.write(outbox.resolve(name + ".txt"), message.append('\n').append(text).append('\n').toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
