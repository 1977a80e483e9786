package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API enum com.ib.client.OrderStatus (not served by any
 * registry).
 */
public enum OrderStatus {
    /**
     * Lacks the real enum's ApiPending and Unknown values.
     */
    PendingSubmit, PendingCancel, PreSubmitted, Submitted, Cancelled, ApiCancelled, Filled, Inactive
}
