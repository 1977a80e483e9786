/*
 * Callback handed an order together with the object that reported it.
 */
package com.garverel.broker.order;

public interface OrderCallback {
    void notify(Order2 order, Object source);
}
