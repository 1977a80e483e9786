/*
 * Mutable state of a signal: five independent flags (selected, ready, done, cancelled, valid), a
 * timestamp and a Range of statistics. No setter touches any other field, so any combination of
 * flags can occur. All flags start false, and the timestamp and stats start null.
 */
package com.garverel.axialfinance.trading;

import java.util.Date;

public class SignalState {
    private boolean selected;
    private boolean ready;
    private boolean done;
    private boolean cancelled;
    private boolean valid;
    private Date timestamp;
    private Range stats;

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Range getStats() {
        return this.stats;
    }

    public void setStats(Range stats) {
        this.stats = stats;
    }
}
