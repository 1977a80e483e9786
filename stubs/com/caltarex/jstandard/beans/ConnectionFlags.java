/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard): connection option flags.
 */
package com.caltarex.jstandard.beans;

public class ConnectionFlags {

    public enum CONNECTION_FLAGS {
        /** Market depth events carry the type of book (by level or by order). */
        DBCAPI_FLAG_DEPTH_EX(0x0100);

        private final int code;

        CONNECTION_FLAGS(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
