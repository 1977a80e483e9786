package com.garverel.streaming;

/**
 * {@link StreamingListener} appliquant un filtre sur un autres
 * {@link StreamingListener}.
 *
 */
public abstract class FilterStreamingListener implements StreamingListener {
    private final StreamingListener listener;

    /**
     * Construit un nouveau listener filtrant les autres en paramètre.
     * @param listener listener réellement appelé lors du processEvent()
     */
    public FilterStreamingListener(StreamingListener listener) {
        this.listener = listener;
    }

    public void processEvent(StreamingEvent event) {
        // Events rejected by accept are dropped without reaching the wrapped listener.
        if (accept(event)) {
            listener.processEvent(event);
        }
    }

    /**
     * Test si l'évènement est aacceptable pour ce filtre.
     *
     * @param event évènement à tester
     * @return si l'évènement doit être envoyé au listener final
     */
    public abstract boolean accept(StreamingEvent event);

}
