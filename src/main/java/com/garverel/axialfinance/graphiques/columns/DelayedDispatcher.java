/*
 * Delays listener callbacks: each scheduled dispatch waits on a daemon timer thread until the
 * given wall-clock time, then moves to the Swing event thread and calls setText on the listener
 * with the recap and topic.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.streaming.Recap;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class DelayedDispatcher {
    private final com.garverel.axialfinance.graphiques.columns.StockTextSetter listener;
    /**
     * Volatile because cancel sets it to null; after that, scheduleDispatch calls are dropped
     * without error.
     */
    private volatile Timer timer = new Timer("ExtinctionManager", true);

    public DelayedDispatcher(StockTextSetter l) {
        super();
        this.listener = l;
    }

    
    public void scheduleDispatch(final Recap recap, final String topic, long triggerAtMillis) {
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch Swing, so the callback is posted to the
                    // event thread.
                    SwingUtilities.invokeLater(() -> dispatch(recap, topic));
                }
            }, new Date(triggerAtMillis));
        }
    }

    private void dispatch(Recap recap, String topic) {
        if (listener != null)
            listener.setText(recap, topic);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
