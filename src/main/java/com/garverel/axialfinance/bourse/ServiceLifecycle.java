/*
 * Startup steps a bootstrap sequence implements; only loadAccounts declares IOException.
 */
package com.garverel.axialfinance.bourse;

import java.io.IOException;

public interface ServiceLifecycle {
    void connect();

    void loadAccounts() throws IOException;

    void configure();

    public void initialize();

    void subscribe();

}
