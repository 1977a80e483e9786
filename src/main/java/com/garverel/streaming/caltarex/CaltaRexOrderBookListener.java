/*
 * Receives caltaRex market depth events and turns them into property notifications for every Stock
 * that streaming maps to the event's symbol. BOOK_BY_LEVEL events are split into per-level topics
 * whose last values are cached per symbol through streaming.setProperty, so price and volume are
 * only pushed when they change. ORDER_BOOK events go to an OrderBook object stored per symbol
 * under the "OrderBook" property. That object is created on first use and dropped when the symbol
 * is deleted. Error and info callbacks only log.
 */
package com.garverel.streaming.caltarex;

import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ecouteur des carnets d'ordres caltaRex.
 */
class CaltaRexOrderBookListener implements MarketDepthListener {

    protected Logger log = Logger.getLogger(getClass().getName());

    private CaltaRexStreaming streaming;

    public CaltaRexOrderBookListener(CaltaRexStreaming streaming) {
        this.streaming = streaming;
    }

    @Override
    public void onUpdate(MarketDepthEvent e) {
        // Catching Throwable keeps any failure in one event, such as a bad level number, from
        // escaping into the library's callback.
        try {
            Set<Stock> stocks = streaming.getStock(e.getSymbol());
            // Events for symbols with no registered stock, whether the set is null or empty, are
            // logged and dropped.
            if (stocks == null || stocks.isEmpty()) {
                log.warning("Réception d'une donnée dans le flux caltaRex pour une valeur non enregistrée : " + e.getSymbol());
                return;
            }
            
            switch (e.getNewMarketDepthType()) {
                case BOOK_BY_LEVEL:
                    handleOrderBookByLevel(e, stocks);
                    break;
                case ORDER_BOOK:
                    handleOrderBook(e, stocks);
                    break;
                default:
                    log.warning("Type de carnet d'ordre non pris en charge pour " +e.getSymbol()+ " : " + e.getNewMarketDepthType());
                    break;
            }
        } catch (Throwable t) {
            log.log(Level.WARNING, "Erreur lors du traitement d'un événement du flux caltaRex (" + e.getSymbol() + ")", t);
        }
    }

    private void handleOrderBookByLevel(MarketDepthEvent e, Set<Stock> stocks) {
        String symbol = e.getSymbol();
        List<MarketDepth> mdlist = e.getMarketDepthList();
        for (MarketDepth md : mdlist) {
            // Any operation other than ADD or UPDATE is skipped, so this path never clears a
            // cached level.
            if (md.getOperation() != MarketDepth.OPERATION.ADD && md.getOperation() != MarketDepth.OPERATION.UPDATE)
                continue;

            MarketDepth.Ask ask = md.getAsk();
            MarketDepth.Bid bid = md.getBid();
            // An entry carrying an ask is treated as an ask even if a bid is also present.
            MarketDepth.Record record = ask != null ? ask : bid;
            String type = ask != null ? "A" : "B";

            // The market maker field holds the level number here. A non-numeric value throws, and
            // onUpdate's catch then abandons the rest of the list.
            int level = Integer.parseInt(md.getMarketMaker());
            Double price = record.getValue();
            Integer volume = record.getSize();

            // For example, an ask at level 2 gives "A2Orders", "A2Price" and "A2Volume".
            String ordersTopic = type + level + "Orders";
            String priceTopic = type + level + "Price";
            String volumeTopic = type + level + "Volume";

            // The previous values are read once, before looping over the stocks. Every stock
            // sharing the symbol is therefore notified, even though the first iteration already
            // stores the new value.
            Double prevPrice = (Double) streaming.getProperty(symbol, priceTopic);
            Integer prevVolume = (Integer) streaming.getProperty(symbol, volumeTopic);

            for (Stock stock : stocks) {
                if (prevPrice == null || !prevPrice.equals(price)) {
                    streaming.notifyListeners(stock, priceTopic, price);
                    streaming.setProperty(symbol, priceTopic, price);
                }

                if (prevVolume == null || !prevVolume.equals(volume)) {
                    streaming.notifyListeners(stock, volumeTopic, volume);
                    streaming.setProperty(symbol, volumeTopic, volume);
                }

                // Le nombre d'ordres n'est pas disponible, d'où le 0
                streaming.notifyListeners(stock, ordersTopic, 0);
            }
        }
    }

    private void handleOrderBook(MarketDepthEvent e, Set<Stock> stocks) {
        String symbol = e.getSymbol();
        OrderBook orderbook = (OrderBook) streaming.getProperty(symbol, "OrderBook");
        // Created lazily on the first ORDER_BOOK event for the symbol and reused for later ones.
        if (orderbook == null) {
            orderbook = new OrderBook(streaming);
            streaming.setProperty(symbol, "OrderBook", orderbook);
        }
        orderbook.update(stocks, e);
    }

    @Override
    public void onError(MarketDepthEvent e) {
        log.warning("Erreur caltaRex (orderbook): " + e.getStatusString() + " (" + e.getSymbol() + ")");
    }

    @Override
    public void onInfo(MarketDepthInfoEvent e) {
        log.info("Info caltaRex: " + e.getInfo());
    }

    @Override
    public void onError(MarketDepthInfoEvent e) {
        log.warning("Erreur caltaRex (orderbook): " + e.getStatusString() + " (" + e.getSymbol() + ")");
    }

    @Override
    public void onUpdate(NetOrderImbalanceEvent e) {
        // Non pris en charge
    }

    @Override
    public void onError(NetOrderImbalanceEvent e) {
        // Non pris en charge
    }

    @Override
    public void onAdded(SymbolEvent e) {
        if (streaming.debug) {
            log.info("Symbole " + e.getSymbol() + " ajouté dans le flux caltaRex");
        }
    }

    @Override
    public void onDeleted(SymbolEvent e) {
        if (streaming.debug) {
            log.info("Symbole " + e.getSymbol() + " supprimé du flux caltaRex");
        }
        
        // Réinitialise l'OrderBook
        streaming.setProperty(e.getSymbol(), "OrderBook", null);
    }

    @Override
    public void onError(StatusEvent e) {
        log.warning("Erreur caltaRex: " + e.getStatusString());
    }

    /**
     * Returns false before the first ORDER_BOOK event, after onDeleted, and for symbols fed only
     * by BOOK_BY_LEVEL, since that path never creates an OrderBook.
     */
    public boolean isOrderBookEnabled(String symbol)
    {
        OrderBook orderbook = (OrderBook) streaming.getProperty(symbol, "OrderBook");
        return orderbook != null && !orderbook.isEmpty();
    }
}
