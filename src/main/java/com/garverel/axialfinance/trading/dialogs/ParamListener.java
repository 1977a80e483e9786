/*
 * Callback for parameter dialog results and signature transfers.
 */
package com.garverel.axialfinance.trading.dialogs;

public interface ParamListener {
    void paramUpdated(boolean editing, int paramIndex);

    void signatureTransferred(String sig);
}
