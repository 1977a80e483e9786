/*
 * Combines several child streams behind one Streaming. Listeners, open and close go to every
 * child, while topic requests go only to the child the selector picks. Subclasses fill the shared
 * list in initStreamings, which the constructor calls after the field initializers have created
 * the list and the selector. The selector reads that same list, so it sees every child added
 * there. State listeners get the composite's own state changes directly, but only the ACTIVE
 * changes of the children.
 */
package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Streaming composé de plusieurs autres streamings.
 *
 */
public abstract class CompositeStreaming extends Streaming {
    protected final List<Streaming> streamings = new ArrayList<Streaming>();
    /**
     * Built over the same list instance, so the order in which initStreamings adds children
     * decides which one wins for a stock.
     */
    protected StreamingSelector selector = new FirstSupportedStreamingSelector(streamings);

    protected CompositeStreaming() {
        super(null);
        initStreamings();
    }

    protected abstract void initStreamings();

    @Override
    public void addListener(StreamingListener listener) {
        super.addListener(listener);
        for (Streaming streaming : streamings) {
            streaming.addListener(listener);
        }
    }

    @Override
    public void addStateListener(StreamingStateListener listener) {
        // Children receive a wrapper that forwards only ACTIVE, so OPENING, OPEN, CLOSING and
        // CLOSED reach the listener once, from the composite, and not again from each child.
        StreamingStateListener filterListener = new FilteredStateListener(listener);
        super.addStateListener(listener);
        for (Streaming streaming : streamings) {
            streaming.addStateListener(filterListener);
        }
    }

    @Override
    public void removeStateListener(StreamingStateListener listener) {
        super.removeStateListener(listener);
        for (Streaming streaming : streamings) {
            // A fresh wrapper is built for removal; it has the wrapped listener's hash code and
            // compares through the wrapped listener's equals.
            streaming.removeStateListener(new FilteredStateListener(listener));
        }
    }

    public boolean isOpen() {
        for (Streaming streaming : streamings) {
            if (streaming.isOpen()) {
                return true;
            }
        }
        return false;
    }

    public void open() throws IOException {
        int successCount = 0;
        Throwable e = null;

        notifyStateListeners(StreamingState.OPENING);
        // Each child is tried even after another has failed, and the last exception is kept.
        for (Streaming streaming : streamings) {
            try {
                streaming.open();
                ++successCount;
            } catch (Throwable t) {
                log.log(Level.WARNING, "Erreur à l'ouverture du flux " + streaming.getClass().getSimpleName(), t);
                e = t;
            }
        }

        // The open is aborted only when every child failed: listeners see CLOSED, and the last
        // error is thrown, wrapped if it is not an IOException. If one of three children opens,
        // the state goes to OPEN; with no children at all, e stays null and OPEN is sent.
        if (e != null && successCount == 0) {
            notifyStateListeners(StreamingState.CLOSED);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

        notifyStateListeners(StreamingState.OPEN);
    }

    public void close() {
        try {
            notifyStateListeners(StreamingState.CLOSING);
            for (Streaming streaming : streamings) {
                if (streaming.isOpen()) streaming.close();
            }
        } finally {
            // CLOSED is sent even if a child's close throws.
            notifyStateListeners(StreamingState.CLOSED);
        }
    }

    public void addTopic(Stock stock, String... topics) {
        // Only the first child that supports the stock gets the topic; if none does, the request
        // is dropped.
        Streaming streaming = selector.getStreaming(stock);
        if (streaming != null) {
            streaming.addTopic(stock, topics);
        }
    }

    public void removeTopic(Stock stock, String... topics) {
        Streaming streaming = selector.getStreaming(stock);
        if (streaming != null) {
            streaming.removeTopic(stock, topics);
        }
    }

    protected void subscribe(Stock stock, String topic) {
    }

    protected void unsubscribe(Stock stock, String topic) {
    }

    public void clearTopics() {
        for (Streaming streaming : streamings) {
            streaming.clearTopics();
        }
    }

    public boolean isStockSupported(Stock stock) {
        return selector.getStreaming(stock) != null;
    }

    public String getStockId(Stock stock) {
        return String.valueOf(stock.getId());
    }

    private static class FilteredStateListener implements StreamingStateListener {
        private final StreamingStateListener listener;

        private FilteredStateListener(StreamingStateListener listener) {
            this.listener = listener;
        }

        public void streamingStateChanged(Streaming streaming, StreamingState state) {
            if (state == StreamingState.ACTIVE) {
                listener.streamingStateChanged(streaming, state);
            }
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof StreamingStateListener && obj.equals(listener);
        }
    }

}
