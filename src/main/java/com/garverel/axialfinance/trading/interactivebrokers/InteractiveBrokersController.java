/*
 * Connects the application to the Interactive Brokers API through ApiController and translates
 * between the library's Contract, Order and Position types and the application's Order2, Position2
 * and BrokerAccount types. connect probes a fixed list of ports with throwaway controllers, then
 * opens the kept controller on the first port that answered and, once connected, subscribes to
 * account values, portfolio positions and live orders. Callbacks from the API feed
 * PortfolioController and BrokerRepository, while onOrder sends user orders the other way through
 * submitOrder and cancelOrder. The two sides of an order are linked through text fields of Order2:
 * the account field holds the IB orderId and the reference field holds the permId, and findOrder
 * matches on both. submitOrder, cancelOrder and estimateCommission each pass through
 * ensureConnected before talking to the API.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.BrokerDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerController;
import com.garverel.broker.BrokerEvent;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerInfoPopup;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.portfolio.OrderLine;
import com.garverel.broker.portfolio.Portfolio;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.ib.client.Contract;
import com.ib.client.Order;
import com.ib.client.OrderState;
import com.ib.client.OrderStatus;
import com.ib.client.Types;
import com.ib.controller.ApiController;
import com.ib.controller.Position;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * The API callbacks below run on the library's threads and share apiController and
 * contractsByConid with the methods the application calls.
 */
public class InteractiveBrokersController extends BrokerController {

    /**
     * Null until the first openConnection, which replaces it with a new controller on each call;
     * every isConnected check goes through its client().
     */
    protected ApiController apiController;
    /**
     * Both host and clientId are passed unchanged to every connect call, including the probes in
     * detectPort.
     */
    private String host = "";
    private int clientId = 0;

    /**
     * Only its keys are read: a conid is added the first time updatePortfolio cannot resolve it to
     * a Stock, so the warning popup for that conid appears once per session.
     */
    protected Map<Integer, Contract> contractsByConid = new HashMap<>();

    /**
     * Registers this instance in ContexteBourse and installs a PortfolioResetter as account
     * source, so that accountList later pushes the broker's accounts into that source.
     */
    public InteractiveBrokersController() {

        ContexteBourse.put("BrokerControllerIB", this);
        BrokerRepository.getInstance().setAccountSource(new PortfolioResetter());
    }

    @Override
    protected String getName() {
        return "Interactive Brokers";
    }

    @Override
    public void connect() throws IOException {

        // Opens a connection only when there is no controller yet or it has dropped, so a second
        // connect on a live link does nothing.
        if (apiController == null || !apiController.client().isConnected()) {

            openConnection();
        }
    }

    @Override
    public void disconnect() {

        if (apiController != null && apiController.client().isConnected()) {

            apiController.disconnect();
        }

        // CLOSE is notified even when the link was already down, so listeners always see the
        // close.
        BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.CLOSE);
    }

    @Override
    public boolean isConnected() {

        if (apiController != null) {

            return apiController.client().isConnected();
        }

        return false;
    }

    /**
     * Same test as connect, kept so submitOrder, cancelOrder and estimateCommission can all call
     * one guard; the IOException from a failed open reaches the caller.
     */
    private void ensureConnected() throws IOException {

        if (apiController == null || !apiController.client().isConnected()) {

            connect();
        }
    }

    /**
     * Probes each candidate port with its own short-lived ApiController and returns the first that
     * reaches connected(), or -1 if none does; with four ports and a 5 second wait each, a full
     * miss takes up to 20 seconds.
     */
    private int detectPort() {

        logger.info("Détection du port de l'API Interactive Brokers...");

        for (int port : new int[]{7496, 4001, 7497, 4002}) {

            // A fresh latch and flag per port keep a late callback from one probe from counting
            // for the next.
            CountDownLatch latch = new CountDownLatch(1);
            AtomicBoolean connected = new AtomicBoolean(false);

            ApiController apiController = new ApiController(new ApiController.IConnectionHandler() {

                @Override
                public void connected() {

                    connected.set(true);
                    latch.countDown();
                }

                @Override
                public void disconnected() {

                }

                @Override
                public void accountList(List<String> list) {

                }

                @Override
                public void error(Exception ex) {

                }

                @Override
                public void message(int requestId, int code, String message) {
                    // Any message, such as a refusal, also releases the latch, so a dead port does
                    // not always cost the full 5 seconds; connected stays false in that case.
                    latch.countDown();
                }

                @Override
                public void show(String message) {

                }
            }, m -> {}, m -> {});

            logger.info("Tentative de connexion a l'API Interactive Brokers sur le port " + port + "...");
            apiController.connect(InteractiveBrokersController.this.host, port, InteractiveBrokersController.this.clientId, null);

            try {
                latch.await(5, TimeUnit.SECONDS);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // The probe is closed whatever happened, so the kept controller built in
            // openConnection is the only one left connected.
            apiController.disconnect();

            if (connected.get()) {

                logger.info("API Interactive Brokers trouvée sur le port " + port);
                return port;
            }
        }

        return -1;
    }

    /**
     * Builds the long-lived controller and its handler first, then asks detectPort for a port,
     * connects, and only after connected() registers the account, position and order
     * subscriptions; any other path ends in an IOException.
     */
    private void openConnection() throws IOException {

        // Released either by connected() or by the first message(), whichever comes first;
        // connected tells the two apart afterwards.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean connected = new AtomicBoolean(false);

        apiController = new ApiController(new ApiController.IConnectionHandler() {

            // A daemon timer, so it does not keep the JVM alive; it is created with the handler
            // and cancelled on the first disconnection.
            private Timer keepaliveTimer = new Timer("TWS keepalive", true);

            @Override
            public void connected() {

                logger.info("Connexion établie à l'API Interactive Brokers");
                connected.set(true);
                latch.countDown();

                // After a 15 second delay and every 15 seconds after that, requests the server
                // time; the callback value is multiplied by 1000 because Date takes milliseconds.
                keepaliveTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        apiController.reqCurrentTime(time -> logger.fine("TWS time: " + new Date(time * 1000)));
                    }
                }, 15 * 1000L, 15 * 1000L);
            }

            @Override
            public void disconnected() {

                logger.info("Connexion Interactive Brokers fermée");
                // Inside this anonymous handler, this is the handler object, so it, not the
                // controller, is the event source listeners receive.
                BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.CLOSE);

                if (keepaliveTimer != null) {

                    keepaliveTimer.cancel();
                    keepaliveTimer = null;
                }
            }

            @Override
            public void accountList(List<String> list) {

                logger.info("Comptes Interactive Brokers disponibles: " + list);

                // The account list replaces the accounts in whichever source the constructor
                // installed, then COMPTES tells listeners they changed.
                BrokerRepository.getInstance().getAccountSource().setAccounts(buildAccounts(list));
                BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.COMPTES);
            }

            @Override
            public void error(Exception ex) {

                logger.log(Level.WARNING, "Erreur Interactive Brokers: " + ex.getMessage(), ex);
            }

            @Override
            public void message(int id, int errorCode, String message) {

                logger.info("Message Interactive Brokers: errorCode=" + errorCode + " requestId=" + id + ", message = " + message);

                // Every message is logged, but codes 504 and 202 produce no popup.
                if (errorCode != 504 && errorCode != 202) {

                    new BrokerInfoPopup(errorCode, message);
                }

                latch.countDown();
            }

            @Override
            public void show(String message) {

                logger.info("Message Interactive Brokers: " + message);
            }

        }, m1 -> {
        }, m2 -> {
        });

        // The handler is built before the port is known, so a failed detection leaves
        // apiController set but never connected; isConnected then still returns false.
        int port = detectPort();

        if (port < 0) {

            // Before failing, a default portfolio is installed so the portfolio view has something
            // to show while no broker is reachable.
            createPortfolio();
            new BrokerInfoPopup(-1, Messages.getLocalizedString("mes.ib.con.failed"));

            throw new IOException(Messages.format("mes.con.broker.failed", getName()));
        }

        logger.info("Connexion à l'API Interactive Brokers sur le port " + port + "...");
        apiController.connect(this.host, port, this.clientId, null);

        try {
            latch.await(5, TimeUnit.SECONDS);

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        if (connected.get()) {

            // The order subscriptions are set up only after the connected flag is checked; sending
            // them on an unconnected client would go nowhere.
            apiController.client().reqAutoOpenOrders(true);

            apiController.reqAccountUpdates(true, "All", new ApiController.IAccountHandler() {

                @Override
                public void accountValue(String account, String key, String value, String currency) {

                    // The account is looked up by the fixed id "IB"; when it is missing, every
                    // value for it is dropped with a warning.
                    BrokerAccount brokerAccount = BrokerRepository.getInstance().getAccountSource().findAccountById("IB");
                    if (brokerAccount == null) {

                        logger.warning("Compte " + getName() + " " + account + " absent");
                        return;
                    }

                    // The AccountCode key carries the account number, so it updates the account
                    // itself and announces it as selected instead of storing a value.
                    if ("AccountCode".equals(key)) {

                        logger.info("Mise à jour du compte " + getName() + ": " + key + "  " + value + "  " + currency + "  " + account);
                        brokerAccount.setLabel("");
                        brokerAccount.setCode(account);

                        BrokerRepository.getInstance().notifyAccountSelected(this, BrokerEvent.COMPTE_SELECTED, brokerAccount);

                    } else {

                        // Any portfolio that is not an AccountValues is replaced, so the cast on
                        // the next line cannot fail.
                        if (brokerAccount.getPortfolio() == null || !(brokerAccount.getPortfolio() instanceof AccountValues)) {

                            brokerAccount.setPortfolio(new AccountValues());
                        }

                        updateAccountValue((AccountValues) brokerAccount.getPortfolio(), key, value, currency);

                        PortfolioController.getInstance().refreshAccount(this, brokerAccount);
                    }
                }

                @Override
                public void accountTime(String timeStamp) {

                }

                @Override
                public void accountDownloadEnd(String account) {

                }

                // Turns one IB position into a Position2 for PortfolioController, persisting IB
                // identifiers on the Stock the first time they are seen; the catch-all keeps one
                // bad position from stopping later callbacks.
                @Override
                public void updatePortfolio(Position position) {

                    try {
                        Contract contract = position.contract();

                        logger.info("Mise à jour d'une position du portefeuille " + getName() + ": "
                                + "conid = " + contract.conid() + "  "
                                + "account = " + position.account() + "  "
                                + "position = " + position.position() + "  "
                                + ":  " + position.marketPrice() + "/" + position.marketValue() + "/" + position.averageCost() + "  "
                                + "openProfit = " + position.unrealPnl() + "  "
                                + "closedProfit = " + position.realPnl() + "  "
                                + "exchange = " + contract.exchange() + (contract.primaryExch() != null ? "/" + contract.primaryExch() : "") + "  "
                                + "symbol = " + contract.symbol() + "/" + contract.localSymbol() + "  "
                                + "type = " + contract.secType() + "  "
                                + "expiry = " + contract.lastTradeDateOrContractMonth() + "  "
                                + "multiplier = " + contract.multiplier() + "  "
                                + "currency = " + contract.currency()
                        );

                        // Contracts with no local symbol whose symbol starts with IBCID are
                        // skipped before DATA is announced.
                        if (contract.localSymbol() == null && contract.symbol() != null && contract.symbol().startsWith("IBCID")) {

                            logger.info("Symbole IB " + contract.symbol() + " ignoré");
                            return;
                        }

                        BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.DATA);

                        Stock stock = ContractResolver.findStock(contract);
                        if (stock == null) {

                            // Le popup n'est affiché qu'une fois par conid
                            if (!contractsByConid.containsKey(contract.conid())) {

                                contractsByConid.put(contract.conid(), contract);

                                new BrokerInfoPopup(0,
                                        Messages.getLocalizedString("mes.ib.codes.missing")
                                                + "\nIB conid = " + contract.conid()
                                                + "\nIB symbol = " + contract.symbol()
                                                + "\nIB Local Name = " + contract.localSymbol()
                                );

                                logger.warning("Codes IB inconnus en base pour ce contrat IB " + contract.primaryExch()
                                        + "  symbol = " + contract.symbol()
                                        + "  localSymbol = " + contract.localSymbol()
                                        + "  conid = " + contract.conid());
                            }

                            return;
                        }

                        // Identifiers are written only while the stock has no IB.conid, so a stock
                        // is persisted once, in memory and through StockRepository, with symbol,
                        // local name and conid together.
                        if (stock.getId("IB.conid") == null) {

                            stock.setId("IB.conid", String.valueOf(contract.conid()));
                            stock.setId("IB.symbol", contract.symbol());
                            stock.setId("IB.localname", contract.localSymbol());
                            StockRepository.getInstance().saveStockIdentifier(stock, "IB.symbol", contract.symbol());
                            StockRepository.getInstance().saveStockIdentifier(stock, "IB.localname", contract.localSymbol());
                            StockRepository.getInstance().saveStockIdentifier(stock, "IB.conid", String.valueOf(contract.conid()));

                            logger.info("Codes IB mis à jour pour " + contract.primaryExch()
                                    + "   symbol = " + contract.symbol() + "/" + contract.localSymbol()
                                    + "  secType = " + contract.lastTradeDateOrContractMonth());
                        }

                        Position2 line = new Position2();
                        line.setAccountType(PositionType.CPT);
                        line.setStock(stock);
                        line.setQuantity(position.position());
                        // IB reports average cost per whole contract, so it is divided by the
                        // multiplier: an average cost of 250 with multiplier "100" gives an entry
                        // price of 2.5. The current price is seeded with that same value.
                        line.setEntryPrice(position.averageCost() / parseMultiplier(contract.multiplier()));
                        line.setCurrentPrice(line.getEntryPrice());


                        savePosition(line);

                    } catch (Throwable t) {

                        logger.log(Level.WARNING, "Problème de mise à jour du portefeuille " + getName(), t);
                    }
                }

                // Returns the multiplier as a double, or 1.0 when it is blank or not a number, so
                // the division above never uses zero from a missing value.
                private double parseMultiplier(String m) {

                    if (StringUtils.isNotBlank(m)) {

                        try {
                            return Double.parseDouble(m);

                        } catch (NumberFormatException ex) {

                            logger.log(Level.WARNING, "Multiplier non valide", ex);
                        }
                    }

                    return 1.0;
                }
            });

            apiController.reqLiveOrders(new ApiController.ILiveOrderHandler() {

                @Override
                public void openOrder(Contract contract, Order ibOrder, OrderState ibOrderState) {

                    try {
                        logger.info("Réception d'un ordre " + getName() + ": "
                                + "orderId = " + ibOrder.orderId() + " (" + ibOrder.permId() + ")  "
                                + "account = " + ibOrder.account() + "  "
                                + "symbol = " + contract.symbol() + "/" + contract.localSymbol() + "  "
                                + "exchange = " + contract.exchange() + (contract.primaryExch() != null ? "/" + contract.primaryExch() : "") + "  "
                                + "orderType = " + ibOrder.orderType() + "  "
                                + "orderState = " + ibOrderState.status() + "  "
                                + "conid = " + contract.conid()
                        );

                        // Orders the application already tracks are updated in place; unknown
                        // ones, for example orders placed outside the application, are built by
                        // toBrokerOrder.
                        Order2 order = findOrder(ibOrder.orderId(), ibOrder.permId());
                        if (order != null) {

                            order.setStatus(IbBroker.fromIbOrderStatus(ibOrderState.status()));

                            // An order still holding "0" as its IB id is given the real orderId
                            // once IB sends one, which also makes it visible and lets later
                            // findOrder calls match it by id.
                            if (ibOrder.orderId() != 0 && "0".equals(order.getAccount())) {

                                order.setAccount(String.valueOf(ibOrder.orderId()));
                                order.setVisible(true);
                            }

                            BrokerRepository.getInstance().notifyOrder(this, order);

                            // Each open-order callback records the contract's conid on the order's
                            // stock, so later createContract calls can use it.
                            StockRepository.getInstance().saveStockIdentifier(order.getStock(), "IB.conid", String.valueOf(contract.conid()));

                        } else {

                            order = toBrokerOrder(contract, ibOrder, ibOrderState);
                            // toBrokerOrder returns null when the contract maps to no known Stock,
                            // and such orders are only logged.
                            if (order != null) {

                                PortfolioController.getInstance().processOrder(order);
                                PortfolioController.getInstance().publishOrderUpdate(order, false, true);

                            } else {

                                logger.warning("Aucun ordre trouvé sur " + contract.symbol() + " avec l'identifiant " + ibOrder.orderId() + " (" + ibOrder.permId() + ")");
                            }
                        }

                    } catch (Throwable t) {

                        logger.log(Level.WARNING, "Problème de mise à jour des ordres " + getName(), t);
                    }
                }

                @Override
                public void openOrderEnd() {

                }

                @Override
                public void orderStatus(int orderId, OrderStatus status, double filled, double remaining, double avgFillPrice, int permId, int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice) {

                    try {
                        logger.info("Modification de l'état d'un ordre " + getName() + ": orderId = " + orderId + " (" + permId + ")  clientId = " + clientId + "  status = "
                                + status + "  filled = " + filled + "  remaining = "
                                + remaining + "  avgFillPrice = " + avgFillPrice + "  lastFillPrice = "
                                + lastFillPrice
                        );

                        // Updates status and fill progress of a tracked order; orderStatus never
                        // creates an order, since unknown ids are only logged.
                        Order2 order = findOrder(orderId, permId);
                        if (order != null) {

                            order.setStatus(IbBroker.fromIbOrderStatus(status));

                            // The stop price field holds the filled quantity from the previous
                            // callback, so the fill sound plays only when the quantity grows:
                            // stored 0 and filled 100 plays it, a repeated callback with filled
                            // 100 does not.
                            if (order.getStatus() == OrderStatus2.FILLED && filled > order.getStopPrice()) {

                                playExecOrderSound();
                            }

                            order.setStopPrice(filled);

                            PortfolioController.getInstance().processOrder(order);
                            PortfolioController.getInstance().publishOrderUpdate(order, false, true);

                        } else {

                            logger.warning("Ordre non reconnu (orderId=" + orderId + ", clientId=" + clientId + ")");
                        }

                    } catch (Throwable t) {

                        logger.log(Level.WARNING, "Problème de mise à jour de l'état des ordres " + getName(), t);
                    }
                }

                @Override
                public void handle(int orderId, int errorCode, String errorMsg) {

                    logger.warning("Erreur " + getName() + ": errorCode=" + errorCode + " orderId=" + orderId + ", message = " + errorMsg);

                    // Integer.MIN_VALUE is passed as the permId, so the match rests on the
                    // orderId, and orderId 0 matches nothing.
                    Order2 order = findOrder(orderId, Integer.MIN_VALUE);
                    if (order != null && IbErrorCodes.isRetryableError(errorCode)) {

                        // Only codes that IbErrorCodes.isRetryableError accepts mark the order
                        // REJECTED; other errors are just logged.
                        order.setStatus(OrderStatus2.REJECTED);

                        BrokerRepository.getInstance().notifyOrder(this, order);
                    }
                }
            });

            // Together with reqAutoOpenOrders(true) above, this asks for orders that already
            // exist, so openOrder fills the portfolio right after connecting.
            apiController.client().reqOpenOrders();

            BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.OPEN);

        } else {

            logger.warning("Échec de la connexion à l'API Interactive Brokers");
            throw new IOException(Messages.format("mes.con.broker.failed", getName()));
        }
    }

    /**
     * One BrokerAccount per account code, with a blank label and the broker name as id; an empty
     * list gives an empty result.
     */
    protected List<BrokerAccount> buildAccounts(List<String> accounts) {

        List<BrokerAccount> brokerAccounts = new ArrayList<>();

        for (String account : accounts) {

            BrokerAccount brokerAccount = new BrokerAccount();
            brokerAccount.setLabel("");
            brokerAccount.setCode(account);
            brokerAccount.setId(getName());

            brokerAccounts.add(brokerAccount);
        }

        return brokerAccounts;
    }

    /**
     * Names the default portfolio after the broker chosen in the ptf.broker.select setting, or
     * uses the plain label when the DAO finds no broker, then tells listeners it changed.
     */
    private void createPortfolio() {

        int brokerId = configuration.getInt("ptf.broker.select", 0);

        Broker broker = new BrokerDao().createBroker(brokerId);

        Portfolio2 portfolio = new Portfolio();

        if (broker != null) {
            portfolio.setNom(Messages.getLocalizedString("lib.trading.ptf") + " : " + broker.getLabel());
        } else {
            portfolio.setNom(Messages.getLocalizedString("lib.trading.ptf"));
        }

        PortfolioController.getInstance().setPortfolio(portfolio);
        PortfolioController.getInstance().notifyListeners("changed", this);
    }

    /**
     * Only PRE_SUBMITTED orders are sent and only PENDING_CANCEL orders are cancelled; orders in
     * every other state are ignored here.
     */
    @Override
    public void onOrder(Object source, Order2 order) {

        if (OrderStatus2.PRE_SUBMITTED == order.getStatus()) {

            submitOrder(order, source);

        } else if (OrderStatus2.PENDING_CANCEL == order.getStatus()) {

            cancelOrder(order, source);
        }
    }

    /**
     * Timed and distance-based orders are accepted and dropped, because this overload does
     * nothing.
     */
    @Override
    public void onOrder(Order2 order, Date start, int delay, double distance, int distanceType) {

    }

    /**
     * Builds a new Portfolio on each call, with the id from ptf.manager.select.id (default -1) and
     * a name made from the current broker and account, so both must be set before calling.
     */
    @Override
    public Portfolio getPortfolio() {

        Portfolio portfolio = new Portfolio();
        portfolio.setId(configuration.getInt("ptf.manager.select.id", -1));

        BrokerAccount account = BrokerEventDispatcher.getInstance().getCurrentAccount();
        Broker broker = BrokerRepository.getInstance().getBroker();
        portfolio.setNom(broker.getLabel() + " - Compte : " + account.getLabel() + " " + account.getCode());

        return portfolio;
    }

    /**
     * A failed reconnect returns silently, with no popup, while a controller that is still not
     * connected after the check shows the connection-closed popup; either way nothing is sent and
     * the order is left unchanged.
     */
    private void submitOrder(Order2 order, Object source) {

        try {
            ensureConnected();

        } catch (IOException ex) {
            return;
        }

        if (!apiController.client().isConnected()) {

            new BrokerInfoPopup(0, Messages.getLocalizedString("mes.ib.con.closed"));
            return;
        }

        Contract contract = IbBroker.createContract(order.getStock());
        Order ibOrder = toIbOrder(order);

        logOrderAction(Messages.getLocalizedString("word.order") + " " + Messages.getLocalizedString("lib.status.submited"), order, contract);

        // Listeners hear about the order before it is placed, so they see it even if placement
        // then fails.
        dispatchOrderCreated(source, order);

        apiController.placeOrModifyOrder(contract, ibOrder, null);

        // The account field holds the IB orderId as text. cancelOrder parses it back as an int;
        // findOrder compares it with the id as text.
        order.setAccount(String.valueOf(ibOrder.orderId()));
        // The id is read only after placeOrModifyOrder has run, so the stored text is whatever
        // that call left in ibOrder.
        playSendOrderSound();

        PortfolioController.getInstance().processOrder(order);
        PortfolioController.getInstance().publishOrderUpdate(order, false, true);
    }

    /**
     * Orders with no IB id, or INACTIVE ones, are never sent to IB; the rest follow the same
     * connect and popup path as submitOrder.
     */
    private void cancelOrder(Order2 order, Object source) {

        if (order.getAccount() == null || order.getStatus() == OrderStatus2.INACTIVE) {

            return;
        }

        try {
            ensureConnected();

        } catch (IOException ex) {
            return;
        }

        if (!apiController.client().isConnected()) {

            new BrokerInfoPopup(0, Messages.getLocalizedString("mes.ib.con.closed"));
            return;
        }

        logOrderAction(Messages.getLocalizedString("word.order") + " " + Messages.getLocalizedString("lib.status.cancelled"), order, IbBroker.createContract(order.getStock()));

        dispatchOrderCreated(source, order);

        // The account text must hold a number: anything else makes parseInt throw a
        // NumberFormatException.
        apiController.cancelOrder(Integer.parseInt(order.getAccount()));

        playDeleteOrderSound();

        PortfolioController.getInstance().processOrder(order);
        PortfolioController.getInstance().publishOrderUpdate(order, false, true);
    }

    /**
     * The position first updates the portfolio's state and is then published, so listeners read
     * the updated state.
     */
    private void savePosition(Position2 position) {

        PortfolioController.getInstance().handlePositionUpdate(position);
        PortfolioController.getInstance().publishPosition(position);
    }

    /**
     * The Order2 fields are read here with the same mapping toIbOrder uses: limit price is
     * the order quantity, last fill price is the limit price, and commission is the stop price.
     */
    private void logOrderAction(String action, Order2 order, Contract contract) {

        String message = getName() + " - " + action
                + " : exchanges = " + contract.exchange() + (contract.primaryExch() != null ? "/" + contract.primaryExch() : "")
                + " symbols = " + contract.symbol() + "/" + contract.localSymbol()
                + " conId = " + contract.conid()
                + " internalId = " + order.getOrderId()
                + " instrType = " + contract.secType()
                + " action = " + IbBroker.toIbAction(order.getAction())
                + " orderType = " + IbBroker.toIbOrderType(order.getOrderType())
                + " prixLmt = " + order.getLastFillPrice()
                + " prixStp = " + order.getCommission()
                + " validity = " + order.getTimeInForce().getLabel() + "/" + order.getDate()
                + " Qty = " + order.getLimitPrice();

        // The same text goes to the order log and to the logger; getTimeInForce() must be non-null
        // or building it fails.
        writeOrderLog(message);
        logger.info(message);
    }

    /**
     * Scans every order line of the current portfolio and returns the first order whose account
     * text equals orderId (orderId 0 excluded) or whose reference equals permId, or null when none
     * does.
     */
    private Order2 findOrder(int orderId, int permId) {

        Iterator iterator = PortfolioController.getInstance().getPortfolio().getMapLigneOrdres().values().iterator();
        while (iterator.hasNext()) {

            for (Order2 order : ((OrderLine) iterator.next()).getOrders()) {

                // Correspondance par identifiant d'ordre IB ou par permId
                if ((String.valueOf(orderId).equals(order.getAccount()) && orderId != 0) || String.valueOf(permId).equals(order.getReference())) {

                    return order;
                }
            }
        }

        return null;
    }

    /**
     * Quantity is cast to int, so 10.7 becomes 10 shares.
     */
    private Order toIbOrder(Order2 order) {

        Order ibOrder = new Order();
        ibOrder.action(IbBroker.toIbAction(order.getAction()));
        ibOrder.totalQuantity((int) order.getLimitPrice());
        ibOrder.orderType(IbBroker.toIbOrderType(order.getOrderType()));
        ibOrder.lmtPrice(order.getLastFillPrice());
        ibOrder.auxPrice(order.getCommission());
        ibOrder.tif(IbBroker.toIbTimeInForce(order.getTimeInForce()));

        // Only orders valid neither for the day nor until cancelled carry an expiry, formatted
        // from the order's date; the others get an empty good-till date.
        if (!Types.TimeInForce.DAY.equals(ibOrder.tif()) && !Types.TimeInForce.GTC.equals(ibOrder.tif())) {

            ibOrder.goodTillDate(PriceFormats.getCompactDateTime().format(order.getDate()));

        } else {

            ibOrder.goodTillDate("");
        }

        return ibOrder;
    }

    /**
     * Builds the reverse of toIbOrder, keeping orderId in account and permId in reference so
     * findOrder can match later callbacks; it returns null when the contract matches no Stock.
     */
    private Order2 toBrokerOrder(Contract contract, Order ibOrder, OrderState ibOrderState) {

        Order2 order = new Order2();

        order.setAccount(String.valueOf(ibOrder.orderId()));
        order.setReference(String.valueOf(ibOrder.permId()));
        order.setStock(ContractResolver.findStock(contract));
        order.setStatus(IbBroker.fromIbOrderStatus(ibOrderState.status()));

        // Only BUY and SELL are mapped; any other action leaves the Order2 action unset.
        if (Types.Action.BUY.equals(ibOrder.action())) {

            order.setAction(OrderAction.OPEN_LONG);

        } else if (Types.Action.SELL.equals(ibOrder.action())) {

            order.setAction(OrderAction.OPEN_SHORT);
        }

        // The IB quantity goes into the multiplier field, truncated to int.
        order.setMultiplier((int) ibOrder.totalQuantity());
        order.setOrderType(IbBroker.fromIbOrderType(ibOrder.orderType()));
        order.setLastFillPrice(ibOrder.lmtPrice());
        order.setCommission(ibOrder.auxPrice());
        order.setTimeInForce(IbBroker.fromIbTimeInForce(ibOrder.tif()));

        try {
            // An empty or unparsable good-till date, as sent for day and until-cancelled orders,
            // falls back to the current time.
            order.setDate(PriceFormats.getCompactDateTime().parse(ibOrder.goodTillDate()));

        } catch (Exception ex) {

            order.setDate(new Date());
        }

        // Orders with orderId 0 stay hidden until openOrder gives them a real id.
        order.setVisible(ibOrder.orderId() != 0);

        if (order.getStock() == null) {

            return null;
        }

        return order;
    }

    /**
     * Stores one account value in its AccountValues field, keeping each key only for its currency:
     * CashBalance from "BASE" is kept while the same key in "USD" is ignored. BuyingPower and
     * EquityWithLoanValue are kept in any currency, and unknown keys are dropped.
     */
    private void updateAccountValue(AccountValues accountValues, String key, String value, String currency) {

        // The currency label is set to USD on every call, whatever currency the value came in.
        accountValues.setCurrency("USD");

        switch (key) {

            case "CashBalance":

                if ("BASE".equals(currency)) {
                    accountValues.setAmount(NumberParser.parseDouble(value));
                }
                break;

            case "TotalCashBalance":

                if ("BASE".equals(currency)) {
                    accountValues.setCash(NumberParser.parseDouble(value));
                }
                break;

            case "BuyingPower":

                accountValues.setBuyingPower(NumberParser.parseDouble(value));
                break;

            case "RealizedPnL":

                if ("BASE".equals(currency)) {
                    accountValues.setRealizedPnl(NumberParser.parseDouble(value));
                }
                break;

            case "UnrealizedPnL":

                if ("BASE".equals(currency)) {
                    accountValues.setUnrealizedPnl(NumberParser.parseDouble(value));
                }
                break;

            case "NetLiquidation":

                if ("USD".equals(currency)) {
                    accountValues.setNetLiquidValue(NumberParser.parseDouble(value));
                }
                break;

            case "AvailableFunds":

                if ("USD".equals(currency)) {
                    accountValues.setAvailableFunds(NumberParser.parseDouble(value));
                }
                break;

            case "ExcessLiquidity":

                if ("USD".equals(currency)) {
                    accountValues.setExcessLiquidity(NumberParser.parseDouble(value));
                }
                break;

            case "EquityWithLoanValue":

                accountValues.setEquityValue(NumberParser.parseDouble(value));
                break;

            case "InitMarginReq":

                if ("USD".equals(currency)) {
                    accountValues.setInitialMargin(NumberParser.parseDouble(value));
                }
                break;

            case "MaintMarginReq":

                if ("USD".equals(currency)) {
                    accountValues.setMaintenanceMargin(NumberParser.parseDouble(value));
                }
                break;

            // ExchangeRate is kept only for EUR and is stored in the gross position value field.
            case "ExchangeRate":

                if ("EUR".equals(currency)) {
                    accountValues.setGrossPositionValue(NumberParser.parseDouble(value));
                }
                break;
        }
    }

    /**
     * Sends the order as a simulation and waits up to 5 seconds for the commission and margin
     * figures; it returns null when the client is still not connected after ensureConnected.
     */
    public OrderState estimateCommission(Order2 order) throws IOException {

        ensureConnected(); // throws IOException

        if (!apiController.client().isConnected()) {

            return null;
        }

        logger.info("Récupération des frais relatifs à l'ordre " + order.getAction() + " " + IbBroker.toIbOrderType(order.getOrderType()) + " de " + order.getLimitPrice() + " sur " + order.getStock().getName());

        Contract contract = IbBroker.createContract(order.getStock());
        Order ibOrder = toIbOrder(order);
        // Ordre simulé : TWS renvoie uniquement les frais et marges
        ibOrder.whatIf(true);

        CompletableFuture<OrderState> completable = new CompletableFuture<>();

        apiController.placeOrModifyOrder(contract, ibOrder, new ApiController.IOrderHandler() {

            @Override
            public void orderState(OrderState orderState) {

                logger.info("Frais et marge de l'ordre " + order.getAction() + " " + IbBroker.toIbOrderType(order.getOrderType()) + " de " + order.getLimitPrice() + " sur " + order.getStock().getName());
                // The code treats Double.MAX_VALUE as no value: a single commission is logged when
                // set, otherwise a min-max range when both ends are set.
                if (orderState.commission() != Double.MAX_VALUE) {

                    logger.info("  commission         : " + orderState.commission() + " " + orderState.commissionCurrency());

                } else if (orderState.minCommission() != Double.MAX_VALUE && orderState.maxCommission() != Double.MAX_VALUE) {

                    logger.info("  commission         : " + orderState.minCommission() + "-" + orderState.maxCommission() + " " + orderState.commissionCurrency());
                }

                logger.info("  equity with loan   : " + orderState.equityWithLoanBefore() + " -> " + orderState.equityWithLoanAfter());
                logger.info("  initial margin     : " + orderState.initMarginBefore() + " -> " + orderState.initMarginAfter());
                logger.info("  maintenance margin : " + orderState.maintMarginBefore() + " -> " + orderState.maintMarginAfter());

                // Only a state that carries a commission currency completes the future; states
                // without one are logged and the wait goes on.
                if (orderState.commissionCurrency() != null) {

                    completable.complete(orderState);
                }
            }

            @Override
            public void orderStatus(OrderStatus status, double filled, double remaining, double avgFillPrice, int permId, int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice) {

            }

            @Override
            public void handle(int errorCode, String errorMsg) {

                completable.completeExceptionally(new IOException("Impossible d'obtenir les commissions de l'ordre: " + errorCode + " " + errorMsg));
            }
        });

        try {
            return completable.get(5, TimeUnit.SECONDS);

        } catch (Exception ex) {

            // An IOException from handle is rethrown as it is; a timeout or any other failure is
            // wrapped in a new IOException, including when getRootCause finds no cause.
            Throwable t = ExceptionUtils.getRootCause(ex);
            if (t instanceof IOException) {

                throw (IOException)t;

            } else {

                throw new IOException("Impossible d'obtenir les commissions de l'ordre", ex);
            }
        }
    }
}
