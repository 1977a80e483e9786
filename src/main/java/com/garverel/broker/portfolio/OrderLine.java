/*
 * Groups one stock with the prepared orders on it and a quantity, and isEmpty tells whether the
 * line still carries anything.
 */
package com.garverel.broker.portfolio;

import com.garverel.broker.order.Order2;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * ligne de position (ordres préparés par stock de position)
 * 
 */
public class OrderLine {

    private Stock stock;

    private List<Order2> orders = new ArrayList<>();

    private double quantity;

    public Stock getStock () {
        return stock;
    }

    public void setStock (Stock stock) {
        this.stock = stock;
    }

    public List<Order2> getOrders () {
        return orders;
    }

    public void setOrders (List<Order2> orders) {
        this.orders = orders;
    }

    public double getQuantity () {
        return quantity;
    }

    public void setQuantity (double quantity) {
        this.quantity = quantity;
    }

    /**
     * Any order with a non-zero limit price makes the line non-empty. A null or empty order list
     * counts as no orders. For example, two orders at limit 0 with quantity 0 give true, and
     * quantity 5 gives false.
     */
    public boolean isEmpty () {
        if (orders != null) {
            for (Order2 order : orders) {
                if (order.getLimitPrice() != 0) {
                    return false;
                }
            }
        }

        return quantity == 0;
    }

}
