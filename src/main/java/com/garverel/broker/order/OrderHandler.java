/*
 * Listener for a general update plus per-order change, fill and cancellation events, each given
 * its source.
 */
package com.garverel.broker.order;

public interface OrderHandler {
    void onUpdate(Object source);

    void onOrderChanged(Object source, Order2 order);

    void onFilled(Object source, Order2 order);

    void onCancelled(Object source, Order2 order);
}
