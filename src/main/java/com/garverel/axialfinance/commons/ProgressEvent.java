/*
 * Carries a task's current and total progress counts to its listeners, as built by
 * ListenableTask.fireProgress.
 */
package com.garverel.axialfinance.commons;

/**
 * Evenement d'avancement d'une tâche
 */
public class ProgressEvent {

    private int current; // valeur courante
    private int total; // valeur totale

    public ProgressEvent() {
    }

    public ProgressEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Exact equality: current 10 of total 10 is complete, current 11 of 10 is not, and a fresh
     * event with both at 0 counts as complete.
     */
    public boolean isComplete() {
        return total == current;
    }
}
