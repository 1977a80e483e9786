/*
 * Connects generic stock subscriptions to the caltaRex quote and market-depth managers, and turns
 * incoming quote events into per-topic notifications. subscribe and unsubscribe only enqueue a
 * StreamingAction. A daemon Worker thread started by the constructor drains the queue in batches
 * and applies them through updateSubscriptions, which does nothing unless the session is open.
 * open() registers connection handlers that re-subscribe every symbol listed in the topics map
 * whenever a manager connects. onUpdate reads each quote's fields and emits trades, last-trade
 * values, order book prices and other topics, sending a value only when it differs from the stored
 * property for that symbol and topic.
 */
package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexAbstractConnectionListener;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.quotes.Trade;
import com.garverel.session.SessionManager;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingAction;
import com.garverel.streaming.StreamingState;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.CidPriceFieldData;
import com.caltarex.jstandard.beans.quote.MSTATUS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.QuoteManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Gestion de la connexion au flux et de la reconnexion: l'instance de {@link CaltaRexSessionManager} est responsable
 * d'ouvrir la session. En cas de reconnexion, c'est à cette classe que revient la tâche de ré-inscriptions
 * aux données du marché. <p/>
 * Stockage des données: <br/>
 * Les dernières valeurs reçues sont conservées par symbole et par topic; une donnée n'est émise que si elle
 * diffère de la valeur précédemment conservée.
 */
public class CaltaRexStreaming extends Streaming implements QuoteListener {

  /**
   * When true, every quote event is dumped as text to out and recorded in binary by
   * recordingQuoteListener; set only by the constructor.
   */
  boolean debug;
  private DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * Text dump writer, created only in debug mode; it stays null when debug is off or the file
   * could not be opened.
   */
  private PrintWriter out;
  private RecordingQuoteListener recordingQuoteListener;

  /**
   * Compteur des numéros de requête attachés aux inscriptions aux carnets d'ordres,
   * incrémenté de 1 pour chaque nouvelle inscription.
   */
  private final AtomicLong turnaround = new AtomicLong(100);
  /**
   * Bounded to 10000 entries: put blocks subscribe and unsubscribe callers while the queue is
   * full, until the Worker drains it.
   */
  private final BlockingQueue<StreamingAction> actions = new LinkedBlockingQueue<StreamingAction>(10000);

  /** Numéro de requête de l'inscription au carnet d'ordres, par symbole */
  private final Map<String, Long> orderbookTurnarounds = new HashMap<String, Long>();

  /**
   * Receives market depth updates; onUpdate also asks it whether a symbol's order book stream is
   * enabled, to decide whether B1/A1 topics come from the quote's bid and ask.
   */
  private final CaltaRexOrderBookListener orderBookListener;

  public CaltaRexStreaming(CaltaRexSessionManager sessionManager) {
    this(sessionManager, false);
  }

  /**
   * The cast selects the SessionManager overload; without it the call would resolve to this same
   * constructor.
   */
  public CaltaRexStreaming(CaltaRexSessionManager sessionManager, boolean debug) {
    this((SessionManager<CaltaRexSession>)sessionManager, debug);
  }

  public CaltaRexStreaming(SessionManager<CaltaRexSession> sessionManager) {
    this(sessionManager, false);
  }

  /**
   * In debug mode two dump files are opened in the working directory; an IOException is only
   * printed and construction goes on. The Worker starts last, after the listener and topic mapping
   * exist, because it may call updateSubscriptions at once.
   */
  public CaltaRexStreaming(SessionManager<CaltaRexSession> sessionManager, boolean debug) {
    super(sessionManager);
    if (debug) {
      this.debug = true;
      try {
        out = new PrintWriter("caltarex-dump.log");
        recordingQuoteListener = new RecordingQuoteListener(new BufferedOutputStream(new FileOutputStream("caltarex-dump.bin")));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    orderBookListener = new CaltaRexOrderBookListener(this);
    // Inherited field; onUpdate uses it to turn the OPEN, HIGH, LOW and PREV field names into
    // topic names.
    mapping = new CaltaRexTopicMapping();
    new Worker().start();
  }

  public boolean isOpen() {
    return sessionManager.isOpen();
  }

  /**
   * Listeners see OPENING, then OPEN once both connection handlers are registered. If the session
   * fails to open, they see CLOSED and the IOException is rethrown, so the state does not stay at
   * OPENING.
   */
  public void open() throws IOException {
    notifyStateListeners(StreamingState.OPENING);
    try {
      sessionManager.open();

      //Inscription à tous les actions lors du réétablissement de la connexion
      ((CaltaRexSession) this.sessionManager.getSession()).getQuoteManager().addListener(new CaltaRexAbstractConnectionListener() {
        // Runs each time the quote manager connects. It holds the topics lock so the map cannot
        // change while it is walked, and it takes the manager from the current session rather than
        // from a captured reference.
        public void onConnected(ConnectionEvent event) {
          log.info("Reinscription des topics du flux caltaRex...");
          synchronized (topics) {
            QuoteManager manager = ((CaltaRexSession) CaltaRexStreaming.this.sessionManager.getSession()).getQuoteManager();
            for (String symbol : topics.keySet()) {
              // Only symbols whose topic set contains QUOTES are resubscribed here; order books
              // are handled by the market-depth handler below.
              if (getTopics(symbol).contains("QUOTES")) manager.subscribe(symbol, CaltaRexStreaming.this);
            }
          }
          log.info("Reinscription terminée");
        }
      });
      ((CaltaRexSession) this.sessionManager.getSession()).getMarketDepthManager().addListener(new CaltaRexAbstractConnectionListener() {
        // Each reconnection draws a fresh request number per order book symbol and overwrites the
        // stored one, so a later unsubscribe cites the number of the live request rather than that
        // of the request made before the reconnection.
        public void onConnected(ConnectionEvent event) {
          log.info("Reinscription des topics du flux caltaRex (carnets d'ordres)...");
          synchronized (topics) {
            for (String symbol : topics.keySet()) {
              MarketDepthManager manager = ((CaltaRexSession) CaltaRexStreaming.this.sessionManager.getSession()).getMarketDepthManager();
              if (getTopics(symbol).contains("ORDERBOOK")) {
                Set<Stock> stocks = getStock(symbol);
                // A symbol with no stock registered is skipped; the request is built from the
                // first stock of the set.
                if (!stocks.isEmpty()) {
                  Stock stock = stocks.iterator().next();
                  long turnaround = getNextTurnAround();
                  MarketDepthRequest request = new DefaultMarketDepthRequest(getStockId(stock), turnaround, MarketDepthRequest.eDEPTH_SOURCE.DEFAULT.getCode(), getOrderBookType(stock).getCode());
                  manager.subscribe(symbol, orderBookListener, request);
                  orderbookTurnarounds.put(getStockId(stock), turnaround);
                }
              }
            }
          }
          log.info("Reinscription terminée");
        }
      });

      notifyStateListeners(StreamingState.OPEN);
    } catch (IOException e) {
      notifyStateListeners(StreamingState.CLOSED);
      throw e;
    }
  }

  /**
   * CLOSED is announced right after the session manager's close returns, with nothing checked in
   * between.
   */
  public void close() {
    notifyStateListeners(StreamingState.CLOSING);
    sessionManager.close();
    notifyStateListeners(StreamingState.CLOSED);
  }

  /**
   * Only queues the request; the Worker applies it up to about 150 ms later, and only if the
   * session is open then. If the thread is interrupted while waiting for queue space, the trace is
   * printed and the action is lost.
   */
  protected void subscribe(Stock stock, String topic) {
    try {
      actions.put(new StreamingAction(stock, topic, true));
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same queuing path as subscribe, with the flag false; the Worker keeps the arrival order
   * between subscribes and unsubscribes.
   */
  protected void unsubscribe(Stock stock, String topic) {
    try {
      actions.put(new StreamingAction(stock, topic, false));
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Inscription batch
   */
  private void updateSubscriptions(List<StreamingAction> actions) {
    // With the session closed the whole batch is dropped; symbols already in the topics map are
    // later subscribed again by the onConnected handlers registered in open().
    if (!sessionManager.isOpen()) return;
    CaltaRexSession session = ((CaltaRexSession) sessionManager.getSession());
    QuoteManager manager1 = (session != null) ? session.getQuoteManager() : null;
    MarketDepthManager manager2 = (session != null) ? session.getMarketDepthManager() : null;
    // The batch is processed only when a quote manager exists; the market-depth manager is taken
    // from the same session.
    if (manager1 != null && !actions.isEmpty()) {
      for (StreamingAction action : actions) {
        Stock stock = action.getStock();
        // ORDERBOOK actions go to the market-depth manager with a request number; every other
        // topic goes to the quote manager for the symbol.
        if ("ORDERBOOK".equals(action.getTopic())) {
          if (action.isSubscribe()) {
            // The request number comes from the shared counter: the first order book subscription
            // after construction gets 101, since the counter starts at 100.
            long turnaround = getNextTurnAround();
            MarketDepthRequest request = new DefaultMarketDepthRequest(getStockId(stock), turnaround, MarketDepthRequest.eDEPTH_SOURCE.DEFAULT.getCode(), getOrderBookType(stock).getCode());
            manager2.subscribe(getStockId(stock), orderBookListener, request);
            orderbookTurnarounds.put(getStockId(stock), turnaround);
          } else {
            // Unsubscribing needs the number used at subscription time; when none is stored, only
            // a warning is logged and no request is sent.
            Long turnaround = orderbookTurnarounds.get(getStockId(stock));
            if (turnaround == null) {
              log.warning("Numéro de requête inconnu pour désinscrire le carnet d'ordres de " + stock.getName() + " (" + getStockId(stock) + ")");
            } else {
              manager2.unsubscribe(getStockId(stock), orderBookListener, turnaround);
              orderbookTurnarounds.remove(getStockId(stock));
            }
          }
        } else {
          if (action.isSubscribe()) {
            manager1.subscribe(getStockId(stock), this);
          } else {
            // Clearing the symbol's stored properties makes the next subscription send every value
            // again, since notifyListenersIfModified compares against them. The OrderBook object
            // is put back because it is used by the separate order book subscription.
            manager1.unsubscribe(getStockId(stock), this);
            OrderBook orderbook = (OrderBook) getProperty(getStockId(stock), "OrderBook");
            removeProperties(getStockId(stock));
            if (orderbook != null) setProperty(getStockId(stock), "OrderBook", orderbook);
          }
        }
      }
    }
  }

  private MarketDepthRequest.eDEPTH_TYPE getOrderBookType(Stock stock) {
    // Both branches return ORDER_BOOK, so every request uses that depth type whatever the exchange
    // id or segment.
    if (stock.getExchange().getId() <= 4 && stock.isType(SegmentType.FUT, SegmentType.OPT)) {
      return MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK; //TODO eDEPTH_TYPE.ORDER_BOOK_NO_MBO
    } else {
      return MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK;
    }
  }

  public boolean isStockSupported(Stock stock) {
    // A stock is supported exactly when a caltaRex symbol can be found for it, either already
    // cached or from CaltaRexSymbols.
    return getStockId(stock) != null;
  }

  /**
   * caltaRex identifies stocks with a string symbol, cached on the stock under the id "ES".
   */
  public String getStockId(Stock stock) {
    // A null stock yields null, so isStockSupported reports it as unsupported.
    if (stock == null) return null;
    if (stock.getId("ES") != null) return stock.getId("ES");

    // Only a non-null symbol is cached, so a stock without a symbol is looked up again on every
    // call.
    String id = CaltaRexSymbols.getSymbol(stock);
    if (id != null) stock.setId("ES",id);
    return id;
  }

  /**
   * Runs on the thread that delivers the quote event. The whole body sits in a catch of Throwable:
   * a field that fails to decode logs a warning and ends processing of this event, and the values
   * gathered so far in pendingProperties are then not stored.
   */
  public void onUpdate(QuoteEvent event) {
    try {
      String   symbol = event.getSymbol();
      Set<Stock> stocks = getStock(symbol);
      Quote    quote  = event.getQuote();

      if (debug) {
        logQuote(event);
        recordingQuoteListener.onUpdate(event);
      }

      // Events for symbols without a registered stock are logged and ignored, before any state
      // change is announced.
      if (stocks == null || stocks.isEmpty()) {
        log.warning("Réception d'une donnée dans le flux caltaRex pour une valeur non enregistrée : "+symbol);
        return;
      }

      // ACTIVE is announced for every event that has at least one known stock.
      notifyStateListeners(StreamingState.ACTIVE);

      // A recap is never treated as a trade: trade starts true only when the quote is not a recap
      // and Quotes reports a trade.
      boolean recap = Quotes.isRecap(quote);
      boolean trade = !recap && Quotes.isTrade(quote);

      // Changed values are collected here and stored only after all stocks are processed. Every
      // stock sharing the symbol therefore compares against the same previously stored value and
      // is notified on its own.
      Map<String, Object> pendingProperties = new HashMap<String,Object>();

      for (Stock stock : stocks) {
        // LAST is read again for each stock because the exchange-43 branch below may replace it
        // with the bid for that stock only.
        CidFieldData last = (quote.getFieldItem(LRTType.LAST.id) != null) ? quote.getFieldItem(LRTType.LAST.id).getValueAsCidFieldData() : null;
        // For exchange 43, outside a recap, a bid carrying an exchange time counts as a trade. The
        // bid also stands in for the last price when LAST is absent. The BID field item may be
        // absent, in which case the bid is null.
        if (!recap && stock.getExchangeId() == 43) {
          //TODO spécifique à l'API d'caltaRex
          CidFieldData bid = quote.isFieldItemNull(LRTType.BID.id) ? null : quote.getFieldItem(LRTType.BID.id).getValueAsCidFieldData();
          if (bid != null && bid.getExchangeTime() > 0) trade = true;
          if (last == null) last = bid;
        }

        if (trade) {
          Date date = getDate(last);
          Double price = last.getValue();
          Long volume = (long)last.getSize();
          // On exchange 43 the trade volume is always 1, whatever size the field carries.
          if (stock.getExchangeId() == 43) volume = 1L;

          // si on a un Open qui a un TimeStamp identique au dernier trade reçu
          // et que ce trade a un TimeStamp inférieur a l'open de la séance, alors on arrondit l'heure du trade à 10 secondes
          Quote.FieldItem openItem  = quote.isFieldItemNull(LRTType.OPEN.id) ? null : quote.getFieldItem(LRTType.OPEN.id);
          // Rounding goes to the nearest 10 seconds of epoch time: 1000004700 ms gives 100000.47,
          // which rounds to 100000 and yields 1000000000 ms. A time of 1000005000 ms rounds up to
          // 1000010000 ms.
          if (date != null && openItem != null) {
            // The OPEN field may arrive as either field data type; both are compared on exchange
            // time in the same way.
            if (openItem.getValue() instanceof CidFieldData) {
              CidFieldData open = openItem.getValueAsCidFieldData();
              if (open != null && open.getExchangeTime() == last.getExchangeTime()
                && date.before(stock.getCurrentSchedule().getDateOpen(date))) {
                  date = new Date(Math.round(date.getTime() / 10d / 1000d) * 10 * 1000);
              }
            } else if (openItem.getValue() instanceof CidPriceFieldData) {
              CidPriceFieldData open = openItem.getValueAsCidPriceFieldData();
              if (open != null && open.getExchangeTime() == last.getExchangeTime()
                && date.before(stock.getCurrentSchedule().getDateOpen(date))) {
                date = new Date(Math.round(date.getTime() / 10d / 1000d) * 10 * 1000);
              }
            }
          }

          if (debug) log.info("Transaction caltaRex: "+new Trade(stock, date, price, volume));
          // The date is null when the last field's exchange time is zero; such a trade is logged
          // as invalid and not sent.
          if (date == null || price == null || volume == null) {
            log.warning("Transaction caltaRex non valide: "+symbol+" "+date+" "+price+" "+volume);
          } else {
            // The trade is sent under the topic "LastTick!" without comparing it to stored state,
            // so every trade reaches the listeners.
            notifyListeners(stock, "LastTick!", new Trade(stock, date, price, volume));
          }
        }

        // Last-trade fields are sent only when the update carries a last trade and an accumulated
        // volume. A missing date is reported as the epoch, new Date(0).
        if ((trade || recap) && last != null && !quote.isFieldItemNull(LRTType.ACCVOL.id)) {
          // Unlike the trade path, a null date here is sent as new Date(0), and the values are
          // sent without checking whether they changed.
          Date date = getDate(last);
          Double price = last.getValue();
          long volume = (long)last.getSize();
          if (stock.getExchangeId() == 43) volume = 1L;
          notifyListeners(stock, "LastTime", (date != null) ? date : new Date(0));
          notifyListeners(stock, "LastPrice", price);
          notifyListeners(stock, "LastVolume", volume);
          // The raw LAST data is stored directly under the field's name, outside
          // pendingProperties.
          setProperty(symbol, LRTType.LAST.name(), last);
        }

        // The OrderBook is created lazily per symbol and stored as a property; it receives the ask
        // for all stocks of the symbol, and getPrice may hand it NaN.
        if (!quote.isFieldItemNull(LRTType.ASK.id)) {
          OrderBook orderbook = (OrderBook)getProperty(symbol, "OrderBook");
          if (orderbook == null) {orderbook = new OrderBook(this); setProperty(symbol, "OrderBook", orderbook);}
          orderbook.setAskPrice(stocks,getPrice(quote.getFieldItem(LRTType.ASK.id)));
        }

        // Same lazy creation for the bid side; because the property is looked up again, ask and
        // bid share one OrderBook object.
        if (!quote.isFieldItemNull(LRTType.BID.id)) {
          OrderBook orderbook = (OrderBook)getProperty(symbol, "OrderBook");
          if (orderbook == null) {orderbook = new OrderBook(this); setProperty(symbol, "OrderBook", orderbook);}
          orderbook.setBidPrice(stocks,getPrice(quote.getFieldItem(LRTType.BID.id)));
        }

        // A pre-open trade is reported only when the event is neither a trade nor a recap, and
        // only when the qualified trade field is present.
        if (!trade && !recap && Quotes.isPreOpenTrade(quote) && !quote.isFieldItemNull(LRTType.QUALIFIEDTRADE.id)) {
          CidFieldData qualifiedTrade = quote.getFieldItem(LRTType.QUALIFIEDTRADE.id).getValueAsCidFieldData();
          Date date = getDate(qualifiedTrade);
          Double price = qualifiedTrade.getValue();
          Long volume = (long)qualifiedTrade.getSize();
          // The date is null when the qualified trade has no exchange time, in which case nothing
          // is sent.
          if (price != null && date != null && volume != null) {
            Trade preopen = new Trade(stock, date, price, volume);
            if (debug) log.info("Transaction préouverture caltaRex: " + preopen);
            notifyListeners(stock, "PreOpenTrade", preopen);
          }
        }
        // Each field item in the quote is examined once; ids that LRTType does not know are
        // skipped. Every case goes through notifyListenersIfModified, so unchanged values are not
        // sent again.
        for (Quote.FieldItem item : quote) {
          LRTType type = LRTType.of(item.getId());
          if (type == null) continue;
          switch (type) {
            case BID: {
                CidFieldData bid = quote.getFieldItem(item.getId()).getValueAsCidFieldData();
                notifyListenersIfModified(symbol, stock, "BidTime", getDate(bid), pendingProperties);
                notifyListenersIfModified(symbol, stock, "BidPrice", bid.getValue(), pendingProperties);
                notifyListenersIfModified(symbol, stock, "BidVolume", bid.getSize(), pendingProperties);
                // Level-one depth topics are filled from the best bid here only while the symbol's
                // order book stream is off, so they do not compete with the depth feed.
                if (!orderBookListener.isOrderBookEnabled(symbol)) {
                  notifyListenersIfModified(symbol, stock, "B1Volume", bid.getSize(), pendingProperties);
                  notifyListenersIfModified(symbol, stock, "B1Price", bid.getValue(), pendingProperties);
                }
              } break;
            case ASK: {
                CidFieldData ask = quote.getFieldItem(item.getId()).getValueAsCidFieldData();
                notifyListenersIfModified(symbol, stock, "AskTime", getDate(ask), pendingProperties);
                notifyListenersIfModified(symbol, stock, "AskPrice", ask.getValue(), pendingProperties);
                notifyListenersIfModified(symbol, stock, "AskVolume", ask.getSize(), pendingProperties);
                if (!orderBookListener.isOrderBookEnabled(symbol)) {
                  notifyListenersIfModified(symbol, stock, "A1Volume", ask.getSize(), pendingProperties);
                  notifyListenersIfModified(symbol, stock, "A1Price", ask.getValue(), pendingProperties);
                }
              } break;
            case OPEN:
            case HIGH:
            case LOW:
            case PREV: {
                Quote.FieldItem fieldItem = quote.getFieldItem(item.getId());
                double price = getPrice(fieldItem);
                // NaN, which getPrice returns for an unknown value type, is not sent; the topic
                // name comes from the mapping.
                if (!Double.isNaN(price)) notifyListenersIfModified(symbol, stock, mapping.toAxialTopic(type.name()), price, pendingProperties);
              } break;
            case SETTLEMENT: {
                CidPriceFieldData settlement = quote.getFieldItem(item.getId()).getValueAsCidPriceFieldData();
                notifyListenersIfModified(symbol, stock, "Settlement", settlement.getValue(), pendingProperties);
              } break;
            case VWAP: {
                // This computation is only needed for some types of stocks
                if (stock.isType(SegmentType.ACT, SegmentType.TUR, SegmentType.WAR, SegmentType.CER, SegmentType.OPT)) {
                  // Money flow computed from the VWAP and the accumulated volume
                  double moneyFlow = item.getValueAsDouble() * quote.getFieldItem(LRTType.ACCVOL.id).getValueAsDouble();
                  notifyListenersIfModified(symbol, stock, "TodayMoney", moneyFlow, pendingProperties);
                }
              } break;
            case ACCVOL: {
                notifyListenersIfModified(symbol, stock, "CumulativeVolume", item.getValueAsDouble(), pendingProperties);
              } break;
            case VOLUME_PRIOR: {
                notifyListenersIfModified(symbol, stock, "PreviousVolume", item.getValueAsDouble(), pendingProperties);
              } break;
            case OPENINTEREST: {
                notifyListenersIfModified(symbol, stock, "OpenInterest", item.getValueAsDouble(), pendingProperties);
              } break;
            case DATE_EXPIRATION:
            case DATE_LASTTRADINGDAY: {
                // An integer date in MMddyyyy form loses its leading zero for months 1 to 9,
                // leaving seven digits, so one zero is put back. Values shorter than seven digits
                // are ignored.
                String expirationDate = String.valueOf(item.getValueAsInteger(false));
                // String.valueOf never returns null here, so only the length decides.
                if (expirationDate != null && expirationDate.length() >= 7) {
                  if (expirationDate.length() == 7) expirationDate = "0" + expirationDate;
                  SimpleDateFormat fmt = new SimpleDateFormat("MMddyyyy");
                  fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                  try {
                    notifyListenersIfModified(symbol, stock, "ExpirationDate", fmt.parse(expirationDate), pendingProperties);
                  } catch (ParseException e) {
                    log.warning("Format de la date d'expiration non reconnu pour "+stock.getName()+" ("+symbol+") : "+expirationDate);
                  }
                }
              } break;
            case EXPIRATIONDATE:  {
                // This field carries the date as a yyyyMMdd string, parsed in UTC; a string that
                // does not parse is logged and skipped.
                String expirationDate = item.getValueAsString();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                  notifyListenersIfModified(symbol, stock, "ExpirationDate", fmt.parse(expirationDate), pendingProperties);
                } catch (ParseException e) {
                  log.warning("Format de la date d'expiration non reconnu pour "+stock.getName()+" ("+symbol+") : "+expirationDate);
                }
              } break;
            case MINUTESDELAYED: {
                // MinutesDelayed is taken only from recaps; the same field in an ordinary update
                // is ignored.
                if (recap) notifyListenersIfModified(symbol, stock, "MinutesDelayed", item.getValueAsLong(false), pendingProperties);
              } break;
          }
        }
      }

      // Changed values are written back once per event, so the next event compares against them.
      for (Map.Entry<String, Object> entry : pendingProperties.entrySet()) {
        setProperty(symbol, entry.getKey(), entry.getValue());
      }
    } catch (Throwable t) {
      log.log(Level.WARNING, "Erreur lors du traitement d'un évènement du flux caltaRex (" + event.getSymbol() + ")", t);
    }
  }

  /**
   * Exchange time is in seconds and is scaled to milliseconds, for example 1700 gives 1700000 ms.
   * Zero means no time and yields null.
   */
  private Date getDate(CidFieldData cid) {
    return (cid.getExchangeTime() != 0) ? new Date(cid.getExchangeTime() * 1000L) : null;
  }

  /**
   * Prices come in three forms: two field data types and plain numbers. Any other form is logged
   * with the field's format, and NaN tells callers to skip it.
   */
  private double getPrice(Quote.FieldItem fieldItem) {
    if (fieldItem.getValue() instanceof CidFieldData) {
      return fieldItem.getValueAsCidFieldData().getValue();
    } else if (fieldItem.getValue() instanceof CidPriceFieldData) {
      return fieldItem.getValueAsCidPriceFieldData().getValue();
    } else if (fieldItem.getValue() instanceof Number) {
      return fieldItem.getValueAsDouble();
    }
    log.warning("Type de donnée non reconnu pour le champ "+LRTType.of(fieldItem.getId()).name()+" du flux caltaRex : "+fieldItem.getFormat());
    return Double.NaN;
  }

  /**
   * A value is sent when it appears for the first time or differs by equals from the stored one; a
   * new null after a stored value is also sent. Storage is left to the caller through
   * pendingProperties.
   */
  private void notifyListenersIfModified(String symbol, Stock stock, String topic, Object value, Map<String, Object> pendingProperties) {
    Object _old = getProperty(symbol, topic);
    if ((_old == null && value != null) || (_old != null && !_old.equals(value))) {
      notifyListeners(stock, topic, value);
      pendingProperties.put(topic, value);
    }
  }


  private void logQuote(QuoteEvent event) {
    logQuote(event, out);
  }

  /**
   * Writes one block per event: a header with symbol and local time, then a line per field. Names
   * lose a leading "$_", and unknown ids print as UNKNOWN with their id. The output is flushed at
   * once so the file stays current.
   */
  private void logQuote(QuoteEvent event, PrintWriter out) {
    out.println("---------- " + event.getSymbol()+ " "+ fmt.format(new Date()) + " ----------");
    Quote quote = event.getQuote();
    for (Quote.FieldItem item : quote) {
      LRTType type = LRTType.of(item.getId());
      String name = (type != null) ? type.name().replaceFirst("\\$_", "") : "UNKNOWN(" + item.getId() + ")";
      Object value = item.getValue();
      if (LRTType.MPHASE.id == item.getId()) {
        // The market phase shows both its raw bytes and the phases decoded from the same value.
        value = Arrays.toString((byte[])value)+" "+ CaltaRexMarketPhase.toPhases(item.getValueAsShortArray());
      } else if (LRTType.STATUS.id == item.getId()) {
        value = Arrays.toString(item.getValueAsCharArray()) + " "+CaltaRexStatus.toStatus(item.getValueAsCharArray());
      } else if (value instanceof short[]) {
        value = Arrays.toString((short[])value);
      } else if (value instanceof Date) {
        value = fmt.format((Date) value);
      } else if (LRTType.MSTATUS.id == item.getId()) {
        // Each MSTATUS whose bits are all set in the value is listed, sorted by name through the
        // TreeSet. For example, with codes 1 and 4 and a value of 5, both are listed. This branch
        // is reached only when the value is neither a short array nor a Date.
        long val = item.getValueAsLong(true);
        Set<String> status = new TreeSet<String>();
        for (MSTATUS s : MSTATUS.values()) {
          if ((val & s.code()) == s.code()) status.add(s.name());
        }
        value = val + "  " + status;
      }
      out.println(name + " : " + value);
    }
    out.println();
    out.flush();
  }

  /**
   * Symbol additions and deletions are only logged, and only in debug mode; the subscription state
   * is not changed.
   */
  public void onAdded(SymbolEvent event) {
    if (debug) {
      log.info("Symbole "+event.getSymbol()+" ajouté dans le flux caltaRex");
    }
  }

  public void onDeleted(SymbolEvent event) {
    if (debug) {
      log.info("Symbole "+event.getSymbol()+" supprimé du flux caltaRex");
    }
  }

  /**
   * Status and symbol errors are logged as warnings only; no state change is announced.
   */
  public void onError(StatusEvent event) {
    log.warning("Erreur caltaRex: "+event.getStatusString());
  }

  public void onError(SymbolEvent event) {
    log.warning("Erreur caltaRex: "+event.getStatusString()+" ("+event.getSymbol()+")");
  }

  /**
   * A single Worker per instance applies subscriptions in order; as a daemon it does not keep the
   * JVM alive.
   */
  class Worker extends Thread {

    Worker() {
      setName("CaltaRexStreaming.Worker");
      setDaemon(true);
    }

    /**
     * Attend une première action de souscription/désinscription, puis récupère celles arrivées
     * pendant les 150 ms suivantes.
     *
     * @return la liste des actions à traiter
     * @throws InterruptedException si le thread est interrompu
     */
    private List<StreamingAction> getActions() throws InterruptedException {
      // Blocks for the first action, then waits 150 ms and takes everything that arrived
      // meanwhile. Three requests made within that window are therefore handled as one batch.
      List<StreamingAction> list = new ArrayList<StreamingAction>();
      // On bloque jusqu'à l'arrivée d'une première action
      list.add(actions.take());
      // On écoute un peu plus avant de refaire une boucle
      Thread.sleep(150);
      actions.drainTo(list);
      return list;
    }

    /**
     * Actions are split into consecutive runs with the same subscribe flag, keeping arrival order.
     * For example, S,S,U,S becomes the batches [S,S], [U] and [S]. An exception is logged and the
     * loop goes on to the next batch.
     */
    public void run() {
      while (! isInterrupted()) {
        try {
          List<StreamingAction> actions = getActions();
          List<StreamingAction> list = new ArrayList<StreamingAction>();
          //on regroupe les demandes consécutives d'inscription d'un côté et de désinscription de l'autre
          for (StreamingAction action : actions) {
            if (!list.isEmpty() && list.get(0).isSubscribe() != action.isSubscribe()) {
              updateSubscriptions(list);
              list.clear();
              list.add(action);
            } else {
              list.add(action);
            }
          }
          if (!list.isEmpty()) updateSubscriptions(list);
        } catch (Exception e) {
          log.log(Level.WARNING, "Une erreur est survenue lors de l'inscription/désinscription dans le flux caltaRex", e);
        }
      }
    }
  }

  /** Création d'un numéro d'identification à partir d'un compteur synchronisé */
  private synchronized long getNextTurnAround() {
    // The first call returns 101, since the counter starts at 100; synchronization comes on top of
    // the atomic increment.
    return turnaround.incrementAndGet();
  }

  /**
   * Declared public and delegating unchanged to Streaming; this class keys the store by caltaRex
   * symbol, as onUpdate and updateSubscriptions do.
   */
  public Object getProperty(String stockId, String key) {
    return super.getProperty(stockId, key);
  }

  public void setProperty(String stockId, String key, Object value) {
    super.setProperty(stockId, key, value);
  }

  /**
   * Public pass-through to Streaming's notification, the same call onUpdate makes for every
   * emitted topic.
   */
  public void notifyListeners(Stock stock, String topic, Object value) {
    super.notifyListeners(stock, topic, value);
  }
}
