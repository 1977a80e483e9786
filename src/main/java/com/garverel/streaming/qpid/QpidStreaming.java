/*
 * Streams real-time quotes over AMQP: subscribe and unsubscribe requests are queued and applied by
 * a worker thread as bindings of the user's private queue on amq.topic. Incoming transfers are
 * deserialized into StreamingMessage objects and turned into per-field listener notifications for
 * the stock. A timer task issues a blocking session sync about half a second after the last
 * binding change. The session manager must be open before open is called, since open installs the
 * message listener on its session.
 */
package com.garverel.streaming.qpid;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingAction;
import com.garverel.streaming.StreamingState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.apache.qpid.transport.DeliveryProperties;
import org.apache.qpid.transport.Header;
import org.apache.qpid.transport.MessageAcceptMode;
import org.apache.qpid.transport.MessageAcquireMode;
import org.apache.qpid.transport.MessageProperties;
import org.apache.qpid.transport.MessageTransfer;
import org.apache.qpid.transport.Option;
import org.apache.qpid.transport.ReplyTo;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.Struct;

/**
 * Implementation du flux temps reel base sur AMQP et QPID.
 * 
 */
public class QpidStreaming extends Streaming {

    /**
     * Time of the last binding change; volatile because the worker thread writes it and the sync
     * timer thread reads it.
     */
    private volatile long lastModified;
    private boolean updated;

    /**
     * Cumulative traded volume per stock id since the last recap, increased by trades and replaced
     * by recaps.
     */
    private Map<Long, Long> volumes = new HashMap<Long, Long>();
    /**
     * Bounded to 10000 pending requests; subscribe and unsubscribe block while it is full.
     */
    private final BlockingQueue<StreamingAction> actions = new LinkedBlockingQueue<>(10000);

    public QpidStreaming(QpidSessionManager sessionManager) {
        super(sessionManager);

        // Cree le mapping
        this.mapping = new QpidTopicMapping();

        // Creation de la tache de synchronisation
        Timer timer = new Timer(true);
        // Checks every 500 ms after a first 500 ms delay; the daemon timer does not keep the JVM
        // running.
        timer.scheduleAtFixedRate(new SyncTask(), 500, 500);

        // Demarre le thread de travail
        new Worker().start();
    }

    private class SyncTask extends TimerTask {
        @Override
        public void run() {
            // Syncs only when a change is pending and none arrived in the last 500 ms, so a burst
            // of binding changes costs one sync: a last change at t=1000 is synced on the first
            // tick after t=1500.
            if (isOpen() && QpidStreaming.this.updated && System.currentTimeMillis() > QpidStreaming.this.lastModified + 500) {
                synchronized (QpidStreaming.this) {
                    // Update bloquant
                    ((Session) QpidStreaming.this.sessionManager.getSession()).sync();
                }
                QpidStreaming.this.updated = false;
            }
        }
    }

    public boolean isOpen() {
        return this.sessionManager != null && this.sessionManager.isOpen();
    }

    public void open() throws IOException {
        // Verifie que la session a ete ouverte
        if (!this.sessionManager.isOpen()) {
            throw new IOException("Session AMQP non initialisée");
        }

        // Enregistre les ecouteurs de la session AMQP
        Session session = ((QpidSessionManager) this.sessionManager).getSession();
        // Replaces any listener already set on the session; the composite logs session events and
        // routes every transfer to message below.
        session.setSessionListener(new CompositeSessionListener(new LoggingSessionListener(), new MessageListener(this::message)));

        // Notifie l'etat ouvert
        this.notifyStateListeners(StreamingState.OPEN);
    }

    public void close() {
        // Ferme le gestionnaire
        this.sessionManager.close();

        // Notifie l'etat ferme
        this.notifyStateListeners(StreamingState.CLOSED);
    }

    /**
     * Only enqueues the request for the worker to apply later; if interrupted while the queue is
     * full, the request is dropped after its stack trace is printed.
     */
    protected void subscribe(Stock stock, String topic) {
        try {
            this.actions.put(new StreamingAction(stock, topic, true));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void unsubscribe(Stock stock, String topic) {
        try {
            this.actions.put(new StreamingAction(stock, topic, false));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one batch of requests of a single kind to the broker and does nothing while the
     * streaming is closed. A subscribe binds the private queue to amq.topic with the key stock id,
     * dot, topic, which matches the routing key StreamingMessage.send uses: for stock 42 and topic
     * QUOTE the key is 42.QUOTE.
     */
    private void updateSubscriptions(List<StreamingAction> actions) {
        // Si le streaming n'est pas ouvert, ignore la demande
        if (!isOpen()) {
            return;
        }

        // Met a jour l'inscription des clients
        if (!actions.isEmpty()) {
            for (StreamingAction action : actions) {
                Stock stock = action.getStock();

                // Recupere la session
                Session session = (Session) this.sessionManager.getSession();
                String queue = ((QpidSessionManager) this.sessionManager).getPrivateQueue();

                // Souscription/desouscription
                if (action.isSubscribe()) {
                    session.exchangeBind(queue, "amq.topic", getStockId(stock) + "." + action.getTopic(), null);
                    
                    // Demande immediatement un recap au server
                    if("RECAP".equals(action.getTopic())) {
                        DeliveryProperties delivery = new DeliveryProperties();
                        delivery.setRoutingKey("recap-service");
                        delivery.setDiscardUnroutable(true);
                        MessageProperties props = new MessageProperties();
                        props.setReplyTo(new ReplyTo("amq.topic", queue));
                        session.messageTransfer("amq.direct", MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED, new Header(new Struct[]{delivery, props}), getStockId(stock));
                    }
                } else {
                    session.exchangeUnbind(queue, "amq.topic", getStockId(stock) + "." + action.getTopic());
                }

                // Indique le changement du flux
                this.lastModified = System.currentTimeMillis();
                this.updated = true;
            }
        }
    }

    public boolean isStockSupported(Stock stock) {
        // Only stocks whose segment has type FRX are supported; a stock without a segment is not.
        return stock.getSegment() != null && SegmentType.FRX.equals(stock.getSegment().getType());
    }

    public String getStockId(Stock stock) {
        // The numeric id as a decimal string, the same form processMessage passes to getStock and
        // the first part of every routing key.
        return String.valueOf(stock.getId());
    }

    /**
     * Deserializes one transfer into a StreamingMessage and dispatches it. Any failure, including
     * a rejected class or a body of another type, is printed and dropped, and the finally block
     * reports the transfer as processed to the session either way.
     */
    private void message(Session session, MessageTransfer xfr) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(xfr.getBodyBytes())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Every class named in the stream, including those of nested fields, is
                    // checked here before it is loaded.
                    if (!isAcceptedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Classe non autorisée dans le flux");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Proxy", "Classe non autorisée dans le flux");
                }
            };
            StreamingMessage message = (StreamingMessage) in.readObject();
            processMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Signale la fin du traitement
            session.processed(xfr);
        }
    }

    private static boolean isAcceptedClass(String name) {
        String className = name;
        while (className.startsWith("[")) {
            className = className.substring(1);
        }
        if (name.startsWith("[")) {
            if (!className.startsWith("L")) {
                // Tableau de types primitifs
                return true;
            }
            className = className.substring(1, className.length() - 1);
        }
        return className.startsWith("java.")
                || className.startsWith(StreamingMessage.class.getPackage().getName() + ".");
    }

    /**
     * Turns one message into field notifications on the first stock registered under its id; a
     * message for an unregistered id is logged and skipped.
     */
    protected void processMessage(StreamingMessage message) {
        // Recupere la valeur correspondante au message
        Set<Stock> stocks = getStock(String.valueOf(message.getStockId()));
        if(stocks == null) {
            this.log.warning("Réception d'un message dans le flux temps réel pour une valeur non enregistrée : " + message.getStockId());
            return;
        }
        Stock stock = stocks.iterator().next();

        // Passe en active si ce n'est pas le cas
        notifyStateListeners(StreamingState.ACTIVE);

        // Traite le message de maniere adaptee
        if(message instanceof QuoteMessage) {
            QuoteMessage quote = (QuoteMessage)message;
            
            // Notifie les listeners
            notifyListeners(stock, "AskPrice", quote.getAskPrice());
            notifyListeners(stock, "AskVolume", quote.getAskVolume());
            notifyListeners(stock, "AskTime", quote.getAskTime());
            notifyListeners(stock, "BidPrice", quote.getBidPrice());
            notifyListeners(stock, "BidVolume", quote.getBidVolume());
            notifyListeners(stock, "BidTime", quote.getBidTime());
            
            // Considere quote.getBidPrice() comme dernier trade
            TradeMessage trade = new TradeMessage();
            trade.setStockId(quote.getStockId());
            trade.setDate(quote.getBidTime());
            trade.setPrice(quote.getBidPrice());
            trade.setVolume(1L);
            // The synthetic trade goes through the trade branch, so each quote also emits a
            // LastTick! notification and adds 1 to the cumulative volume.
            processMessage(trade);
        } else if(message instanceof TradeMessage) {
            TradeMessage trade = (TradeMessage)message;
            
            // Notifie les listeners
            notifyListeners(stock, "LastTick!", new Trade(stock, trade.getDate(), trade.getPrice(), trade.getVolume()));

            // Calcule le volume cumulatif des te la derniere mise a jour recap
            Long volume = this.volumes.get(stock.getId());
            if(volume == null) {
                volume = 0l;
            }
            volume += trade.getVolume();
            this.volumes.put(stock.getId(), volume);
            notifyListeners(stock, "CumulativeVolume", volume);
        } else if(message instanceof OrderBookMessage) {
            OrderBookMessage orderBook = (OrderBookMessage)message;
        } else if(message instanceof RecapMessage) {
            RecapMessage recap = (RecapMessage)message;
            
            // Remet a jour le volume
            this.volumes.put(stock.getId(), recap.getCumulativeVolume());
            
            // Notifie les listeners
            if(!Double.isNaN(recap.getPreviousClose())) {
                notifyListeners(stock, "PreviousClosePrice", recap.getPreviousClose());
            }
            if(!Double.isNaN(recap.getOpen())) {
                notifyListeners(stock, "OpenPrice", recap.getOpen());
            }
            if(!Double.isNaN(recap.getHigh())) {
                notifyListeners(stock, "HighPrice", recap.getHigh());
            }
            if(!Double.isNaN(recap.getLow())) {
                notifyListeners(stock, "LowPrice", recap.getLow());
            }
            if(!Double.isNaN(recap.getLast())) {
                notifyListeners(stock, "LastPrice", recap.getLast());
            }
            if(recap.getLastTime() != null) {
                notifyListeners(stock, "LastTime", recap.getLastTime());
            }
            if(recap.getLastVolume() >= 0) {
                notifyListeners(stock, "LastVolume", recap.getLastVolume());
            }
            if(recap.getCumulativeVolume() >= 0) {
                notifyListeners(stock, "CumulativeVolume", recap.getCumulativeVolume());
            }
            if(recap.getTodayMoney() >= 0) {
                notifyListeners(stock, "TodayMoney", recap.getTodayMoney());
            }
            if(!Double.isNaN(recap.getAsk())) {
                notifyListeners(stock, "AskPrice", recap.getAsk());
            }
            if(!Double.isNaN(recap.getBid())) {
                notifyListeners(stock, "BidPrice", recap.getBid());
            }
        }
    }

    /**
     * Daemon thread that takes requests from the queue and applies them in batches, keeping their
     * order.
     */
    class Worker extends Thread {

        Worker() {
            setName("QpidStreaming.Worker");
            setDaemon(true);
        }

        /**
         * Blocks for the first request, then waits 150 ms so requests arriving close together are
         * collected into one list.
         */
        private List<StreamingAction> getActions() throws InterruptedException {
            // Recupere le premier element (bloquant)
            List<StreamingAction> list = new ArrayList<>();
            list.add(QpidStreaming.this.actions.take());

            // Attend que des requetes s'empilent
            Thread.sleep(150);

            // Vide la pile de requetes
            QpidStreaming.this.actions.drainTo(list);

            return list;
        }

        @Override
        public void run() {
            // Surveille la file de requetes de subscribe/unsubscribe
            while (!isInterrupted()) {
                try {
                    // Recupere les requetes
                    List<StreamingAction> actions = getActions();

                    // Regroupe les requetes consecutives de meme nature
                    // (INSCRIPTION ou DESINSCRIPTION) en un seul lot.
                    List<StreamingAction> list = new ArrayList<>();
                    // Splits the list into runs of one kind while keeping order: subscribe,
                    // subscribe, unsubscribe, subscribe gives three calls with two, one and one
                    // requests.
                    for (StreamingAction action : actions) {
                        if (!list.isEmpty() && list.get(0).isSubscribe() != action.isSubscribe()) {
                            updateSubscriptions(list);
                            list.clear();
                            list.add(action);
                        } else {
                            list.add(action);
                        }
                    }
                    if(!list.isEmpty()) {
                        updateSubscriptions(list);
                    }
                } catch (Exception e) {
                    QpidStreaming.this.log.log(Level.WARNING, "Une erreur est survenue lors de l'inscription/désinscription dans le flux", e);
                }
            }
        }

    }

}
