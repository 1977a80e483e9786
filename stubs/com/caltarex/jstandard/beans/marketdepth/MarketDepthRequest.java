/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a market depth subscription request.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface MarketDepthRequest {

    enum eDEPTH_SOURCE {
        DEFAULT(0);

        private final int code;

        eDEPTH_SOURCE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    enum eDEPTH_TYPE {
        ORDER_BOOK(1);

        private final int code;

        eDEPTH_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    String getSymbol();

    long getTurnAround();

    int getSource();

    int getType();
}
