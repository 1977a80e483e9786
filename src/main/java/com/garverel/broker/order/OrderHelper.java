/*
 * Static helpers that pick a price for an order from the limit and stop flags of its type.
 */
package com.garverel.broker.order;

public class OrderHelper {
    // Picks the order's own price according to its type, falling back to the given price
    public static double adjustPrice(Order2 order, double price) {
        if (!order.getOrderType().isSimple() && !order.getOrderType().isStopLimit()) {
            return price;
        }
        if (order.getOrderType().isSimple()) {
            if (order.getOrderType().hasLimit()) {
                return order.getLastFillPrice();
            } else if (order.getOrderType().hasStop()) {
                return order.getCommission();
            }
        } else if (order.getOrderType().isStopLimit()) {
            return order.getLastFillPrice();
        }
        // Reached by simple types carrying neither flag, such as MKT, which keep the price passed
        // in.
        return price;
    }

    public static boolean needsTrigger(Order2 order) {
        return order.getOrderType().isSimple() || order.getOrderType().isStopLimit();
    }
}
