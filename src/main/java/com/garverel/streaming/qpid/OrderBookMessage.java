package com.garverel.streaming.qpid;

/**
 * Mise à jour du carnet d'ordres d'une valeur (topic ORDERBOOK).
 */
public class OrderBookMessage extends StreamingMessage {

    /**
     * Fixed so serialized messages still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    @Override
    protected String getTopic() {
        return "ORDERBOOK";
    }
}
