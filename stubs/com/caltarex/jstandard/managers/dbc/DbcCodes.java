/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the library's status codes.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;

public class DbcCodes {

    public enum DBCAPI implements StatusEnum<DBCAPI> {
        SUCCESS(0);

        private final int code;

        DBCAPI(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum DBCAPI_ERROR implements StatusEnum<DBCAPI_ERROR> {
        /** The connection failed for a reason with no code of its own (no server reachable, closed link). */
        UNKNOWN(-1),
        /** The account is not entitled to the data of the manager. */
        NOT_ENTITLED(-5);

        private final int code;

        DBCAPI_ERROR(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** The error with that code, or this one when no error has it. */
        public StatusEnum<?> find(int code) {
            for (DBCAPI_ERROR error : values()) {
                if (error.code == code) return error;
            }
            return this;
        }
    }
}
