/*
 * Watches streaming events for stocks outside the FRX segment and checks each price they carry
 * against the price step of the stock's current quotation scale. A LastTick! event supplies its
 * trade price; a price topic or an order-book topic whose name contains Price supplies its double
 * value.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import org.apache.commons.lang.ArrayUtils;

public class TickPriceListener implements StreamingListener {

    /**
     * These are the price topics whose double value is checked; order-book topics are checked only
     * when their name contains Price.
     */
    private static final String[] priceTopics = new String[]{"OpenPrice", "HighPrice", "LowPrice", "LastPrice", "PreviousClosePrice", "AskPrice", "BidPrice"};

    @Override
    public void processEvent( StreamingEvent event ) {

        String topic = event.getTopic();

        if (!event.getStock().getSegment().getType().equals(SegmentType.FRX))  {

            if (topic.equals("LastTick!") ) {
                checkTickSize(event.getStock(), event.getTrade().getCours());
            }
            else if (ArrayUtils.contains(priceTopics, topic ) || (event.isTopicTypeCarnet() && topic.contains("Price"))) {
                checkTickSize(event.getStock(), event.getDoubleValue());
            }
        }
    }

    private void checkTickSize(Stock stock, double price) {

        EchelleCotation currentEchelle = stock.getCurrentEchelle();

        // No check is made when the stock has no current scale.
        if (currentEchelle != null) {
            double pas = currentEchelle.getPas(price);
            // ticks counts how many steps the price spans; for example, 10.05 with a step of 0.01
            // gives about 1005.
            double ticks = price / pas;

            if (ticks - Math.round(ticks) > 0.001 && price % pas != 0) {
            }
        }
    }
}
